/*
 * Shows three counts for the account whose id is stored under "id" in the "userInfo" preferences,
 * each fetched by its own POST request and written into its own TextView. The layout is inflated
 * once and reused, so every onCreateView and every hide/show change starts all three requests
 * again. Requests run asynchronously; a response changes the UI only when its JSON has err equal
 * to "1" and the count key is not null. Failed requests leave the views as they were.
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCountFragment extends Fragment{
    /**
     * The three TextViews are filled only by the response callbacks, so each keeps its layout text
     * until a valid response arrives.
     */
    private TextView orderCount;//订单量
    private TextView collectCount;//被收藏量
    private TextView dealUserCount;//成交用户量

    private View rootView;
    private Context context;//全局Context
    private SharedPreferences sp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept in a field, so later onCreateView calls return the same view and
        // the counts already shown stay on it.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_all_count, null);
        }

        // A reused view may still be attached to its previous container; a View can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null) {
            parent.removeView(rootView);
        }

        initialize(rootView);

        return rootView;
    }

    /**
     * Order matters: views and preferences must be set before initConfig starts the requests whose
     * callbacks use them.
     */
    private void initialize(View view) {
        findViews(view);
        initField();
        initConfig();
        initViews();
    }

    private void findViews(View view){
        orderCount = (TextView) view.findViewById(R.id.fragment_order_count);
        collectCount = (TextView) view.findViewById(R.id.fragment_collect_count);
        dealUserCount = (TextView) view.findViewById(R.id.fragment_deal_user_count);
    }

    private void initField(){
        // getActivity is non-null here because onCreateView runs only while the fragment is
        // attached.
        context = getActivity();
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /**
     * The three requests are independent; each writes its own TextView, so their responses may
     * arrive in any order.
     */
    private void initConfig(){
        getOrderCount();
        getFavoriteCount();
        getCustomerCount();
    }

    private void initViews(){

    }

    /*
    订单量
     */
    private void getOrderCount(){
        // With no stored id the default "" has length 0, so no request is sent and the view keeps
        // its current text.
        if(sp.getString("id","") != null && sp.getString("id","").length() != 0){
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", sp.getString("id",""));
            requestParams.put("type", "3");
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            // The handler is created on the main thread, so the library delivers onSuccess on that
            // thread and setText can be called directly.
            asyncHttpClient.post(context, MethodConst.URL + MethodConst.ORDER_COUNT, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.e("订单数量", new String(bytes));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        // Any err value other than "1" leaves the count unchanged; a missing err
                        // key throws JSONException, which the catch below handles.
                        if(jsonObject.getString("err").equals("1")){
                            JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                            // isNull is true for both a missing key and a JSON null, so either
                            // case keeps the previous text.
                            if(!jsonObjectResult.isNull("ORDERCOUNT")){
                                orderCount.setText(jsonObjectResult.getString("ORDERCOUNT"));
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed bodies are only printed; the UI is not touched.
                        e.printStackTrace();
                    }
                }

                // On failure nothing is shown, so the last successful count stays visible.
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }
    }

    /*
    被收藏
     */
    private void getFavoriteCount(){
        if(sp.getString("id","") != null && sp.getString("id","").length() != 0){
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", sp.getString("id",""));
            requestParams.put("type", "3");
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post(context, MethodConst.URL + MethodConst.FAVORITED, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.e("被收藏", new String(bytes));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        if(jsonObject.getString("err").equals("1")){
                            JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                            if(!jsonObjectResult.isNull("FAVORITECOUNT")){
                                collectCount.setText(jsonObjectResult.getString("FAVORITECOUNT"));
                            }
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

    /*
    成交用户
     */
    private void getCustomerCount(){
        if(sp.getString("id","") != null && sp.getString("id","").length() != 0){
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", sp.getString("id",""));
            requestParams.put("type", "3");
            // Only this request adds the status filter; the other two send just id and type.
            requestParams.put("status", "5");
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post(context, MethodConst.URL + MethodConst.CUSTOMER_COUNT, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.e("完成用户", new String(bytes));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        if(jsonObject.getString("err").equals("1")){
                            JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                            if(!jsonObjectResult.isNull("CUSTOMERCOUNT")){
                                dealUserCount.setText(jsonObjectResult.getString("CUSTOMERCOUNT"));
                            }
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

    /**
     * Runs for both hiding and showing, so all three requests are sent again whichever way hidden
     * points.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        getOrderCount();
        getFavoriteCount();
        getCustomerCount();
    }

}
