/*
 * Lists orders fetched for the stored user id with status "5" and shows a placeholder layout when
 * there are none. getOrderData posts the id as "artisan" and turns each element of the response's
 * "result" array into an OrderListData. It refills one list held by FinishOrderListViewAdapter,
 * then refreshes the adapter and toggles the empty layout. The layout is inflated once and reused,
 * and every onCreateView and hide/show change fetches again. A network failure shows a toast and
 * keeps the earlier list.
 */
package com.privaza.craftsman.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;
import com.privaza.craftsman.adapter.FinishOrderListViewAdapter;
import com.privaza.craftsman.bean.OrderListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishFragment extends Fragment{
    private ListView listView;
    private LinearLayout noOrderLayout;//没有订单布局
    /**
     * The list is passed to the adapter once and then refilled in place by getOrderData, so the
     * adapter only needs notifyDataSetChanged to show new data.
     */
    private List<OrderListData> orderList;
    /**
     * Reassigned to a fresh object for each array element, so every entry added to orderList is a
     * distinct instance.
     */
    private OrderListData orderListData;
    private FinishOrderListViewAdapter adapter;

    private View rootView;
    private Context context;//全局Context
    private SharedPreferences sp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept in a field, so later onCreateView calls reuse the same view and
        // its list.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_finish, null);
        }

        // The reused view may still belong to its old container; it must be detached before the
        // fragment returns it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null) {
            parent.removeView(rootView);
        }

        initialize(rootView);

        return rootView;
    }

    private void initialize(View view) {
        findViews(view);
        initField();
        initConfig();
        initViews();
    }

    private void findViews(View view){
        listView = (ListView) view.findViewById(R.id.fragment_finish_list_view);
        noOrderLayout = (LinearLayout) view.findViewById(R.id.fragment_finish_no_order_layout);
    }

    private void initField(){
        context = getActivity();
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        orderList = new ArrayList<>();
        // This only starts the request. Its callback is posted to the main thread and runs after
        // this method returns, by which time adapter has been assigned below.
        getOrderData();
        adapter = new FinishOrderListViewAdapter(context, orderList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initConfig(){

    }

    private void initViews(){

    }

    //获取订单数据
    private void getOrderData(){
        RequestParams requestParams = new RequestParams();
        requestParams.put("artisan", sp.getString("id",""));
        requestParams.put("status", "5");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(context, MethodConst.URL + MethodConst.ORDER_LIST, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Clearing first makes each response replace the list; repeated fetches from
                // onHiddenChanged would otherwise add duplicates.
                orderList.clear();
                Log.e("OrderData", new String(bytes));
                try {
                    JSONObject result = new JSONObject(new String(bytes));
                    // If "result" is missing or not an array, JSONException jumps to the catch
                    // with the list already cleared, so the empty layout is shown.
                    JSONArray jsonArray = result.getJSONArray("result");
                    for(int j = 0; j < jsonArray.length(); j++){
                        orderListData = new OrderListData();
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        // Each field is optional; a missing or null key skips its setter, so that
                        // property keeps the value a new OrderListData starts with.
                        if(!jsonObject.isNull("ID")){
                            orderListData.setID(jsonObject.getString("ID"));
                        }
                        if(!jsonObject.isNull("USER_ID")){
                            orderListData.setUSER_ID(jsonObject.getString("USER_ID"));
                        }
                        if(!jsonObject.isNull("SHOP_ID")){
                            orderListData.setSHOP_ID(jsonObject.getString("SHOP_ID"));
                        }
                        if(!jsonObject.isNull("ARTISAN")){
                            orderListData.setARTISAN(jsonObject.getString("ARTISAN"));
                        }
                        if(!jsonObject.isNull("PRODUCT_ID")){
                            orderListData.setPRODUCT_ID(jsonObject.getString("PRODUCT_ID"));
                        }
                        if(!jsonObject.isNull("TIME")){
                            orderListData.setTIME(jsonObject.getString("TIME"));
                        }
                        if(!jsonObject.isNull("ADDR")){
                            orderListData.setADDR(jsonObject.getString("ADDR"));
                        }
                        if(!jsonObject.isNull("STATUS")){
                            orderListData.setSTATUS(jsonObject.getString("STATUS"));
                        }
                        if(!jsonObject.isNull("CREATEDT")){
                            orderListData.setCREATEDT(jsonObject.getString("CREATEDT"));
                        }
                        if(!jsonObject.isNull("BOOKSTARTDT")){
                            orderListData.setBOOKSTARTDT(jsonObject.getString("BOOKSTARTDT"));
                        }
                        if(!jsonObject.isNull("BOOKENDDT")){
                            orderListData.setBOOKENDDT(jsonObject.getString("BOOKENDDT"));
                        }
                        if(!jsonObject.isNull("NEXTODT")){
                            orderListData.setNEXTODT(jsonObject.getString("NEXTODT"));
                        }
                        if(!jsonObject.isNull("SERVE_TYPE")){
                            orderListData.setSERVE_TYPE(jsonObject.getString("SERVE_TYPE"));
                        }
                        if(!jsonObject.isNull("USER_NAME")){
                            orderListData.setUSER_NAME(jsonObject.getString("USER_NAME"));
                        }
                        if(!jsonObject.isNull("SHOP_NAME")){
                            orderListData.setSHOP_NAME(jsonObject.getString("SHOP_NAME"));
                        }
                        if(!jsonObject.isNull("ARTISANNAME")){
                            orderListData.setARTISANNAME(jsonObject.getString("ARTISANNAME"));
                        }
                        if(!jsonObject.isNull("SERVE_TYPE_NAME")){
                            orderListData.setSERVE_TYPE_NAME(jsonObject.getString("SERVE_TYPE_NAME"));
                        }
                        if(!jsonObject.isNull("PRODUCT_NAME")){
                            orderListData.setPRODUCT_NAME(jsonObject.getString("PRODUCT_NAME"));
                        }
                        if(!jsonObject.isNull("PRODUCT_LOGO")){
                            orderListData.setPRODUCT_LOGO(jsonObject.getString("PRODUCT_LOGO"));
                        }
                        // If a later element fails to parse, the elements added before it stay in
                        // the list.
                        orderList.add(orderListData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch so the refresh and the empty-state check run even when
                // parsing failed. For example, "result": [] gives size 0, which makes
                // noOrderLayout visible.
                adapter.notifyDataSetChanged();
                //判断是否有订单
                if(orderList.size() == 0 ){
                    noOrderLayout.setVisibility(View.VISIBLE);
                }else {
                    noOrderLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure orderList and the empty layout are left untouched, so the previously
                // shown orders stay visible.
                Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called when the fragment is hidden and when it is shown, so the list is fetched again in
     * both cases.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        getOrderData();
    }

}
