/*
 * Shows the user's own invite code, lets them submit someone else's code, and shares their code
 * through WeChat chat, WeChat Moments or SMS. The inherited initialize() runs findViews,
 * initField, initConfig and then initViews. That order means the preferences and context set in
 * initField exist before initConfig builds the two result popups and starts the getUserData
 * request. getUserData fills myShareInviteCode asynchronously, and until it does, the three share
 * buttons only show a toast. addInvitation posts the entered code with the stored user id, then
 * opens the success or failure popup, and each popup dims the window while it is shown.
 */
package com.privaza.craftsman.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends MyActivity {
    private EditText inviteCode;
    private Button check;
    private TextView myInviteCode;
    private LinearLayout inviteCodeLayout;
    private ImageView wxShare;
    private ImageView pyqShare;
    private ImageView dxShare;

    private SharedPreferences sp;
    private Context context;

    private Bitmap bitmap;
    private PopupWindow failPopup;
    private PopupWindow successPopup;
    private IWXAPI wxApi;
    /**
     * Starts empty and is set only by a successful getUserData response that carries a non-null
     * INVITATION; every share listener checks its length to decide whether a code is available.
     */
    private String myShareInviteCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        this.inviteCode = (EditText) findViewById(R.id.activity_invite_friends_invite_code);
        this.check = (Button) findViewById(R.id.activity_invite_friends_check);
        this.myInviteCode = (TextView) findViewById(R.id.activity_invite_friends_my_invite_code);
        this.inviteCodeLayout = (LinearLayout) findViewById(R.id.activity_invite_friends_invite_code_layout);
        this.wxShare = (ImageView) findViewById(R.id.activity_invite_friends_wx);
        this.pyqShare = (ImageView) findViewById(R.id.activity_invite_friends_pyq);
        this.dxShare = (ImageView) findViewById(R.id.activity_invite_friends_dx);
    }

    @Override
    protected void initField() {
        super.initField();
        context = this;
        // This is the same "userInfo" file that LoginActivity writes after a successful login; its
        // "id" entry identifies the user in both requests made here.
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The WeChat API object is created and registered here, so it is ready before initViews
        // wires up the share buttons that send through it.
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        this.wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        // Both popups have to exist before any addInvitation response can arrive, because its
        // callback calls isShowing on them directly.
        initInviteFail();
        initInviteSuccess();
        getUserData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addInvitation(v);
            }
        });

        inviteCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the code label shows at this moment, so a tap before getUserData
                // succeeds copies the label's initial text instead of a fetched code.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(myInviteCode.getText());
                Toast.makeText(context, "邀请码已复制", Toast.LENGTH_SHORT).show();
            }
        });

        wxShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myShareInviteCode.length() == 0) {
                    Toast.makeText(context, "邀请码获取失败", Toast.LENGTH_SHORT).show();
                } else {
                    // wechatShare treats any flag other than 0, such as this 1, as a send to a
                    // single chat.
                    wechatShare(1);
                }
            }
        });

        pyqShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myShareInviteCode.length() == 0) {
                    Toast.makeText(context, "邀请码获取失败", Toast.LENGTH_SHORT).show();
                } else {
                    // 0 is the only flag value that wechatShare sends to WeChat Moments.
                    wechatShare(0);
                }
            }
        });

        dxShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myShareInviteCode.length() == 0) {
                    Toast.makeText(context, "邀请码获取失败", Toast.LENGTH_SHORT).show();
                } else {
                    // An smsto: URI with no number opens the messaging app's compose screen and
                    // leaves the recipient for the user to choose; the text travels in the
                    // sms_body extra.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", "【示例之家】亲爱的朋友，我正在使用示例之家APP，和我一起来改变生活，健康自由每一天！我的邀请码是：" + myShareInviteCode);
                    startActivity(intent);
                }
            }
        });
    }

    public void onInviteFriendsBack(View view) {
        finish();
    }

    /**
     * Empty input only shows a toast. Otherwise the code and stored id are posted. A response
     * whose err is "1" opens successPopup, any other err value opens failPopup, and a body that
     * fails to parse is only printed. Both popups are centred over the parent of the clicked view
     * v and dim the activity until they are dismissed.
     */
    private void addInvitation(final View v) {
        if (inviteCode.getText().length() == 0) {
            Toast.makeText(context, "请输入邀请码", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("code", inviteCode.getText().toString());
            params.put("id", sp.getString("id", ""));

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(this.context, MethodConst.URL + MethodConst.ADD_INVITATION, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    Log.e("邀请码提交", new String(bytes));

                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        if (jsonObject.getString("err").equals("1")) {
                            // The isShowing check stops a response that arrives while the popup is
                            // already open from showing it a second time.
                            if (!successPopup.isShowing()) {
                                successPopup.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
                                backgroundAlpha(0.5f);
                            }
                        } else {
                            if (!failPopup.isShowing()) {
                                failPopup.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
                                backgroundAlpha(0.5f);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        }
    }

    /**
     * Does nothing when no id is stored, which leaves myShareInviteCode empty and the share
     * buttons disabled in effect. A missing "result" object throws JSONException and is only
     * printed.
     */
    private void getUserData() {
        if (!sp.getString("id", "").equals("")) {
            RequestParams params = new RequestParams();
            params.put("id", sp.getString("id", ""));

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(context, MethodConst.URL + MethodConst.USER_INFO, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    Log.e("用户信息", new String(bytes));

                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        if (jsonObject.getString("err").equals("1")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            // isNull is true both for an absent key and for JSON null, and in
                            // either case the code and the label stay unchanged.
                            if (!result.isNull("INVITATION")) {
                                myShareInviteCode = result.getString("INVITATION");
                                myInviteCode.setText(myShareInviteCode);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    Log.e("用户信息", "错误");
                }
            });
        }
    }

    /**
     * Builds the single popup that is reused for every rejected code. Being focusable and
     * outside-touchable lets a touch outside it close it. The dismiss listener undoes the
     * backgroundAlpha(0.5f) applied when the popup is shown.
     */
    private void initInviteFail() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.invite_fail_layout, null);
        failPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        failPopup.setFocusable(true);
        failPopup.setTouchable(true);
        failPopup.setOutsideTouchable(true);
        failPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        failPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        failPopup.update();

        failPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });
    }

    /**
     * Same setup as initInviteFail but with the success layout; keeping separate popups lets each
     * hold its own content view.
     */
    private void initInviteSuccess() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.invite_success_layout, null);
        successPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        successPopup.setFocusable(true);
        successPopup.setTouchable(true);
        successPopup.setOutsideTouchable(true);
        successPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        successPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        successPopup.update();

        successPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window, 0.5f while a popup is open and 1 after it is
     * dismissed; the changed attributes only take effect when written back through setAttributes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    /**
     * Sends the invite as a plain text message, using the same string for both the text object and
     * the message description. Example: wxShare passes 1, which goes to a chat session, and
     * pyqShare passes 0, which goes to Moments.
     */
    private void wechatShare(int flag) {
        String content = "【示例之家】亲爱的朋友，我正在使用示例之家APP，和我一起来改变生活，健康自由每一天！我的邀请码是：" + myShareInviteCode;
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text";
        req.message = msg;
        // flag 0 分享到朋友圈，其他分享给好友
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

}
