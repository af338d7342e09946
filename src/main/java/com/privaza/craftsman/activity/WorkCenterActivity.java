/*
 * Shows one of three count fragments (today, week, all) in one container and switches among them
 * when the matching tab layout is tapped, turning the chosen tab's indicator view red and the
 * other two white. switchContent keeps every fragment it has added, hiding the current one and
 * either adding or showing the next, while mContent tracks the one on screen. The first fragment
 * is shown from initConfig, which needs the views from findViews and the manager and fragments
 * from initField to exist already.
 */
package com.privaza.craftsman.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.privaza.craftsman.R;
import com.privaza.craftsman.fragment.AllCountFragment;
import com.privaza.craftsman.fragment.TodayCountFragment;
import com.privaza.craftsman.fragment.WeekCountFragment;

public class WorkCenterActivity extends MyActivity {

    private FragmentManager fragmentManager;
    /**
     * Starts as a placeholder Fragment that is never added; after the first switch it holds the
     * fragment on screen, and switchContent uses it both as the one to hide and to ignore a repeat
     * tap.
     */
    private Fragment mContent;
    private AllCountFragment allCountFragment;
    private WeekCountFragment weekCountFragment;
    private TodayCountFragment todayCountFragment;
    //获取控件
    private RelativeLayout todayLayout;
    private RelativeLayout weekLayout;
    private RelativeLayout allLayout;
    private View todayLayoutView;
    private View weekLayoutView;
    private View allLayoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //不恢复旧的Fragment，下面会重新添加
        super.onCreate(null);
        setContentView(R.layout.activity_work_center);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        // The goods, craftsman and shop ids are bound, in that order, to the today, week and all
        // tabs.
        todayLayout = (RelativeLayout) findViewById(R.id.activity_my_follow_goods_layout);
        weekLayout = (RelativeLayout) findViewById(R.id.activity_my_follow_craftsman_layout);
        allLayout = (RelativeLayout) findViewById(R.id.activity_my_follow_shop_layout);
        todayLayoutView = findViewById(R.id.activity_my_follow_goods_layout_view);
        weekLayoutView = findViewById(R.id.activity_my_follow_craftsman_layout_view);
        allLayoutView = findViewById(R.id.activity_my_follow_shop_layout_view);
    }

    @Override
    protected void initField() {
        super.initField();
        fragmentManager = getFragmentManager();
        mContent = new Fragment();
        todayCountFragment = new TodayCountFragment();
        weekCountFragment = new WeekCountFragment();
        allCountFragment = new AllCountFragment();
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        initFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        //切换fragment
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchContent(mContent,todayCountFragment);
                todayLayoutView.setBackgroundColor(Color.parseColor("#ff0000"));
                weekLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
                allLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
        weekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchContent(mContent,weekCountFragment);
                todayLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
                weekLayoutView.setBackgroundColor(Color.parseColor("#ff0000"));
                allLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchContent(mContent,allCountFragment);
                todayLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
                weekLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
                allLayoutView.setBackgroundColor(Color.parseColor("#ff0000"));
            }
        });
    }

    //返回
    public void onWorkCenterBack(View view){
        WorkCenterActivity.this.finish();
    }

    private void initFragment() {
        // Initial state: today's fragment is added and its indicator is red.
        switchContent(mContent,todayCountFragment);
        todayLayoutView.setBackgroundColor(Color.parseColor("#ff0000"));
        weekLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
        allLayoutView.setBackgroundColor(Color.parseColor("#ffffff"));
    }
    //切换fragment的方法
    public void switchContent(Fragment from, Fragment to) {
        // Tapping the tab already shown does nothing, since mContent is already that fragment.
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // First visit adds the fragment to the container; later visits show the hidden
            // instance, so each fragment keeps its state across switches. For example, today, then
            // week, then today: hide placeholder and add today, hide today and add week, hide week
            // and show the existing today.
            if (!to.isAdded()) { // 没有添加
                transaction.hide(from) // 隐藏当前的fragment
                        .add(R.id.activity_my_order_fragment_layout, to) // 添加下一个
                        .commit(); // 提交
            } else {
                transaction.hide(from) // 隐藏当前的fragment
                        .show(to) // 显示下一个
                        .commit(); // 提交
            }
        }
    }
}
