/*
 * Base activity whose initialize() runs four empty hooks in a fixed order: findViews, initField,
 * initConfig, initViews. Subclasses override the hooks and call initialize after setContentView.
 */
package com.privaza.craftsman.activity;

import android.app.Activity;
import android.os.Bundle;

public class MyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initialize() {
        findViews();
        initField();
        initConfig();
        initViews();
    }

    protected void findViews() {
    }

    protected void initField() {
    }

    protected void initConfig() {
    }

    protected void initViews() {
    }
}
