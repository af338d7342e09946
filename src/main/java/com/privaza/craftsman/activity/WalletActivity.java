/*
 * Shows the wallet layout and a back action; each setup hook only calls up to MyActivity, so the
 * screen adds nothing beyond its layout and closing itself.
 */
package com.privaza.craftsman.activity;

import android.os.Bundle;
import android.view.View;

import com.privaza.craftsman.R;

public class WalletActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initialize();

    }

    @Override
    protected void findViews() {
        super.findViews();

    }

    @Override
    protected void initField() {
        super.initField();

    }

    @Override
    protected void initConfig() {
        super.initConfig();

    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    //返回
    public void onWalletBack(View view){
        // Takes a View so it can act as a click handler; it simply ends this activity.
        WalletActivity.this.finish();
    }

}
