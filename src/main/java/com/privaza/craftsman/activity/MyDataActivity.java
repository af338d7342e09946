/*
 * Collects the worker's profile (name, sex, birthday, phone, ID number, region and street address)
 * and posts it to the server together with session values read from the "userInfo" preferences.
 * The region is picked in a bottom popup that walks three levels of the region tree, fetching each
 * level by its parent ID; the last level's ID becomes orgid. Submitting first runs isFinish(), and
 * a successful profile update then triggers initActive(). Only when that second request also
 * succeeds is activation_status saved and this screen replaced by the auditing screen.
 */
package com.privaza.craftsman.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;
import com.privaza.craftsman.adapter.SelectAddressAdapter;
import com.privaza.craftsman.bean.RegionData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends MyActivity{
    private Context context;
    private Button commit;//提交
   /**
    * Holds the one editor used by initActive() to save activation_status, so that write goes to
    * the same "userInfo" file the session values are read from.
    */
   private SharedPreferences.Editor editor;//编辑sharedPreferences变量
    //页面id
    private EditText nameEdit;
    private ImageView sexMan;
    private ImageView sexWoman;
    private TextView birthdayText;
    private EditText phoneNum;
    private EditText idCardNum;
    private TextView regionText;
    private EditText detailsAddress;
    //生日
    private int myYear;
    private int currentYear;
    private int month;
    private int day;
    /**
     * Stays empty until a date is picked, and an empty value keeps "birthday" out of the update
     * request.
     */
    private String birthday="";
    /**
     * Region names joined in the order they are picked: province "A", then city "B", then district
     * "C" gives "ABC". It is cleared on every popup dismissal.
     */
    private String region="";
    //sharedpreferences
    private SharedPreferences sp;

    //地区
    private List<RegionData> regionList;
    /**
     * Holds only the most recently parsed row; each parsed row is a new object added to
     * regionList.
     */
    private RegionData regionData;
    //地区的adapter
   private  SelectAddressAdapter adapter;
    private int width,height;
    private PopupWindow selectAddressPopupWindow;
    //地区的层次
    private int tagNum=0;
    /**
     * Server ID of the chosen district. It is set only at the third level, so closing the popup
     * early keeps the previous value.
     */
    private String orgid="";
    //最后一次请求的上级地区
    private String regionPid;
    //性别
    private String sex="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_data);
        initialize();
    }

    @Override
    protected void findViews() {
        super.findViews();
        commit= (Button) findViewById(R.id.activity_my_date_commit);
        nameEdit= (EditText) findViewById(R.id.activity_my_data_name_edit);
        sexMan= (ImageView) findViewById(R.id.activity_my_data_sex_man);
        sexWoman= (ImageView) findViewById(R.id.activity_my_data_sex_woman);
        birthdayText= (TextView) findViewById(R.id.activity_my_data_select_birthday);
        phoneNum= (EditText) findViewById(R.id.activity_my_data_phone_num);
        idCardNum= (EditText) findViewById(R.id.activity_my_data_user_id_card_num);
        regionText= (TextView) findViewById(R.id.activity_my_data_select_region);
        detailsAddress= (EditText) findViewById(R.id.activity_my_data_detailed_address_edit);
    }

    @Override
    protected void initConfig() {
        super.initConfig();
        context=this;
        //获取sharedPreferences
        sp=context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        editor=sp.edit();
        regionList=new ArrayList<RegionData>();
        //获取屏幕宽高
        WindowManager wm= getWindowManager();
        // The display size is read once. Only height is used, to give the region popup half the
        // screen height.
        width=wm.getDefaultDisplay().getWidth();
        height=wm.getDefaultDisplay().getHeight();
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected void initField() {
        super.initField();
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored user id the tap does nothing and shows no message.
                if (sp.getString("id","").length()!=0){
                    if (isFinish()){
                        // The session fields from preferences are sent as they are, with "" for
                        // any that are missing.
                        RequestParams params=new RequestParams();
                        params.put("id",sp.getString("id",""));
                        params.put("account",sp.getString("account",""));
                        params.put("mobile",sp.getString("mobile",""));
                        params.put("type",sp.getString("type",""));
                        params.put("status",sp.getString("status",""));
                        params.put("device_type",sp.getString("device_type",""));
                        params.put("channelid",sp.getString("channelid",""));
                        // The optional form fields are added only when they are non-empty, so the
                        // server never gets blank values for them.
                        if (nameEdit.getText().toString().length()!=0){
                            params.put("name",nameEdit.getText().toString().trim());
                        }
                        if (detailsAddress.getText().toString().trim().length()!=0){
                            params.put("addr",detailsAddress.getText().toString().trim());
                        }
                        if (!orgid.equals("")){
                            params.put("orgid",orgid);
                        }
                        if (!birthday.equals("")){
                            params.put("birthday",birthday);
                        }
                        if (phoneNum.getText().toString().trim().length()!=0){
                            params.put("mobile",phoneNum.getText().toString().trim());
                        }
                        if (idCardNum.getText().toString().trim().length()!=0){
                            params.put("id_num",idCardNum.getText().toString().trim());
                        }
                        // Sex is always sent, as either "0" or "1".
                        params.put("sex",sex);
                        AsyncHttpClient client=new AsyncHttpClient();
                        client.post(context, MethodConst.URL + MethodConst.UPDATE_USER_INFO,params,new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                Log.e("更新个人信息",new String(responseBody));
                                try {
                                    JSONObject jsonObject=new JSONObject(new String(responseBody));
                                    // Only err "1" moves on to activation; any other err value is
                                    // ignored silently.
                                    if (jsonObject.getString("err").equals("1")){
                                       initActive();
                                    }
                                } catch (JSONException e) {
                                    // Thrown when the body is not JSON or has no "err" key.
                                    Toast.makeText(context,"提交失败",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(context,"网络连接错误",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
        sexMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex="1";
                sexMan.setImageResource(R.mipmap.ic_man);
                sexWoman.setImageResource(R.mipmap.ic_not_woman);
            }
        });
        sexWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex="0";
                sexMan.setImageResource(R.mipmap.ic_not_man);
                sexWoman.setImageResource(R.mipmap.ic_woman);
            }
        });
        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
            }
        });
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSelectAddressWindow();
                if (!selectAddressPopupWindow.isShowing()){
                    // Anchored at the bottom of the clicked view's parent and centred across it.
                    selectAddressPopupWindow.showAtLocation((View)v.getParent(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                    // Dims the whole activity window while the popup is open; onDismiss sets the
                    // alpha back to 1.
                    backgroundAlpha(0.5f);//0.0-1.0
                }
            }
        });

    }
    /**
     * Closes this screen, with no save and no confirmation.
     */
    public void onMyDataBack(View v){
        finish();
    }
    private void selectDate() {
        Calendar cal = Calendar.getInstance();
        myYear = cal.get(Calendar.YEAR); // 获取当前年
        currentYear = cal.get(Calendar.YEAR); // 获取当前年
        // Calendar.MONTH is zero-based, so 1 is added for display. The dialog below is given the
        // raw zero-based month.
        month = cal.get(Calendar.MONTH) + 1;// 获取当前月份
        day = cal.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

        setTitle(myYear + "-" + month + "-" + day); // 设置当前标题

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myYear = year;
                // The month is shifted back to one-based and nothing is zero-padded, so 5 March
                // 1990 shows as "1990-3-5".
                birthdayText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                birthday=year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            }
        }, myYear, cal.get(Calendar.MONTH), day).show();
    }

    /**
     * A new popup and list are built on every region tap, and the walk always starts again from
     * the top level (pid "0").
     */
    private void initSelectAddressWindow(){
        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView=inflater.inflate(R.layout.select_address_popup_window_layout,null);
        final TextView shengText= (TextView) menuView.findViewById(R.id.select_address_popup_window_layout_sheng);
        final TextView shiText= (TextView) menuView.findViewById(R.id.select_address_popup_window_layout_shi);
        final TextView quText= (TextView) menuView.findViewById(R.id.select_address_popup_window_layout_qu);
        final LinearLayout xuanzeLayout= (LinearLayout) menuView.findViewById(R.id.select_address_popup_window_layout_xuanze);
        final ListView listView= (ListView) menuView.findViewById(R.id.select_address_popup_window_layout_list_view);
        // The request runs asynchronously, and its callback calls adapter.notifyDataSetChanged().
        // The adapter is created on the next line, so it exists before the response can arrive.
        getRegionList("0");
        adapter=new SelectAddressAdapter(context,regionList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // tagNum is incremented first and then selects the level being handled, so the
                // first tap on a fresh popup is a province.
                tagNum++;
                if (tagNum==1){
                    shengText.setText(regionList.get(position).getNAME());
                    region=region+regionList.get(position).getNAME();
                    shengText.setVisibility(View.VISIBLE);
                    // regionList is cleared right away and refilled when the response arrives, so
                    // the list stays empty until then. A new adapter is built over the same list
                    // object.
                    getRegionList(regionList.get(position).getID());
                    adapter=new SelectAddressAdapter(context,regionList);
                    listView.setAdapter(adapter);
                }else if (tagNum==2){
                    shiText.setText(regionList.get(position).getNAME());
                    region=region+regionList.get(position).getNAME();
                    shiText.setVisibility(View.VISIBLE);
                    getRegionList(regionList.get(position).getID());
                    adapter=new SelectAddressAdapter(context,regionList);
                    listView.setAdapter(adapter);
                }else if (tagNum==3){
                    // Only the district's ID is kept. The province and city choices survive only
                    // as names inside region.
                    orgid=regionList.get(position).getID();
                    xuanzeLayout.setVisibility(View.GONE);
                    quText.setText(regionList.get(position).getNAME());
                    region=region+regionList.get(position).getNAME();
                    quText.setVisibility(View.VISIBLE);
                    // Dismissing runs the OnDismissListener, which copies region into regionText
                    // while tagNum is still 3 and then resets tagNum and region.
                    selectAddressPopupWindow.dismiss();
                    tagNum=0;
                }
            }
        });
        // Full width and half of the screen height measured in initConfig.
        selectAddressPopupWindow=new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,height/2);
        // Focusable and outside-touchable together let a tap outside the popup dismiss it.
        selectAddressPopupWindow.setFocusable(true);
        selectAddressPopupWindow.setTouchable(true);
        selectAddressPopupWindow.setOutsideTouchable(true);
        // A background drawable is set here; PopupWindow needs one on older Android versions
        // before outside touches will dismiss it.
        selectAddressPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        selectAddressPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        selectAddressPopupWindow.update();
        selectAddressPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);//0.0-1.0
                //选到区县才显示，否则保留原来的地区
                if (tagNum==3){
                    regionText.setText(region);
                }
                region="";
                //关闭后从省份重新选择
                tagNum=0;
            }
        });
    }
    //获取地区列表
    private void getRegionList(final String pid){
        regionPid=pid;
        // The list is cleared at once, even if the request then fails. A failed request leaves the
        // list empty, because onFailure does nothing.
        regionList.clear();
        RequestParams params=new RequestParams();
        params.put("pid",pid);
        AsyncHttpClient client=new AsyncHttpClient();
        client.post(context, MethodConst.URL + MethodConst.SYSORG_SON_LIST,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("省份",new String(responseBody));
                //只用最后一次请求的结果
                if (!pid.equals(regionPid)){
                    return;
                }
                try {
                    JSONObject jsonObject=new JSONObject(new String(responseBody));
                    if (jsonObject.getString("err").equals("1")){
                        JSONArray jsonArray=jsonObject.getJSONArray("result");
                        for (int i=0;i<jsonArray.length();i++){
                            regionData=new RegionData();
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            // Keys that are missing or null are skipped, leaving that RegionData
                            // field at its default.
                            if (!jsonObject1.isNull("ID")){
                                regionData.setID(jsonObject1.getString("ID"));
                            }
                            if (!jsonObject1.isNull("PID")){
                                regionData.setPID(jsonObject1.getString("PID"));
                            }
                            if (!jsonObject1.isNull("NAME")){
                                regionData.setNAME(jsonObject1.getString("NAME"));
                            }
                            if (!jsonObject1.isNull("CODE")){
                                regionData.setCODE(jsonObject1.getString("CODE"));
                            }
                            regionList.add(regionData);
                        }
                        // This refreshes whichever adapter was assigned last, and it wraps this
                        // same regionList.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 设置窗口背景透明度
     */

    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to this activity's whole window, not to a single view. The popup
        // window is separate, so it is not dimmed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    //检查是否完善信息
    private Boolean isFinish(){
        Boolean isFinish=true;
        if (nameEdit.getText().length()==0){
            isFinish=false;
            Toast.makeText(context,"请输入真实姓名",Toast.LENGTH_SHORT).show();
        }else if (birthdayText.getText().length()==0){
            isFinish=false;
            Toast.makeText(context,"请选择生日",Toast.LENGTH_SHORT).show();
        }
        else if (phoneNum.getText().length()==0){
            isFinish=false;
            Toast.makeText(context,"请输入手机号码",Toast.LENGTH_SHORT).show();
        }
        else if (idCardNum.getText().length()==0){
            isFinish=false;
            Toast.makeText(context,"请输入身份证号码",Toast.LENGTH_SHORT).show();
        }
        else if (regionText.getText().length()==0){
            isFinish=false;
            Toast.makeText(context,"请选择地区",Toast.LENGTH_SHORT).show();
        }
        else if (detailsAddress.getText().length()==0){
            isFinish=false;
            Toast.makeText(context,"请输入详细地址",Toast.LENGTH_SHORT).show();
        }
        return isFinish;
    }
    //启动激活码
    private void initActive(){
        RequestParams params=new RequestParams();
        params.put("id",sp.getString("id",""));
        AsyncHttpClient client=new AsyncHttpClient();
        client.post(context, MethodConst.URL + MethodConst.INIT_ACTIVE,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("生成激活码",new String(responseBody));
                try {
                    JSONObject jsonObject=new JSONObject(new String(responseBody));
                    if (jsonObject.getString("err").equals("1")){
                        // This flag is saved only after the server confirms activation. A failed
                        // or unparsable response leaves it unchanged and keeps this screen open.
                        editor.putString("activation_status","1");
                        editor.apply();
                        Intent intent =new Intent();
                        intent.setClass(context,AuditingActivity.class);
                        startActivity(intent);
                        // Finishes this screen so that going back from the auditing screen does
                        // not return to the form.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
