/*
 * Lets the user finish the training step. One button stores activation status "2" in the
 * "userInfo" preferences and opens ValidateActivity; the other clears that status and opens
 * MyDataActivity. Views are looked up in findViews and the preference editor is made in initField,
 * and the listeners in initConfig use both. Both paths finish this screen, so the user cannot come
 * back to it with the back key.
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privaza.craftsman.R;

/**
 * 审核
 */
public class AuditingActivity extends MyActivity {
    private Context context;
    // 信息保存
    private SharedPreferences sp;
    /**
     * Made once from sp in initField and used by both click listeners, so initField must run
     * before either button can be tapped.
     */
    private SharedPreferences.Editor editor;
    private Button trainButton;
    private Button trainBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditing);

        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        trainButton = (Button) findViewById(R.id.activity_auditing_train_finish);
        trainBack = (Button) findViewById(R.id.activity_auditing_train_no_finish);
    }

    @Override
    protected void initField() {
        super.initField();
        context = this;
        // 获取信息
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // 记录信息
        editor = sp.edit();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        trainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 培训完成，下次激活直接进入验证页
                editor.putString("activation_status", "2");
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so ValidateActivity can read status "2" right away.
                editor.apply();

                Intent intent = new Intent();
                intent.setClass(context, ValidateActivity.class);
                startActivity(intent);
                finish();
            }
        });
        trainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空状态码
                editor.putString("activation_status", "");
                // Writes an empty string rather than removing the key, so getString on
                // "activation_status" then returns "" and not its default.
                editor.apply();

                Intent intent = new Intent();
                intent.setClass(context, MyDataActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    // 返回
    public void onAuditingBack(View view) {
        // Closes the screen and leaves activation_status as it was.
        finish();
    }
}
