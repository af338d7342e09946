/*
 * Lets the user submit an activation code for the account whose id is saved under "id" in the
 * "userInfo" preferences. Tapping ok runs checkActivationCode, which posts that id and the trimmed
 * code to the CHECK_ACTIVE endpoint. Only when that reply's "err" field is "1" does it post a
 * second request to SET_STATUS with status "1". The screen closes only when that second reply also
 * carries "err" equal to "1". Both requests are asynchronous, and the second is started from
 * inside the first one's success handler, so they always run in that order.
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateActivity extends MyActivity {
    private Context context;
    /**
     * Opened in initConfig; the click path reads the saved "id" from it when the user taps ok.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    //获取控件
    private Button ok;
    private EditText verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        ok = (Button) findViewById(R.id.activity_validate_ok);
        verificationCode = (EditText) findViewById(R.id.activity_validate_verification_code);
    }

    @Override
    protected void initField() {
        super.initField();
        //提交激活码
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkActivationCode();

            }
        });
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        context = this;
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    //返回
    public void onValidateBack(View view) {
        ValidateActivity.this.finish();
    }

    //验证激活码
    private void checkActivationCode() {
        // An empty field shows a prompt and sends nothing; a field holding only spaces passes this
        // check, because the text is trimmed only when it is put into the request.
        if (verificationCode.getText().length() == 0) {
            Toast.makeText(context, "请输入激活码", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // A missing saved id is sent as an empty string rather than stopping the request.
            params.put("id", sp.getString("id", ""));
            params.put("activation", verificationCode.getText().toString().trim());
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(context, MethodConst.URL + MethodConst.CHECK_ACTIVE, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.e("验证激活码", new String(bytes));
                    try {
                        // The whole body must be a JSON object with an "err" field; otherwise a
                        // JSONException is thrown and only printed, so the user sees no message.
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        if (jsonObject.getString("err").equals("1")) {
                            // The code was accepted, so the same id is now given status "1"; the
                            // screen stays open until this second reply is checked.
                            RequestParams params1 = new RequestParams();
                            params1.put("id", sp.getString("id", ""));
                            params1.put("status", "1");
                            AsyncHttpClient client1 = new AsyncHttpClient();
                            client1.post(context, MethodConst.URL + MethodConst.SET_STATUS, params1, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new String(bytes));
                                        if (jsonObject.getString("err").equals("1")) {
                                            Toast.makeText(context, "激活成功", Toast.LENGTH_SHORT).show();
                                            // The activity ends only after both requests have
                                            // reported "err" equal to "1".
                                            finish();
                                        } else {
                                            Toast.makeText(context, "激活失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    // A network or HTTP failure here shows the same failure
                                    // message as a reply whose "err" is not "1".
                                    Toast.makeText(context, "激活失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // A rejected code clears the field so the user can type it again at
                            // once.
                            verificationCode.setText("");
                            Toast.makeText(context, "激活码错误,请重新输入", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }
    }
}
