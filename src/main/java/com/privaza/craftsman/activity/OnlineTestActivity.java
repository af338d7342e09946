/*
 * Shows the online test layout. Its only behaviour is a back handler that closes the activity.
 */
package com.privaza.craftsman.activity;

import android.os.Bundle;
import android.view.View;

import com.privaza.craftsman.R;

public class OnlineTestActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_test);
    }
    public void onlineTestBack(View v){
        finish();
    }
}
