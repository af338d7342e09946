/*
 * Runs the home screen for a craftsman account: a left drawer menu with profile and shortcuts, an
 * open/rest toggle, and three order tabs that swap fragments inside one frame. findViews must run
 * before initViews, because initViews calls initFragment, which recolours the tab views findViews
 * binds; initViews also sets context and sp, which the click listeners and onResume read. Each
 * onResume posts the stored user id to the server and uses the reply to fill the drawer, choose
 * between the activation panel and the order tabs, and sync the toggle. Moving the toggle posts an
 * open or close request, and the status label only changes after the server replies with err "1".
 */
package com.privaza.craftsman.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;
import com.privaza.craftsman.customView.CircleImageView;
import com.privaza.craftsman.fragment.FinishFragment;
import com.privaza.craftsman.fragment.ServicingFragment;
import com.privaza.craftsman.fragment.WaitFragment;
import com.privaza.craftsman.util.MyApplication;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeActivity extends MyActivity {

    private DrawerLayout drawerLayout;//侧滑布局
    private ImageView menu;//侧滑菜单
    private LinearLayout avatarLayout;
    private ImageView message;//消息
    private TextView status;//营业状态
    private ToggleButton statusToggle;//营业状态开关
    private RelativeLayout statusLayout;//开关布局
    public static TextView waitServiceText;//待服务
    public static TextView servicingText;//服务中
    public static TextView finishText;//已完成
    public static View waitServiceView;
    public static View servicingView;
    public static View finishView;
    public static RelativeLayout waitServiceLayout;//待服务
    public static RelativeLayout servicingLayout;//服务中
    public static RelativeLayout finishLayout;//已完成
    private LinearLayout activationLayout;
    private Button activation;
    private FrameLayout frameLayout;
    private LinearLayout menuLayout;//菜单
    private CircleImageView menuAvatar;//头像
    private TextView menuAuthentication;//认证手艺人
    private TextView menuName;//用户名称
    private TextView menuWorkNum;//接单次数
    private TextView menuRemainder;//余额
    private LinearLayout menuExam;//考试中心
    private LinearLayout menuCallingCard;//电子名片
    private LinearLayout menuWallet;//钱包
    private LinearLayout menuWorkTime;//工作时间
    private LinearLayout menuWorkCenter;//工作中心
    private LinearLayout menuInviteFriends;//邀请好友
    private LinearLayout menuClientCenter;//客户中心
    private LinearLayout menuSetting;//设置
    /**
     * Static so that the static switchContent can start transactions; it is set in initViews, so
     * switchContent must not run before that.
     */
    private static FragmentManager fragmentManager;
    public static WaitFragment waitFragment;//待服务
    public static ServicingFragment servicingFragment;//服务中
    public static FinishFragment finishFragment;//已完成
    /**
     * The fragment currently shown in the frame, and the "from" that every tab method passes to
     * switchContent. Static, so it is shared by all instances of this activity.
     */
    private static Fragment mContent;

    private Context context;
    /**
     * Holds the "userInfo" preferences; "id" decides whether any network call is made, and
     * "activation_status" decides where the activation button leads.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Shared image loader used to put the avatar from the user-info reply into menuAvatar.
     */
    ImageLoader loader = ImageLoader.getInstance();//加载图片
    /**
     * Both the loading and the failed state show the same default picture. Images are cached in
     * memory and on disk, and RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_default_pic) //设置图片下载期间显示的图片
            .showImageOnFail(R.mipmap.ic_default_pic) //设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) //设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)//通过这里可以设置颜色样式
            .build();

    /**
     * Passing null to super.onCreate means the FragmentManager recreates no fragments from saved
     * state, so after a restart the only fragments are the fresh instances that initViews adds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //不恢复旧的Fragment，下面会重新添加
        super.onCreate(null);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_home);
        // Builds the screen through the base class; the hooks below fill in views, fragments and
        // listeners.
        initialize();
    }

    @Override
    protected void findViews() {
        // Only looks up views; nothing is styled here, so later hooks must not run first.
        super.findViews();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_menu);
        menu = (ImageView) findViewById(R.id.activity_home_menu);
        avatarLayout = (LinearLayout) findViewById(R.id.activity_home_avatar_layout);
        message = (ImageView) findViewById(R.id.activity_home_message);
        waitServiceText = (TextView) findViewById(R.id.activity_home_wait_service_text);
        servicingText = (TextView) findViewById(R.id.activity_home_servicing_text);
        finishText = (TextView) findViewById(R.id.activity_home_finish_text);
        waitServiceView = findViewById(R.id.activity_home_wait_service_view);
        servicingView = findViewById(R.id.activity_home_servicing_view);
        finishView = findViewById(R.id.activity_home_finish_view);
        waitServiceLayout = (RelativeLayout) findViewById(R.id.activity_home_wait_service_layout);
        servicingLayout = (RelativeLayout) findViewById(R.id.activity_home_servicing_layout);
        finishLayout = (RelativeLayout) findViewById(R.id.activity_home_finish_layout);
        activationLayout = (LinearLayout) findViewById(R.id.activity_home_activation_layout);
        activation = (Button) findViewById(R.id.activity_home_activation_button);
        frameLayout = (FrameLayout) findViewById(R.id.activity_home_frame_layout);
        menuLayout = (LinearLayout) findViewById(R.id.activity_home_sliding_menu);
        menuAvatar = (CircleImageView) findViewById(R.id.activity_home_menu_avatar);
        menuAuthentication = (TextView) findViewById(R.id.activity_home_menu_authentication);
        menuName = (TextView) findViewById(R.id.activity_home_menu_name);
        menuWorkNum = (TextView) findViewById(R.id.activity_home_menu_work_num);
        menuRemainder = (TextView) findViewById(R.id.activity_home_menu_remainder);
        menuExam = (LinearLayout) findViewById(R.id.activity_home_menu_exam);
        menuCallingCard = (LinearLayout) findViewById(R.id.activity_home_menu_calling_card);
        menuWallet = (LinearLayout) findViewById(R.id.activity_home_menu_wallet);
        menuWorkTime = (LinearLayout) findViewById(R.id.activity_home_menu_work_time);
        menuWorkCenter = (LinearLayout) findViewById(R.id.activity_home_menu_work_confluence);
        menuInviteFriends = (LinearLayout) findViewById(R.id.activity_home_menu_invite_friends);
        menuClientCenter = (LinearLayout) findViewById(R.id.activity_home_menu_client_center);
        menuSetting = (LinearLayout) findViewById(R.id.activity_home_menu_setting);
        status = (TextView) findViewById(R.id.activity_home_status);
        statusToggle = (ToggleButton) findViewById(R.id.activity_home_status_toggle);
        statusLayout = (RelativeLayout) findViewById(R.id.activity_home_status_layout);
    }

    @Override
    protected void initViews() {
        super.initViews();
        //本地用户信息
        context = this;
        // MODE_PRIVATE keeps the file to this app; sp and editor are set here, before any listener
        // or onResume reads them.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = sp.edit();
        //声明Fragment
        fragmentManager = getFragmentManager();
        // New fragment instances are made on every initViews, which replaces the static
        // references.
        waitFragment = new WaitFragment();
        servicingFragment = new ServicingFragment();
        finishFragment = new FinishFragment();
        // A placeholder that is never added, so the first switchContent call has a "from" that
        // differs from every real tab and the wait tab always gets added.
        mContent = new Fragment();
        // Shows the wait tab as the starting page without changing which tab layouts are
        // clickable.
        initFragment();//初始化Fragment
    }

    @Override
    protected void initConfig() {
        super.initConfig();
    }

    @Override
    protected void initField() {
        super.initField();
        // A clickable menu consumes taps, so touches on empty parts of the open drawer do not
        // reach the home content beneath it.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消费点击事件
            }
        });
        //菜单点击事件
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is opened only from this icon; nothing here closes it.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        //开关监听事件
        statusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on user taps and also when code calls setChecked with a different value,
                // so the STATUS "3" branch in getUserData can trigger setClose. The toggle has
                // already moved before the request is sent.
                if (isChecked) {
                    //接单
                    setOpen();
                } else {
                    //休息
                    setClose();
                }
            }
        });
        //消息按钮
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, NoticeActivity.class);
                startActivity(intent);
            }
        });
        //立即激活点击事件
        activation.setOnClickListener(new View.OnClickListener() {
            // The target depends on the stored activation status: empty goes to data entry, "1" to
            // auditing, "2" to validation. Any other value does nothing, and a missing key counts
            // as empty because of the "" default.
            @Override
            public void onClick(View v) {
                //激活状态为空，进入资料填写
                if (sp.getString("activation_status", "").equals("")) {
                    Intent intent = new Intent(context, MyDataActivity.class);
                    startActivity(intent);
                } else {
                    //激活等于1，进入审核页
                    if (sp.getString("activation_status", "").equals("1")) {
                        Intent intent = new Intent(context, AuditingActivity.class);
                        startActivity(intent);
                    } else {
                        //激活等于2，进入验证页
                        if (sp.getString("activation_status", "").equals("2")) {
                            Intent intent = new Intent(context, ValidateActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        //考试中心点击事件
        menuExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ExamCenterActivity.class);
                startActivity(intent);
            }
        });
        //钱包点击事件
        menuWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, WalletActivity.class);
                startActivity(intent);
            }
        });
        //电子名片点击事件
        menuCallingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CallingCardActivity.class);
                startActivity(intent);
            }
        });
        //工作时间点击事件
        menuWorkTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, WorkTimeActivity.class);
                startActivity(intent);
            }
        });
        //工作中心点击事件
        menuWorkCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, WorkCenterActivity.class);
                startActivity(intent);
            }
        });
        //邀请好友点击事件
        menuInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, InviteFriendsActivity.class);
                startActivity(intent);
            }
        });
        //客户中心点击事件
        menuClientCenter.setOnClickListener(new View.OnClickListener() {
            // The client center entry has an empty handler, so tapping it does nothing.
            @Override
            public void onClick(View v) {
            }
        });
        //设置点击事件
        menuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 生成待服务Fragment
     */
    private void initFragment() {
        // Same colouring and underline state as initWait, so the wait tab looks selected on first
        // display.
        switchContent(mContent, waitFragment);
        waitServiceText.setTextColor(getResources().getColor(R.color.currency_purple));
        servicingText.setTextColor(Color.parseColor("#666666"));
        finishText.setTextColor(Color.parseColor("#666666"));
        waitServiceView.setVisibility(View.VISIBLE);
        servicingView.setVisibility(View.GONE);
        finishView.setVisibility(View.GONE);
    }

    /**
     * 待服务
     */
    public void initWait(View view) {
        // Takes a View so it can act as a click handler; the argument is not used. Making the
        // current tab unclickable and the other two clickable lets only the other tabs respond.
        // Switching to the tab already shown would be a no-op anyway, since switchContent ignores
        // a "to" equal to mContent.
        waitServiceLayout.setClickable(false);
        servicingLayout.setClickable(true);
        finishLayout.setClickable(true);
        switchContent(mContent, waitFragment);
        waitServiceText.setTextColor(getResources().getColor(R.color.currency_purple));
        servicingText.setTextColor(Color.parseColor("#666666"));
        finishText.setTextColor(Color.parseColor("#666666"));
        waitServiceView.setVisibility(View.VISIBLE);
        servicingView.setVisibility(View.GONE);
        finishView.setVisibility(View.GONE);
    }

    /**
     * 服务中
     */
    public void initServicing(View view) {
        // Mirror of initWait for the servicing tab: only this layout becomes unclickable, its text
        // takes the accent colour and only its underline view shows.
        waitServiceLayout.setClickable(true);
        servicingLayout.setClickable(false);
        finishLayout.setClickable(true);
        switchContent(mContent, servicingFragment);
        waitServiceText.setTextColor(Color.parseColor("#666666"));
        servicingText.setTextColor(getResources().getColor(R.color.currency_purple));
        finishText.setTextColor(Color.parseColor("#666666"));
        waitServiceView.setVisibility(View.GONE);
        servicingView.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.GONE);
    }

    /**
     * 已完成
     */
    public void initFinish(View view) {
        // Mirror of initWait for the finished tab, with the same clickable, colour and underline
        // pattern.
        waitServiceLayout.setClickable(true);
        servicingLayout.setClickable(true);
        finishLayout.setClickable(false);
        switchContent(mContent, finishFragment);
        waitServiceText.setTextColor(Color.parseColor("#666666"));
        servicingText.setTextColor(Color.parseColor("#666666"));
        finishText.setTextColor(getResources().getColor(R.color.currency_purple));
        waitServiceView.setVisibility(View.GONE);
        servicingView.setVisibility(View.GONE);
        finishView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides "from" and shows "to". Fragments are kept in the manager instead of being replaced, so
     * each tab's state survives switching. For example, the first call goes from the placeholder
     * to waitFragment: it is not added, so it is added to the frame; a later return to
     * waitFragment takes the show branch.
     */
    public static void switchContent(Fragment from, Fragment to) {
        // Updates mContent before the commit, so a second call with the same target returns at
        // once even though the transaction is still pending.
        if (mContent != to) {
            mContent = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Adding a fragment that is already added throws, so a fragment is added only the
            // first time it is shown and shown on later visits.
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.activity_home_frame_layout, to).commit(); // 隐藏当前的fragment，add下一个fragment到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个fragment
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so changes made on other screens (profile,
        // activation) show up without restarting the activity.
        getUserData();

    }

    /**
     * 获取用户信息
     */
    private void getUserData() {
        // Nothing is requested while no id is stored; the drawer keeps its layout values and the
        // tabs stay as the layout shows them.
        if (!sp.getString("id", "").equals("")) {
            RequestParams params = new RequestParams();
            params.put("id", sp.getString("id", ""));
            AsyncHttpClient client = new AsyncHttpClient();
            // The handler is created on the main thread, so its callbacks run there and may touch
            // views directly.
            client.post(context, MethodConst.URL + MethodConst.USER_INFO, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.e("用户信息", new String(bytes));
                    try {
                        JSONObject object = new JSONObject(new String(bytes));
                        // Only err "1" is treated as success; any other value leaves the screen
                        // unchanged. A missing key makes getString throw, and the catch below
                        // skips all updates.
                        if (object.getString("err").equals("1")) {
                            JSONObject result = object.getJSONObject("result");
                            // Falls back to ACCOUNT when NAME is null. If ACCOUNT is missing too,
                            // getString throws and the rest of this block is skipped.
                            if (!result.isNull("NAME")) {
                                menuName.setText(result.getString("NAME"));
                            } else {
                                menuName.setText(result.getString("ACCOUNT"));
                            }
                            if (!result.isNull("HEAD_PIC")) {
                                // HEAD_PIC is appended straight after "/uploadfiles/images" with
                                // no separator added, so any slash between them must come from the
                                // stored value.
                                loader.displayImage(MethodConst.URL + "/uploadfiles/images" + result.getString("HEAD_PIC"), menuAvatar, options);
                            }
                            // "0" shows the activation panel and hides the order frame and toggle;
                            // "1" does the opposite. "3" only syncs the toggle and label, so with
                            // "3" the panels keep whatever visibility they already had, and any
                            // other value changes nothing.
                            if (!result.isNull("STATUS")) {
                                if (result.getString("STATUS").equals("0")) {
                                    menuAuthentication.setVisibility(View.VISIBLE);
                                    activationLayout.setVisibility(View.VISIBLE);
                                    frameLayout.setVisibility(View.GONE);
                                    statusLayout.setVisibility(View.GONE);
                                } else if (result.getString("STATUS").equals("1")) {
                                    menuAuthentication.setVisibility(View.GONE);
                                    activationLayout.setVisibility(View.GONE);
                                    frameLayout.setVisibility(View.VISIBLE);
                                    statusLayout.setVisibility(View.VISIBLE);
                                } else if (result.getString("STATUS").equals("3")) {
                                    //休息中
                                    statusToggle.setChecked(false);
                                    // Setting the label and background here as well covers the
                                    // case where the toggle was already unchecked, since
                                    // setChecked then fires no listener and setClose does not run.
                                    status.setText("休息中");
                                    avatarLayout.setBackgroundColor(Color.parseColor("#a8a8a8"));
                                }
                            }
                            //ARTISANTYPE为0时，发送type修改请求
                            if (!result.isNull("ARTISANTYPE")) {
                                // The request uses ID from the reply, not the stored id. Its reply
                                // is only logged and a failure is ignored, so while the server
                                // still reports "0" the request is sent again on the next
                                // onResume.
                                if (result.getString("ARTISANTYPE").equals("0")) {
                                    RequestParams params = new RequestParams();
                                    params.put("id", result.getString("ID"));
                                    params.put("type", "2");
                                    AsyncHttpClient client1 = new AsyncHttpClient();
                                    client1.post(context, MethodConst.URL + MethodConst.ADD_TYPE, params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                            Log.e("type修改", new String(bytes));
                                        }

                                        @Override
                                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error at any step leaves the fields already updated in place and
                        // skips the rest.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A network failure is only logged; the user sees no message and the previous
                    // values stay.
                    Log.e("用户信息", "错误");
                }
            });
        }
    }

    /**
     * 开业
     */
    private void setOpen() {
        // Without a stored id no request is sent, but the toggle stays in its new position.
        if (!sp.getString("id", "").equals("")) {
            RequestParams params = new RequestParams();
            params.put("id", sp.getString("id", ""));
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(context, MethodConst.URL + MethodConst.SET_OPEN, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.e("开业", new String(bytes));
                    try {
                        JSONObject object = new JSONObject(new String(bytes));
                        // The label and avatar background change only on err "1"; otherwise, or on
                        // failure, the toggle shows "on" while the label keeps its old text.
                        if (object.getString("err").equals("1")) {
                            status.setText("接单中");
                            avatarLayout.setBackgroundResource(R.mipmap.ic_my_data_background);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Shows a short toast on network failure but leaves the toggle where the user
                    // put it.
                    Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 歇业
     */
    private void setClose() {
        // Mirror of setOpen for the rest state; it is also reached when getUserData unchecks the
        // toggle for STATUS "3".
        if (!sp.getString("id", "").equals("")) {
            RequestParams params = new RequestParams();
            params.put("id", sp.getString("id", ""));
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(context, MethodConst.URL + MethodConst.SET_CLOSE, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.e("歇业", new String(bytes));
                    try {
                        JSONObject object = new JSONObject(new String(bytes));
                        // On err "1" it applies the same label and background colour as the STATUS
                        // "3" branch of getUserData, so both paths give one look.
                        if (object.getString("err").equals("1")) {
                            status.setText("休息中");
                            avatarLayout.setBackgroundColor(Color.parseColor("#a8a8a8"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
