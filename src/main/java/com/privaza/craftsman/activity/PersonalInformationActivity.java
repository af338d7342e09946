/*
 * Shows the logged-in user's profile as read-only text. When the screen starts, it posts the
 * stored user id from the "userInfo" preferences to the user info endpoint. On a reply with err
 * "1", the fields of the "result" object fill in the name, sex, birthday, mobile, ID number and
 * address views.
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalInformationActivity extends MyActivity {
    private Context context;
    private SharedPreferences sp;
    private TextView name;
    private TextView sex;
    private TextView birthday;
    private TextView mobile;
    private TextView idNum;
    private TextView addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        name = (TextView) findViewById(R.id.activity_personal_information_name);
        sex = (TextView) findViewById(R.id.activity_personal_information_sex);
        birthday = (TextView) findViewById(R.id.activity_personal_information_birthday);
        mobile = (TextView) findViewById(R.id.activity_personal_information_mobile);
        idNum = (TextView) findViewById(R.id.activity_personal_information_id_num);
        addr = (TextView) findViewById(R.id.activity_personal_information_addr);
    }

    @Override
    protected void initField() {
        super.initField();
        context = this;
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /**
     * The profile request is sent from the start-up config step, so the views stay empty until the
     * reply arrives.
     */
    @Override
    protected void initConfig() {
        super.initConfig();
        getUserData();
    }

    //返回
    public void onPersonalInformationBack(View view) {
        finish();
    }

    private void getUserData() {
        RequestParams params = new RequestParams();
        params.put("id", sp.getString("id", ""));
        new AsyncHttpClient().post(context, MethodConst.URL + MethodConst.USER_INFO, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Log.e("个人资料", new String(bytes));
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // Any err value other than "1" leaves every field as it was, with no message
                    // to the user.
                    if (jsonObject.getString("err").equals("1")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // optString gives an empty string for a missing key, so an absent field
                        // shows as blank instead of throwing.
                        name.setText(result.optString("NAME"));
                        // SEX is read only when it is present and not JSON null; "1" shows as male
                        // and any other value as female.
                        if (!result.isNull("SEX")) {
                            sex.setText(result.getString("SEX").equals("1") ? "男" : "女");
                        }
                        birthday.setText(result.optString("BIRTHDAY"));
                        mobile.setText(result.optString("MOBILE"));
                        idNum.setText(result.optString("ID_NUM"));
                        addr.setText(result.optString("ADDR"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure is only logged; the screen keeps its empty fields.
                Log.e("个人资料", "错误");
            }
        });
    }
}
