/*
 * Shows one of the user's works, fetched by the "id" extra, and lets the user delete it. initField
 * creates the picture list and adapter, initConfig then fetches the work, and initViews wires the
 * delete button to a confirm dialog and a delete request. Both a successful delete and the back
 * handler return result code 125 with a "status" extra, and the caller reloads its grid only when
 * that status is "delete".
 */
package com.privaza.craftsman.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;
import com.privaza.craftsman.adapter.WorksDetailsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手艺人作品详情，可以删除自己的作品
 */
public class CraftsmanWorksDetailsActivity extends MyActivity {
    // 作品名称
    private TextView worksName;
    // 作品简介
    private TextView worksIntroduce;
    // 作品图片
    private GridView gridView;
    /**
     * Holds the image paths shown in the grid, in the order PIC1 to PIC5. getWorksDetails appends
     * to it and never clears it, so it is filled only once per screen.
     */
    private List<String> list;
    private WorksDetailsAdapter adapter;
    // 上下文
    private Context context;
    // 存储信息
    private SharedPreferences sp;
    // 删除
    private TextView delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_work_details);

        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        worksName = (TextView) findViewById(R.id.activity_user_work_details_works_name);
        worksIntroduce = (TextView) findViewById(R.id.activity_user_work_details_works_introduce);
        gridView = (GridView) findViewById(R.id.activity_user_work_details_grid_view);
        delete = (TextView) findViewById(R.id.activity_user_work_details_delete);
    }

    @Override
    protected void initField() {
        super.initField();
        context = this;
        // The preferences are opened here but not read in this class. Requests use the "id" extra
        // instead.
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        list = new ArrayList<>();
        adapter = new WorksDetailsAdapter(context, list);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        // Needs the list and adapter from initField, so initField must have run before this.
        getWorksDetails();
    }

    @Override
    protected void initViews() {
        super.initViews();
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is the only guard against deleting by accident. "否" just dismisses
                // it, and only "是" sends the request.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("删除后无法恢复，您确定要删除吗？");
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestParams params = new RequestParams();
                        // Re-reads the same "id" extra used to load the work, so the request
                        // deletes the work shown on this screen.
                        params.put("id", getIntent().getStringExtra("id"));
                        new AsyncHttpClient().post(context, MethodConst.URL + MethodConst.USER_WORKS_DELETE, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                Log.e("删除作品",new String(responseBody));
                                try {
                                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                                    // On success, result 125 with status "delete" tells
                                    // CallingCardActivity to refetch its works before the screen
                                    // closes. Any other err value shows a toast and keeps the
                                    // screen open.
                                    if (jsonObject.getString("err").equals("1")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("status","delete");
                                        setResult(125, intent);
                                        finish();
                                        // The dialog is dismissed after finish(), so it does not
                                        // stay attached to a closing activity.
                                        dialog.dismiss();
                                    } else {
                                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                builder.show();
            }
        });
    }

    // 返回
    public void onUserWorkDetails(View view) {
        // The status value is not "delete" or "update", so the caller's onActivityResult skips its
        // reload.
        Intent intent = new Intent();
        intent.putExtra("status","hahah");
        setResult(125, intent);
        finish();
    }

    // 作品集详情
    private void getWorksDetails() {
        // Without an id extra no request is sent, and the screen stays empty apart from the delete
        // button.
        if (getIntent().getStringExtra("id") != null){
            RequestParams params = new RequestParams();
            params.put("id",getIntent().getStringExtra("id"));
            new AsyncHttpClient().post(context, MethodConst.URL + MethodConst.USER_WORKS_INFO, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.e("作品集",new String(responseBody));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        if (jsonObject.getString("err").equals("1")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            if (!result.isNull("NAME")){
                                worksName.setText(result.getString("NAME"));
                            }
                            if (!result.isNull("TITLE")){
                                worksIntroduce.setText(result.getString("TITLE"));
                            }
                            // Up to five picture slots are collected, and null slots are skipped
                            // without leaving gaps. For example, a reply with only PIC1 and PIC3
                            // gives a two-item grid in that order.
                            if (!result.isNull("PIC1")){
                                list.add(result.getString("PIC1"));
                            }
                            if (!result.isNull("PIC2")){
                                list.add(result.getString("PIC2"));
                            }
                            if (!result.isNull("PIC3")){
                                list.add(result.getString("PIC3"));
                            }
                            if (!result.isNull("PIC4")){
                                list.add(result.getString("PIC4"));
                            }
                            if (!result.isNull("PIC5")){
                                list.add(result.getString("PIC5"));
                            }
                            // Called once after all slots are added. If err is not "1" the name,
                            // text and grid stay empty.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network failures are ignored with no message, so the screen just stays blank.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }
}
