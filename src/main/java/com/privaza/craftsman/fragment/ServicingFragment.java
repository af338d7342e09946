/*
 * Shows the craftsman's open order and lets them start and then end the service on it. Each time
 * the view is created or the fragment's hidden state changes, getNoFinishOrderData posts the saved
 * user id with status "3" to the order-list endpoint. From the reply it fills the customer fields,
 * orderId and isService. The start and end buttons each open a confirm dialog, and on confirm they
 * post orderId to the serve or end endpoint. When that reply's err is "1", they save a timestamp
 * in the userInfo preferences, restyle the panel and flip isService. Because isService gates which
 * button reacts, start must succeed before end does anything.
 */
package com.privaza.craftsman.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务中
 */

public class ServicingFragment extends Fragment
{
    /**
     * Kept across onCreateView calls of the same instance, so the layout is inflated once and then
     * reused.
     */
    private View               rootView;//缓存Fragment view
    /**
     * Set from getActivity in initField; every dialog, toast, preference lookup and HTTP post here
     * goes through it.
     */
    private Context            context;
    /**
     * The "userInfo" preferences: they supply the user id for the order query and, through editor,
     * store start_time and end_time.
     */
    private SharedPreferences  sp;
    private SharedPreferences.Editor editor;

    private LinearLayout flowLayout;
    private LinearLayout servicingLayout;
    private TextView goingTime, startServiceTime, endServiceTime, servicingText;
    private Button     startServiceButton, endServiceButton;

    private TextView goodsName;
    private TextView customerName;
    private TextView customerPhone;
    private TextView serviceTime;
    private TextView serviceAddress;

    /**
     * True while the order is in service. It is set from the server status (4 gives true, 3 gives
     * false) and by successful start and end replies. Start clicks are ignored while it is true,
     * and end clicks are ignored while it is false.
     */
    private Boolean          isService = false;
    /**
     * Order id sent with the start and end requests; it stays empty until the order list returns
     * an entry with a non-null ID.
     */
    private String           orderId = "";
    /**
     * Both dialog fields are replaced each time a confirm dialog opens, and the inner handlers
     * dismiss whatever dialog holds, which is the most recently created one.
     */
    private AlertDialog.Builder builder;
    private AlertDialog         dialog;

    /**
     * Formats with a 24-hour hour field, so a time of 2:05:07 pm prints as 14:05:07.
     */
    private SimpleDateFormat sDateFormat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate only on the first call; later calls hand back the cached view.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_servicing, null);
        }
        // A reused view can still be attached to the container it was last added to; a child that
        // already has a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, so views are looked up again, listeners are rebound and the
        // open order is fetched again each time.
        initialize(rootView);
        return rootView;
    }

    private void initialize(View v)
    {
        // Order matters: the view fields must exist before the request reply writes to them, and
        // initField must set context and sp before initConfig reads them.
        findViews(v);
        initField();
        initConfig();
        initViews();
    }

    private void findViews(View v)
    {
        flowLayout = (LinearLayout) v.findViewById(R.id.fragment_servicing_service_flow);

        servicingLayout = (LinearLayout) v.findViewById(R.id.fragment_servicing_servicing);

        goingTime = (TextView) v.findViewById(R.id.fragment_servicing_going_time);
        startServiceTime = (TextView) v.findViewById(R.id.fragment_servicing_start_service_time);
        endServiceTime = (TextView) v.findViewById(R.id.fragment_servicing_end_service_time);
        servicingText = (TextView) v.findViewById(R.id.fragment_servicing_servicing_text);
        startServiceButton = (Button) v.findViewById(R.id.fragment_servicing_start_service_button);
        endServiceButton = (Button) v.findViewById(R.id.fragment_servicing_end_service_button);

        goodsName = (TextView) v.findViewById(R.id.fragment_service_goods_name);
        customerName = (TextView) v.findViewById(R.id.fragment_service_customer_name);
        customerPhone = (TextView) v.findViewById(R.id.fragment_service_customer_phone);
        serviceTime = (TextView) v.findViewById(R.id.fragment_service_time);
        serviceAddress = (TextView) v.findViewById(R.id.fragment_service_address);
    }

    private void initField()
    {
        context = getActivity();
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private void initConfig()
    {
        // Fires the asynchronous order query; the panel shows its layout defaults until the reply
        // arrives.
        getNoFinishOrderData();
    }

    private void initViews()
    {
        startServiceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Start applies only while not in service; a second start after success does
                // nothing.
                if (!isService)
                {
                    //弹出开始服务确认窗体
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent because the dialog becomes its container via
                    // setView.
                    View dialogView = inflater.inflate(R.layout.start_service_layout, null);


                    //按钮
                    Button cancelButton = (Button) dialogView.findViewById(R.id.start_service_layout_cancel);
                    Button okButton     = (Button) dialogView.findViewById(R.id.start_service_layout_ok);

                    // A new dialog is built on every click and replaces the field that the cancel
                    // and confirm handlers dismiss.
                    builder = new AlertDialog.Builder(context);
                    builder.setView(dialogView);
                    dialog = builder.create();
                    dialog.show();

                    cancelButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //弹窗消失
                            dialog.dismiss();
                        }
                    });


                    okButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Sends orderId as it stands at click time, which is an empty string
                            // if no order has loaded.
                            RequestParams params = new RequestParams();
                            params.put("id", orderId);

                            AsyncHttpClient client = new AsyncHttpClient();
                            client.post(context, MethodConst.URL + MethodConst.ORDER_SERVE,
                                    params, new AsyncHttpResponseHandler()
                                    {
                                        @Override
                                        public void onSuccess(int i, Header[] headers, byte[] bytes)
                                        {
                                            Log.e("开始服务", new String(bytes));
                                            try
                                            {
                                                JSONObject object = new JSONObject(new String(bytes));
                                                // Only err "1" counts as success. Any other value
                                                // leaves the dialog open and nothing changed, and a
                                                // missing err key throws JSONException, which is
                                                // caught below.
                                                if (object.getString("err").equals("1"))
                                                {
                                                    // The start time comes from the device clock at
                                                    // reply time, not from the server.
                                                    String date = sDateFormat.format(new Date());
                                                    editor.putString("start_time", date);
                                                    editor.apply();

                                                    endServiceButton.setBackgroundResource(R.drawable.service_button_violet);
                                                    servicingLayout.setBackgroundResource(R.mipmap.ic_service_background);
                                                    servicingText.setTextColor(Color.parseColor("#ffffff"));
                                                    // Reads back the value just stored; apply updates
                                                    // the in-memory preferences at once, so this returns
                                                    // the new date.
                                                    startServiceTime.setText(sp.getString("start_time", ""));
                                                    // Flipping this enables the end button's handler.
                                                    isService = true;
                                                    dialog.dismiss();
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                // A malformed reply is only logged; the dialog stays
                                                // open and isService is unchanged.
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                                        {
                                            // On network failure the dialog stays open and state
                                            // is untouched, so the user can confirm again.
                                            Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
                }
            }
        });

        endServiceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // End applies only after a start has succeeded or the server reported status 4.
                if (isService)
                {
                    //弹出结束服务确认窗体
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.end_service_layout, null);


                    //按钮
                    Button cancelButton = (Button) dialogView.findViewById(R.id.end_service_layout_cancel);
                    Button okButton     = (Button) dialogView.findViewById(R.id.end_service_layout_ok);

                    builder = new AlertDialog.Builder(context);
                    builder.setView(dialogView);
                    dialog = builder.create();
                    dialog.show();

                    cancelButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //弹窗消失
                            dialog.dismiss();
                        }
                    });


                    okButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            RequestParams params = new RequestParams();
                            // The same orderId is used for ending as for starting.
                            params.put("id", orderId);

                            AsyncHttpClient client = new AsyncHttpClient();
                            client.post(context, MethodConst.URL + MethodConst.ORDER_END,
                                    params, new AsyncHttpResponseHandler()
                                    {
                                        @Override
                                        public void onSuccess(int i, Header[] headers, byte[] bytes)
                                        {
                                            Log.e("结束服务", new String(bytes));
                                            try
                                            {
                                                JSONObject object = new JSONObject(new String(bytes));
                                                // Same success rule as for start: only err "1" moves
                                                // the state on.
                                                if (object.getString("err").equals("1"))
                                                {
                                                    String date = sDateFormat.format(new Date());
                                                    editor.putString("end_time", date);
                                                    editor.apply();

                                                    servicingLayout.setBackgroundResource(R.mipmap.ic_unservice_background);
                                                    endServiceButton.setBackgroundResource(R.drawable.service_button_gray);
                                                    servicingText.setTextColor(Color.parseColor("#827ec8"));
                                                    // Falls back to the local date string if the stored
                                                    // value were absent, though it was just written.
                                                    endServiceTime.setText(sp.getString("end_time", date));

                                                    // Hides the whole order panel once the service ends,
                                                    // as the list query does when no order is open.
                                                    flowLayout.setVisibility(View.GONE);
                                                    // Back to not in service, so the start button's
                                                    // handler is active again.
                                                    isService = false;
                                                    dialog.dismiss();
                                                }
                                            }
                                            catch (JSONException e)
                                            {
                                                // Parse failures are logged only, and the panel
                                                // stays in the in-service style.
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                                        {
                                            Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
                }
            }
        });
    }

    /**
     * Called both when the fragment is hidden and when it is shown, since hidden is not checked;
     * each call refetches the open order.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        Log.e("tag", "第一次以后进入");
        getNoFinishOrderData();
    }

    /**
     * 获取未完成订单数据
     */
    private void getNoFinishOrderData()
    {
        // artisan is the saved user id, or an empty string if none is stored, and status "3"
        // selects the orders this screen shows.
        RequestParams params = new RequestParams();
        params.put("artisan", sp.getString("id", ""));
        params.put("status", "3");

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(context, MethodConst.URL + MethodConst.ORDER_LIST,
                params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes)
                    {
                        Log.e("noFinishOrderData", new String(bytes));
                        try
                        {
                            JSONObject object = new JSONObject(new String(bytes));
                            // A reply whose err is not "1" hides the order panel entirely.
                            if (object.getString("err").equals("1"))
                            {
                                JSONArray array = object.getJSONArray("result");
                                // An empty result hides the panel, and any entry shows it.
                                if (array.length() == 0)
                                {
                                    flowLayout.setVisibility(View.GONE);
                                }
                                else
                                {
                                    flowLayout.setVisibility(View.VISIBLE);
                                }
                                // Every entry writes into the same single set of views and
                                // orderId, so with several results the last entry's non-null
                                // values are the ones shown. A null field keeps the text left by
                                // an earlier entry or an earlier load.
                                for (int j = 0; j < array.length(); j++)
                                {
                                    JSONObject json = array.getJSONObject(j);

                                    if (!json.isNull("ID"))
                                    {
                                        orderId = json.getString("ID");
                                    }

                                    if (!json.isNull("USER_NAME"))
                                    {
                                        customerName.setText(json.getString("USER_NAME"));
                                    }

                                    if (!json.isNull("STATUS"))
                                    {
                                        // STATUS "3" means not yet started and "4" means in
                                        // service. Any other value leaves isService and the
                                        // styling as they were.
                                        if (json.getString("STATUS").equals("3"))
                                        {
                                            isService = false;
                                            servicingLayout.setBackgroundResource(R.mipmap.ic_unservice_background);
                                            endServiceButton.setBackgroundResource(R.drawable.service_button_gray);
                                            servicingText.setTextColor(Color.parseColor("#827ec8"));
                                        }
                                        else if (json.getString("STATUS").equals("4"))
                                        {
                                            isService = true;
                                            endServiceButton.setBackgroundResource(R.drawable.service_button_violet);
                                            servicingLayout.setBackgroundResource(R.mipmap.ic_service_background);
                                            servicingText.setTextColor(Color.parseColor("#ffffff"));
                                        }
                                    }

                                    if (!json.isNull("USER_MOBILE"))
                                    {
                                        customerPhone.setText(json.getString("USER_MOBILE"));
                                    }

                                    if (!json.isNull("BOOKSTARTDT"))
                                    {
                                        serviceTime.setText(json.getString("BOOKSTARTDT"));
                                    }

                                    if (!json.isNull("CREATEDT"))
                                    {
                                        goingTime.setText(json.getString("CREATEDT"));
                                    }

                                    if (!json.isNull("ADDR"))
                                    {
                                        serviceAddress.setText(json.getString("ADDR"));
                                    }

                                    // The product name is preferred, and the service type name is
                                    // used only when the product name is null.
                                    if (!json.isNull("PRODUCT_NAME"))
                                    {
                                        goodsName.setText(json.getString("PRODUCT_NAME"));
                                    }
                                    else if (!json.isNull("SERVE_TYPE_NAME"))
                                    {
                                        goodsName.setText(json.getString("SERVE_TYPE_NAME"));
                                    }
                                }
                            }
                            else
                            {
                                // Hides the panel when err is not "1".
                                flowLayout.setVisibility(View.GONE);
                            }
                        }
                        catch (JSONException e)
                        {
                            // A parse error leaves whatever the panel already shows.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                    {
                        // A network failure hides the panel instead of keeping possibly stale
                        // order details.
                        flowLayout.setVisibility(View.GONE);
                    }
                });
    }
}
