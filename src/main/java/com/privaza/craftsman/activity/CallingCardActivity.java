/*
 * Shows the signed-in craftsman's card: a header with name and avatar, plus two tabs, one holding
 * a grid of works and one holding a button to personal details. The user id comes from the
 * "userInfo" preferences. getUserData fills the header on each onResume, and getData posts that
 * id, rebuilds the shared works list and tells the grid adapter to redraw. Tapping the add cell or
 * a work starts a child screen with request code 123 or 125, and onActivityResult reloads the
 * works when that screen reports "update" or "delete".
 */
package com.privaza.craftsman.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;
import com.privaza.craftsman.adapter.UserWorksAdapter;
import com.privaza.craftsman.bean.UserWorksData;
import com.privaza.craftsman.customView.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片（里面包含作品集和个人资料）
 */
public class CallingCardActivity extends MyActivity {
    // 作品集
    private LinearLayout worksLayout;
    private TextView worksLayoutText;
    private View worksLayoutView;
    private LinearLayout works;
    // 简介
    private LinearLayout synopsisLayout;
    private TextView synopsisLayoutText;
    private View synopsisLayoutView;
    // 更改背景
    private Button editBack;
    // 进入个人资料
    private Button myDataButton;
    // 图片显示
    ImageLoader loader = ImageLoader.getInstance();
    /**
     * Shared by every avatar load: a default picture shows while loading and on failure, images
     * are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 that
     * ARGB_8888 needs.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_default_pic)
            .showImageOnFail(R.mipmap.ic_default_pic)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    // 头像
    private CircleImageView avatar;
    private TextView userName;
    private TextView weChatNum;
    // 上下文
    private Context context;
    // 个数不确定的图片
    private GridView gridView;
    /**
     * The same list instance is given to the adapter, so getData changes it in place and then
     * calls notifyDataSetChanged; replacing the reference would cut the adapter off from new data.
     */
    private List<UserWorksData> list;
    private UserWorksAdapter adapter;
    // 存储信息
    private SharedPreferences sp;
    // 数据实体类
    private UserWorksData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling_card);

        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        worksLayout = (LinearLayout) findViewById(R.id.activity_calling_card_works_layout);
        synopsisLayout = (LinearLayout) findViewById(R.id.activity_calling_card_synopsis_layout);
        worksLayoutText = (TextView) findViewById(R.id.activity_calling_card_works_layout_text);
        synopsisLayoutText = (TextView) findViewById(R.id.activity_calling_card_synopsis_layout_text);
        worksLayoutView = findViewById(R.id.activity_calling_card_works_layout_view);
        synopsisLayoutView = findViewById(R.id.activity_calling_card_synopsis_layout_view);
        works = (LinearLayout) findViewById(R.id.activity_calling_card_works);
        myDataButton = (Button) findViewById(R.id.activity_calling_card_my_data_button);
        editBack = (Button) findViewById(R.id.activity_calling_card_edit_background);
        avatar = (CircleImageView) findViewById(R.id.activity_calling_card_avatar);
        userName = (TextView) findViewById(R.id.activity_calling_card_user_name);
        weChatNum = (TextView) findViewById(R.id.activity_calling_card_we_chat_num);
        gridView = (GridView) findViewById(R.id.activity_calling_card_grid_view);
    }

    /**
     * Sets context, sp and the adapter. initViews reads all three through getData, and initField
     * attaches listeners to views from findViews, so this setup relies on the base class calling
     * findViews first and initConfig before initViews.
     */
    @Override
    protected void initConfig() {
        super.initConfig();
        context = this;
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // 个数不确定的图片（作品集）
        list = new ArrayList<>();
        adapter = new UserWorksAdapter(context, list);
        gridView.setAdapter(adapter);
    }

    /**
     * Loads the works once when the screen is built. Later reloads come only from
     * onActivityResult.
     */
    @Override
    protected void initViews() {
        super.initViews();

        // 网络数据
        getData();
    }

    /**
     * Wires the two tabs as a pair. Each tab disables its own click while active and re-enables
     * the other, so tapping the active tab again does nothing.
     */
    @Override
    protected void initField() {
        super.initField();
        worksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works tab becomes active: its label and underline take the highlight colour, the
                // works panel shows, and the personal-data button is hidden. The synopsis tab does
                // the reverse.
                worksLayout.setClickable(false);
                synopsisLayout.setClickable(true);
                worksLayoutText.setTextColor(Color.parseColor("#827ec8"));
                worksLayoutView.setBackgroundColor(Color.parseColor("#827ec8"));
                synopsisLayoutText.setTextColor(Color.parseColor("#000000"));
                synopsisLayoutView.setBackgroundColor(Color.parseColor("#000000"));
                worksLayoutView.setVisibility(View.VISIBLE);
                synopsisLayoutView.setVisibility(View.INVISIBLE);
                works.setVisibility(View.VISIBLE);
                myDataButton.setVisibility(View.GONE);
            }
        });
        synopsisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                worksLayout.setClickable(true);
                synopsisLayout.setClickable(false);
                worksLayoutText.setTextColor(Color.parseColor("#000000"));
                worksLayoutView.setBackgroundColor(Color.parseColor("#000000"));
                synopsisLayoutText.setTextColor(Color.parseColor("#827ec8"));
                synopsisLayoutView.setBackgroundColor(Color.parseColor("#827ec8"));
                synopsisLayoutView.setVisibility(View.VISIBLE);
                worksLayoutView.setVisibility(View.INVISIBLE);
                works.setVisibility(View.GONE);
                myDataButton.setVisibility(View.VISIBLE);
            }
        });
        // 添加作品集
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to list.size() is the cell after the last work, used here as
                // the add slot. With 3 works at positions 0 to 2, tapping position 3 opens
                // AddWorksActivity. With 9 works, tapping position 9 shows the limit toast.
                if (position == list.size()){
                    if (list.size()<9){
                        Intent intent = new Intent();
                        intent.setClass(context, AddWorksActivity.class);
                        startActivityForResult(intent, 123);
                    }else {
                        Toast.makeText(context,"最多只能上传9个作品",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Intent intent = new Intent();
                    // Passes the work's server ID so the details screen can fetch it. Request code
                    // 125 makes onActivityResult reload the list after a delete.
                    intent.putExtra("id",list.get(position).getID());
                    intent.setClass(context, CraftsmanWorksDetailsActivity.class);
                    startActivityForResult(intent,125);
                }
            }
        });
        // 进入个人资料
        myDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PersonalInformationActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on first display and again on each return to this screen, so name or avatar changes
     * made in PersonalInformationActivity show up without restarting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 用户信息
        getUserData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent, as when a child is closed without setResult, skips the reload. Only
        // status "update" from 123 and "delete" from 125 refresh the grid. Any other status, such
        // as the details screen's back value, leaves the list as it is.
        if(requestCode == 123 && data != null){
            if(data.getStringExtra("status").equals("update")){
                getData();
            }
        }else if(requestCode == 125 && data != null){
            if(data.getStringExtra("status").equals("delete")){
                getData();
            }
        }
    }

    // 返回
    public void onCallingCardBack(View view) {
        finish();
    }

    // 用户信息
    private void getUserData() {
        // Sends no request when no id is stored, so the header keeps its layout defaults.
        if (!sp.getString("id","").equals("")){
            RequestParams params = new RequestParams();
            params.put("id",sp.getString("id",""));
            new AsyncHttpClient().post(context, MethodConst.URL + MethodConst.USER_INFO, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.e("用户信息",new String(responseBody));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // err "1" marks success. Any other value, or a parse failure, leaves the
                        // header unchanged.
                        if (jsonObject.getString("err").equals("1")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            // Shows NAME when present and falls back to the login ACCOUNT
                            // otherwise.
                            if (!result.isNull("NAME")){
                                userName.setText(result.getString("NAME"));
                            }else {
                                userName.setText(result.getString("ACCOUNT"));
                            }
                            if (!result.isNull("HEAD_PIC")){
                                // HEAD_PIC is a path relative to the server's images folder and is
                                // appended straight after "/uploadfiles/images". If it is null the
                                // avatar keeps its current image.
                                loader.displayImage(MethodConst.URL + "/uploadfiles/images"+result.getString("HEAD_PIC"), avatar, options);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.e("用户信息","错误");
                }
            });
        }
    }

    // 作品
    private void getData() {
        RequestParams params = new RequestParams();
        // Unlike getUserData, this posts even when no id is stored, sending an empty user_id.
        params.put("user_id",sp.getString("id",""));
        new AsyncHttpClient().post(context, MethodConst.URL + MethodConst.USER_WORKS_LIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("查看手艺人作品集",new String(responseBody));
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    if (jsonObject.getString("err").equals("1")) {
                        // The list is cleared only after a success reply, so a failed or malformed
                        // response keeps the works already shown instead of blanking the grid.
                        list.clear();
                        JSONArray result = jsonObject.getJSONArray("result");
                        for (int i = 0;i<result.length();i++){
                            // A new object is made for each entry, because reusing one instance
                            // would leave every list slot pointing at the last work. Missing ID,
                            // NAME or PIC1 stay unset on that object.
                            data = new UserWorksData();
                            JSONObject jsonObject1 = result.getJSONObject(i);
                            if (!jsonObject1.isNull("ID")){
                                data.setID(jsonObject1.getString("ID"));
                            }
                            if (!jsonObject1.isNull("NAME")){
                                data.setNAME(jsonObject1.getString("NAME"));
                            }
                            if (!jsonObject1.isNull("PIC1")){
                                data.setPIC1(jsonObject1.getString("PIC1"));
                            }
                            list.add(data);
                        }
                        // One redraw after the whole array is copied, so the grid never shows a
                        // half-built list.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only transport failures reach here. A reply with err other than "1" is dropped
                // without a message.
                Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
