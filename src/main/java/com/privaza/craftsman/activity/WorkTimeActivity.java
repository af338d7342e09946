/*
 * Shows the work-time screen with a button that opens SetWorkTimeActivity and a back handler that
 * closes this screen.
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privaza.craftsman.R;

public class WorkTimeActivity extends MyActivity {
    private Context context;
    private Button goSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_time);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        goSetting = (Button) findViewById(R.id.activity_work_time_go_setting);
    }

    @Override
    protected void initField() {
        super.initField();
        context = this;
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected void initConfig() {
        super.initConfig();
        // The listener uses context, which is set in initField; it is read only when the button is
        // tapped, not when the listener is attached.
        goSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An explicit intent with no extras, so SetWorkTimeActivity gets no data from
                // here, and this screen stays underneath it because it is not finished.
                intent.setClass(context,SetWorkTimeActivity.class);
                startActivity(intent);
            }
        });

    }

    //返回上一级
    public  void  onWorkTimeBack(View view){
        finish();
    }

}
