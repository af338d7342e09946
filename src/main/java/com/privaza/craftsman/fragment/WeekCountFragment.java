/*
 * Fills three counters for the artisan whose "id" is saved in the "userInfo" preferences: orders,
 * times favorited, and customers. Each counter has its own asynchronous POST with type "2". When a
 * reply's "err" field is "1", the number under the counter's key in the "result" object is written
 * into the matching TextView. initConfig sends the three requests after the views and preferences
 * are ready, and they are sent again whenever the hidden state changes. With no saved id, no
 * request is made and the views keep the text from the layout.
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

public class WeekCountFragment extends Fragment {

	private Context context;
	/**
	 * Cached so the layout is inflated only once; onCreateView reuses it on later calls.
	 */
	private View rootView;
	private TextView orderCount, collectCount, dealUserCount;
	private SharedPreferences sp;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_all_count, null);
		}
		// Detaches a reused rootView from any earlier parent before it is returned to a new
		// container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initialize(rootView);
		return rootView;
	}

	/**
	 * findViews and initField must run before initConfig: the requests read sp, and their
	 * callbacks write to the TextViews.
	 */
	private void initialize(View rootView) {
		findViews(rootView);
		initField();
		initConfig();
		initViews();
	}

	private void findViews(View rootView) {
		orderCount = (TextView) rootView
				.findViewById(R.id.fragment_order_count);
		collectCount = (TextView) rootView
				.findViewById(R.id.fragment_collect_count);
		dealUserCount = (TextView) rootView
				.findViewById(R.id.fragment_deal_user_count);
	}

	private void initField() {
		context = getActivity();
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	private void initConfig() {
		getOrderCount();
		getFavoriteCount();
		getCustomerCount();
	}

	private void initViews() {

	}

	private void getOrderCount() {
		// A missing or empty id makes this an empty branch, so no request is sent and the counter
		// is left as it is.
		if (sp.getString("id", "") == null
				|| sp.getString("id", "").length() == 0) {
		} else {
			RequestParams params = new RequestParams();
			params.put("id", sp.getString("id", ""));
			params.put("type", "2");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(context, MethodConst.URL + MethodConst.ORDER_COUNT, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.e("订单数量", new String(responseBody));
							try {
								JSONObject result = new JSONObject(new String(
										responseBody));
								// Only an "err" value of "1" updates the view; any other value, or
								// a missing key, leaves the previous text.
								if (result.getString("err").equals("1")) {
									JSONObject json = result
											.getJSONObject("result");
									if (!json.isNull("ORDERCOUNT")) {
										orderCount.setText(json
												.getString("ORDERCOUNT"));
									}
								}
							} catch (JSONException e) {
								// A parse error leaves the counter text unchanged.
								e.printStackTrace();
							}
						}

						// Network failures are ignored, so the counter keeps whatever it showed
						// before.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}
	}

	private void getFavoriteCount() {
		// Same id guard as getOrderCount; both send the same parameters to different endpoints.
		if (sp.getString("id", "") == null
				|| sp.getString("id", "").length() == 0) {
		} else {
			RequestParams params = new RequestParams();
			params.put("id", sp.getString("id", ""));
			params.put("type", "2");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(context, MethodConst.URL + MethodConst.FAVORITED, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.e("被收藏", new String(responseBody));
							try {
								JSONObject result = new JSONObject(new String(
										responseBody));
								// Reads "FAVORITECOUNT" from the result object under the same
								// "err" rule as the order count.
								if (result.getString("err").equals("1")) {
									JSONObject json = result
											.getJSONObject("result");
									if (!json.isNull("FAVORITECOUNT")) {
										collectCount.setText(json
												.getString("FAVORITECOUNT"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}
	}
	
	private void getCustomerCount() {
		// Same id guard; this request also sends status "5".
		if (sp.getString("id", "") == null
				|| sp.getString("id", "").length() == 0) {
		} else {
			RequestParams params = new RequestParams();
			params.put("id", sp.getString("id", ""));
			params.put("type", "2");
			// The extra status parameter is the only one in this file beyond id and type.
			params.put("status", "5");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(context, MethodConst.URL + MethodConst.CUSTOMER_COUNT, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.e("完成用户", new String(responseBody));
							try {
								JSONObject result = new JSONObject(new String(
										responseBody));
								if (result.getString("err").equals("1")) {
									JSONObject json = result
											.getJSONObject("result");
									if (!json.isNull("CUSTOMERCOUNT")) {
										dealUserCount.setText(json
												.getString("CUSTOMERCOUNT"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The three requests run whether the fragment is being hidden or shown, and their replies
		// can arrive in any order.
		getOrderCount();
		getFavoriteCount();
		getCustomerCount();
	}

}
