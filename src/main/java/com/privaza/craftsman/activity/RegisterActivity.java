/*
 * Registers an account from a phone number and password, and also serves as the base for the
 * password reset screen. Its path, successText and failText fields hold the request path and toast
 * texts, and a subclass can replace them in initField. On commit, the input is checked by
 * LoginActivity.isInputValid. The account and a hashed password are then posted, and the screen
 * closes on a reply with err "1".
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册（忘记密码页面沿用此页面）
 */
public class RegisterActivity extends MyActivity {
    /**
     * Protected so a subclass can change the heading text.
     */
    protected TextView title;
    private EditText phoneNum;
    private EditText password;
    private Button commit;

    private Context context;
    // 请求地址和提示
    protected String path = MethodConst.REGISTER;
    protected String successText = "注册成功";
    protected String failText = "注册失败，该账号已存在";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        title = (TextView) findViewById(R.id.activity_register_title);
        phoneNum = (EditText) findViewById(R.id.activity_register_phone_edit);
        password = (EditText) findViewById(R.id.activity_register_password_edit);
        commit = (Button) findViewById(R.id.activity_register_button);
    }

    @Override
    protected void initField() {
        super.initField();
        context = this;
    }

    @Override
    protected void initViews() {
        super.initViews();
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginActivity.isInputValid(context, phoneNum, password)) {
                    submit();
                }
            }
        });
    }

    private void submit() {
        RequestParams params = new RequestParams();
        params.put("account", phoneNum.getText().toString().trim());
        // The password is trimmed and hashed with LoginActivity.getMD5, and a fixed suffix is
        // appended before sending; the plain text is never posted.
        params.put("pwd", LoginActivity.getMD5(password.getText().toString().trim()) + "ymh");
        new AsyncHttpClient().post(context, MethodConst.URL + path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.e("RegisterActivity", new String(bytes));
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // err "1" shows successText and closes the screen; any other value shows
                    // failText and keeps the input for another try.
                    if (jsonObject.getString("err").equals("1")) {
                        Toast.makeText(context, successText, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, failText, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is only printed, with no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 返回
    public void onRegisterBack(View view) {
        finish();
    }
}
