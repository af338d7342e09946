/*
 * Shows the settings layout, and its back handler closes the screen; it has no other logic.
 */
package com.privaza.craftsman.activity;

import android.os.Bundle;
import android.view.View;

import com.privaza.craftsman.R;

public class SettingActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initialize();
    }

    //返回
    public void onSettingBack(View view) {
        finish();
    }
}
