/*
 * Shows the orders with status "1" for the artisan whose "id" is saved in the "userInfo"
 * preferences, fetched from the server. onCreateView inflates the layout once and reuses it.
 * initialize then binds the views, creates the shared orderList and its adapter, and starts the
 * request. The asynchronous success handler rebuilds orderList in place from the JSON "result"
 * array, notifies the adapter, and switches an empty-state layout on or off. Every change of the
 * fragment's hidden state sends the request again.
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
import com.privaza.craftsman.adapter.OrderListViewAdapter;
import com.privaza.craftsman.bean.OrderListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitFragment extends Fragment {

	/**
	 * Set from getActivity in initField and used for preferences, the HTTP call and the toast.
	 */
	private Context context;
	/**
	 * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
	 */
	private View rootView;
	private ListView listView;
	/**
	 * The same list instance is given to the adapter, so the response handler must change it in
	 * place rather than replace it for notifyDataSetChanged to show the new rows.
	 */
	private List<OrderListData> orderList;
	/**
	 * Holds the row being filled; it is overwritten with a new object for each array element.
	 */
	private OrderListData orderListData;
	private OrderListViewAdapter adapter;
	private SharedPreferences sp;
	private LinearLayout noOrderLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_wait_service, null);
		}
		// A reused rootView can still be attached to the container of an earlier view; detaching
		// it first avoids adding a view that already has a parent, which Android rejects.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every onCreateView, so the list, adapter and request are set up again each time
		// the view is created.
		initialize(rootView);
		return rootView;
	}

	/**
	 * findViews must come first because initField sets the adapter on listView.
	 */
	private void initialize(View rootView) {
		findViews(rootView);
		initField();
		initConfig();
		initViews();
	}

	private void findViews(View rootView) {
		listView = (ListView) rootView
				.findViewById(R.id.fragment_wait_service_list_view);
		noOrderLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_wait_service_no_order_layout);
		
	}

	private void initField() {
		context = getActivity();
		// Must be set before getOrderData, which reads "id" from it.
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		orderList = new ArrayList<OrderListData>();
		// The callback is delivered later on the calling thread, so the adapter created on the
		// next line exists by the time onSuccess uses it.
		getOrderData();
		adapter = new OrderListViewAdapter(context, orderList);
		listView.setAdapter(adapter);
	}

	private void initConfig() {

	}

	private void initViews() {

	}

	private void getOrderData() {
		RequestParams params = new RequestParams();
		// Sends an empty artisan value when no id has been saved.
		params.put("artisan", sp.getString("id", ""));
		params.put("status", "1");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(context, MethodConst.URL + MethodConst.ORDER_LIST, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Clearing first makes a repeated fetch replace the rows instead of
						// appending duplicates.
						orderList.clear();
						Log.e("OrderData", new String(responseBody));
						try {
							// If parsing fails partway, the rows added before the failing element
							// stay in the list.
							JSONObject result = new JSONObject(new String(responseBody));
							JSONArray array = result.getJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								orderListData = new OrderListData();
								JSONObject object = array.getJSONObject(i);
								// Each field is copied only when the key is present and not JSON
								// null; otherwise its setter is not called.
								if (!object.isNull("ID")) {
									orderListData.setID(object
											.getString("ID"));
								}
								if (!object.isNull("USER_ID")) {
									orderListData.setUSER_ID(object
											.getString("USER_ID"));
								}
								if (!object.isNull("SHOP_ID")) {
									orderListData.setSHOP_ID(object
											.getString("SHOP_ID"));
								}
								if (!object.isNull("ARTISAN")) {
									orderListData.setARTISAN(object
											.getString("ARTISAN"));
								}
								if (!object.isNull("PRODUCT_ID")) {
									orderListData.setPRODUCT_ID(object
											.getString("PRODUCT_ID"));
								}
								if (!object.isNull("TIME")) {
									orderListData.setTIME(object
											.getString("TIME"));
								}
								if (!object.isNull("ADDR")) {
									orderListData.setADDR(object
											.getString("ADDR"));
								}
								if (!object.isNull("STATUS")) {
									orderListData.setSTATUS(object
											.getString("STATUS"));
								}
								if (!object.isNull("CREATEDT")) {
									orderListData.setCREATEDT(object
											.getString("CREATEDT"));
								}
								if (!object.isNull("BOOKSTARTDT")) {
									orderListData.setBOOKSTARTDT(object
											.getString("BOOKSTARTDT"));
								}
								if (!object.isNull("BOOKENDDT")) {
									orderListData.setBOOKENDDT(object
											.getString("BOOKENDDT"));
								}
								if (!object.isNull("NEXTODT")) {
									orderListData.setNEXTODT(object
											.getString("NEXTODT"));
								}
								if (!object.isNull("SERVE_TYPE")) {
									orderListData.setSERVE_TYPE(object
											.getString("SERVE_TYPE"));
								}
								if (!object.isNull("USER_NAME")) {
									orderListData.setUSER_NAME(object
											.getString("USER_NAME"));
								}
								if (!object.isNull("SHOP_NAME")) {
									orderListData.setSHOP_NAME(object
											.getString("SHOP_NAME"));
								}
								if (!object.isNull("ARTISANNAME")) {
									orderListData.setARTISANNAME(object
											.getString("ARTISANNAME"));
								}
								if (!object.isNull("SERVE_TYPE_NAME")) {
									orderListData
											.setSERVE_TYPE_NAME(object
													.getString("SERVE_TYPE_NAME"));
								}
								if (!object.isNull("PRODUCT_NAME")) {
									orderListData.setPRODUCT_NAME(object
											.getString("PRODUCT_NAME"));
								}
								if (!object.isNull("USER_MOBILE")) {
									orderListData.setUSER_MOBILE(object
											.getString("USER_MOBILE"));
								}
								orderList.add(orderListData);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after a parse error; for example an empty "result" array
						// leaves size 0 and shows noOrderLayout.
						adapter.notifyDataSetChanged();
						if (orderList.size() == 0) {
							noOrderLayout.setVisibility(View.VISIBLE);
						} else {
							noOrderLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// On failure the list and the empty-state layout keep their previous
						// state.
						Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs whether the fragment is being hidden or shown.
		getOrderData();
	}

}
