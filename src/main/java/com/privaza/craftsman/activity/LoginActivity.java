/*
 * Signs a user in by phone number and password, stores the returned profile in the "userInfo"
 * preferences and opens HomeActivity. MyActivity.initialize() runs initConfig before initViews,
 * and initConfig here sets context, sp and editor, so they are ready before the listeners that use
 * them are attached. The login click validates input with isInputValid, hashes the trimmed
 * password with getMD5, appends "ymh" and posts the account together with that hash. The register
 * and forgot-password links only start their screens. isInputValid and getMD5 are static and take
 * everything they need as arguments.
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;
import com.privaza.craftsman.customView.CircleImageView;
import com.privaza.craftsman.util.MyApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity {
    private CircleImageView avatar;
    private EditText phoneNum;
    private EditText password;
    private ImageView passwordVisible;
    /**
     * Tracks whether the password is currently shown as plain text; each click on the eye icon
     * flips it.
     */
    private Boolean isVisible = false;
    private Button login;
    private TextView register;
    private TextView forgetPassword;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Holds the hex MD5 of the trimmed password followed by "ymh"; it is exactly "ymh" when getMD5
     * failed and returned an empty string.
     */
    private String MD5password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();

        this.avatar = (CircleImageView) findViewById(R.id.activity_login_avatar);
        this.phoneNum = (EditText) findViewById(R.id.activity_login_phone_edit);
        this.password = (EditText) findViewById(R.id.activity_login_password_edit);
        this.passwordVisible = (ImageView) findViewById(R.id.activity_login_password_visible);
        this.login = (Button) findViewById(R.id.activity_login_login_button);
        this.register = (TextView) findViewById(R.id.activity_login_register);
        this.forgetPassword = (TextView) findViewById(R.id.activity_login_forget_password);
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        // Must be set here, because initViews runs after initConfig and the login handler relies
        // on context and editor.
        this.context = this;
        // 首选项
        this.sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        this.editor = sp.edit();
    }

    @Override
    protected void initField() {
        super.initField();
    }

    @Override
    protected void initViews() {
        super.initViews();

        passwordVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hidden state combines TYPE_CLASS_TEXT with the password variation, which
                // masks the characters; the visible state drops the variation so the text shows as
                // typed.
                if (isVisible) {
                    isVisible = false;
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isVisible = true;
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // 登陆按钮点击
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputValid(context, phoneNum, password)) {
                    // Example: "  123456 " is trimmed to "123456", hashed to 32 hex characters,
                    // and "ymh" is appended, giving 35 characters sent as pwd.
                    MD5password = getMD5(password.getText().toString().trim()) + "ymh";

                    // This is false only when getMD5 returned an empty string after an exception;
                    // in that case no request is sent and no message appears.
                    if (!MD5password.equals("ymh")) {
                        // 参数
                        RequestParams params = new RequestParams();
                        params.put("account", phoneNum.getText().toString().trim());
                        params.put("pwd", MD5password);
                        // 发送请求
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.post(context,
                                MethodConst.URL + MethodConst.LOGIN,
                                params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, byte[] bytes) {
                                        // The raw body is kept so that it can be handed to
                                        // HomeActivity unchanged as the "json" extra.
                                        String json = new String(bytes);

                                        try {
                                            JSONObject jsonObject = new JSONObject(
                                                    new String(bytes));
                                            // An err of "1" means success, and any other value
                                            // shows the mismatch toast. ID, ACCOUNT and TYPE are
                                            // read with getString, so if any of them is absent the
                                            // catch shows "登录失败" right after the success toast.
                                            if (jsonObject.getString("err").equals("1")) {

                                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

                                                JSONObject result = jsonObject
                                                        .getJSONObject("result");
                                                // MyApplication.id keeps the id for the running
                                                // process, while the "id" preference keeps it across
                                                // restarts and is what InviteFriendsActivity reads.
                                                MyApplication.id = result.getString("ID");
                                                // 保存到本地
                                                editor.putString("id", result.getString("ID"));
                                                editor.putString("account", result.getString("ACCOUNT"));
                                                if (!result.isNull("MOBILE")) {
                                                    editor.putString("mobile", result.getString("MOBILE"));
                                                } else {
                                                    editor.putString("mobile", result.getString("ACCOUNT"));
                                                }

                                                editor.putString("type", result.getString("TYPE"));
                                                // Optional fields are written only when present and
                                                // nothing is cleared, so a value saved by an earlier
                                                // login stays in the file when the new response has
                                                // null there.
                                                if (!result.isNull("STATUS")) {
                                                    editor.putString("status", result.getString("STATUS"));
                                                }
                                                if (!result.isNull("DEVICE_TYPE")) {
                                                    editor.putString("device_type", result.getString("DEVICE_TYPE"));
                                                }
                                                if (!result.isNull("CHANNELID")) {
                                                    editor.putString("channelid", result.getString("CHANNELID"));
                                                }
                                                if (!result.isNull("PWD")) {
                                                    editor.putString("password", result.getString("PWD"));
                                                }
                                                if (!result.isNull("NAME")) {
                                                    editor.putString("name", result.getString("NAME"));
                                                } else {
                                                    editor.putString("name", result.getString("ACCOUNT"));
                                                }

                                                // apply updates the in-memory preferences at once
                                                // and writes them to disk in the background, so the
                                                // next screen already sees the new id.
                                                editor.apply();

                                                // 启动主Activity
                                                Intent intent = new Intent();
                                                intent.setClass(context,
                                                        HomeActivity.class);
                                                intent.putExtra("json", json);
                                                startActivity(intent);
                                                // Finishing here takes the login screen off the back
                                                // stack, so pressing Back in HomeActivity does not
                                                // return to it.
                                                finish();
                                            } else {
                                                Log.e("LoginActivity", new String(bytes));
                                                Toast.makeText(context,
                                                        "账号密码不匹配，登录失败",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, byte[] bytes,
                                                          Throwable throwable) {
                                        // Called for connection errors and for error status codes,
                                        // in both cases without reading the body.
                                        Toast.makeText(context, "网络连接错误,登录失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            }
        });

        // 注册按钮点击
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // 忘记密码按钮
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

    }

    // 检查手机号和密码输入是否有效
    static Boolean isInputValid(Context context, EditText phoneNum, EditText password) {
        // Stops at the first failed check and shows one toast for it. The password is trimmed
        // before the length test, so "  12345 " with five visible characters fails with the
        // too-short message. The boxed Boolean result is unboxed by the caller's if.
        if (phoneNum.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.getText().toString().trim().length() < 6) {
            Toast.makeText(context, "密码长度不足", Toast.LENGTH_SHORT).show();
            return false;
        } else return true;
    }


    // 获得字符串的MD5
    public static String getMD5(String info) {
        // Each digest byte is masked with 0xFF because Java bytes are signed, so byte -1 becomes
        // 255, which is "ff". toHexString gives a single digit below 16, for example 0x0A gives
        // "a", which is padded to "0a". That keeps two lowercase digits per byte, 32 characters
        // for MD5's 16 bytes. Either caught exception leaves the empty string.
        String ecodePass = "";
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算后获得字节数组,这就是那128位了
            byte[] bs = md.digest(info.getBytes("UTF-8"));
            // 把数组每一字节（一个字节占八位）换成16进制连成md5字符串
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                if (Integer.toHexString(0xFF & bs[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bs[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & bs[i]));
                }
            }
            ecodePass = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // 如果没有md5这个算法，会抛出异常，不过一般不会出现这种情况
        } catch (UnsupportedEncodingException e) {
            // 不支持该编码时返回空字符串
        }
        return ecodePass;
    }


}
