/*
 * Shows the exam centre menu with an online-course entry and an online-exam entry. findViews looks
 * up both entries and initField stores the context. initConfig makes the exam entry open
 * OnlineTestActivity without finishing this screen, so back returns here. The back handler closes
 * the screen.
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.privaza.craftsman.R;

/**
 * 考试中心
 */
public class ExamCenterActivity extends MyActivity {
    // 在线课程
    private LinearLayout bookLayout;
    // 在线考试
    private LinearLayout examLayout;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_center);

        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        bookLayout = (LinearLayout) findViewById(R.id.activity_exam_center_book_layout);
        examLayout = (LinearLayout) findViewById(R.id.activity_exam_center_exam_layout);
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
        // Uses the context stored in initField, which must therefore run before this listener is
        // set.
        examLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, OnlineTestActivity.class);
                startActivity(intent);
            }
        });
    }

    // 返回
    public void onExamBack(View view) {
        // Closes the menu and returns to whichever screen opened it.
        finish();
    }
}
