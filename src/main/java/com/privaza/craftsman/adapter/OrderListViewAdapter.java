/*
 * Binds a list of orders to rows of a ListView and drives two order actions from each row. getView
 * fills a recycled row from the OrderListData at that position, then attaches click listeners. The
 * accept area posts the order id to ORDER_RECEIVE and, on success, marks the order as status "2"
 * and redraws. The dispatch button only works for status "2" orders. It chains three requests: a
 * busy check for the logged-in artisan, then TO_SERVICE, then switching HomeActivity's static
 * fragments and tabs to the servicing view. All listeners share the adapter's single dialog field.
 */
package com.privaza.craftsman.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;
import com.privaza.craftsman.activity.HomeActivity;
import com.privaza.craftsman.bean.OrderListData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are backed directly by the caller's list, so setSTATUS calls made here change the caller's
 * objects as well.
 */
public class OrderListViewAdapter extends BaseAdapter {

	private List<OrderListData> list;
	private Context context;
	private LayoutInflater inflater;
	private AlertDialog.Builder builder;
	/**
	 * Holds only the most recently built dialog. The cancel, ok and timer callbacks all dismiss
	 * whatever this field refers to when they run.
	 */
	private AlertDialog dialog;
	/**
	 * Read only for the artisan's "id", which the dispatch flow sends as the "artisan" parameter.
	 * A missing key sends an empty string.
	 */
	private SharedPreferences sp;


	public OrderListViewAdapter(Context context,List<OrderListData> list) {
		this.context = context;
		this.list = list;
		// The inflater is fetched once here and reused for every row that getView creates.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Items have no own id, so the position doubles as the id. An id changes whenever the list is
	 * reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The findViewById lookups run only when a row is first inflated. Recycled rows reuse the
		// ViewHolder stored in the tag, so every field below must be reset on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_list_view_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.order_list_view_item_image);
			holder.isFinish = (FrameLayout) convertView.findViewById(R.id.order_list_view_item_is_finish);
			holder.setOut = (Button) convertView.findViewById(R.id.order_list_view_item_set_out);
			holder.goodsName = (TextView) convertView.findViewById(R.id.order_list_view_item_goods_name);
			holder.customerName = (TextView) convertView.findViewById(R.id.order_list_view_item_customer_name);
			holder.time = (TextView) convertView.findViewById(R.id.order_list_view_item_time);
			holder.address = (TextView) convertView.findViewById(R.id.order_list_view_item_address);
			holder.isAccept = (LinearLayout) convertView.findViewById(R.id.order_list_view_item_is_accept);
			holder.acceptImage = (ImageView)convertView.findViewById(R.id.order_list_view_item_is_accept_image);
			holder.acceptText = (TextView)convertView.findViewById(R.id.order_list_view_item_is_accept_text);
			holder.phone = (TextView) convertView.findViewById(R.id.order_list_view_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Status "1" gets the violet background with the accept image hidden. Any other status,
		// including "2" after a successful accept, gets the gray background with the image shown.
		if(list.get(position).getSTATUS().equals("1")){
			holder.isAccept.setBackgroundResource(R.drawable.button_violet);
			holder.acceptImage.setVisibility(View.GONE);
		}else{
			holder.isAccept.setBackgroundResource(R.drawable.button_gray);
			holder.acceptImage.setVisibility(View.VISIBLE);
		}
		// The product name wins over the service type name. For example, an order with
		// PRODUCT_NAME null and SERVE_TYPE_NAME "Massage" shows "Massage".
		if(list.get(position).getPRODUCT_NAME() != null){
			holder.goodsName.setText(list.get(position).getPRODUCT_NAME());
		}else if(list.get(position).getSERVE_TYPE_NAME() != null){
			holder.goodsName.setText(list.get(position).getSERVE_TYPE_NAME());
			
		}else{
			// The empty text is needed because a recycled row would otherwise keep the previous
			// order's text. The same applies to the four fields below.
			holder.goodsName.setText("");
		}
		if(list.get(position).getUSER_NAME() != null){
			holder.customerName.setText(list.get(position).getUSER_NAME());
		}else{
			holder.customerName.setText("");
		}
		if(list.get(position).getADDR() != null){
			holder.address.setText(list.get(position).getADDR());
		}else{
			holder.address.setText("");
		}
		if(list.get(position).getBOOKSTARTDT() != null){
			holder.time.setText(list.get(position).getBOOKSTARTDT());
		}else{
			holder.time.setText("");
		}
		if(list.get(position).getUSER_MOBILE() != null){
			holder.phone.setText(list.get(position).getUSER_MOBILE());
		}else{
			holder.phone.setText("");
		}
		// Listeners are replaced on every bind, so each one captures the position of the row's
		// current order, not the one it was first inflated for.
		holder.isAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("id", list.get(position).getID());
				Log.e("tag", list.get(position).getID());
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(context, MethodConst.URL + MethodConst.ORDER_RECEIVE, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
						Log.e("接单", new String(bytes));
						try {
							JSONObject jObject = new JSONObject(new String(bytes));
							// The server reports success as err "1". Any other value leaves the
							// row unchanged, and unparsable JSON is only printed.
							if(jObject.getString("err").equals("1")){
								list.get(position).setSTATUS("2");
								// Redrawing reruns getView, which switches this row to the gray
								// "accepted" look and lets the dispatch button proceed.
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] bytes,
							Throwable throwable) {
						Log.e("接单", statusCode+"失败");
					}
				});
			}
		});
		holder.setOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dispatch is allowed only after accept has set status "2". Otherwise the else
				// branch shows a short notice instead.
				if(list.get(position).getSTATUS().equals("2")){
					LayoutInflater inflater = 
							(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.set_out_layout, null);
					Button cancel = (Button) view.findViewById(R.id.set_out_layout_cancel);
					Button ok = (Button) view.findViewById(R.id.set_out_layout_ok);
					// A new builder and dialog are created on each tap and overwrite the shared
					// fields.
					builder = new AlertDialog.Builder(context);
					builder.setView(view);
					dialog = builder.create();
					dialog.show();
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							RequestParams params = new RequestParams();
							params.put("artisan", sp.getString("id", ""));
							AsyncHttpClient client = new AsyncHttpClient();
							client.post(context, MethodConst.URL + MethodConst.IS_BUSY, params, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] bytes) {
									Log.e("手艺人是否忙碌", new String(bytes));
									try {
										JSONObject jObject = new JSONObject(new String(bytes));
										// Dispatch goes ahead only when the request succeeded and
										// result.ISBUSY is "0". Any other ISBUSY value shows a
										// toast. A non-"1" err does nothing visible.
										if(jObject.getString("err").equals("1")){
											if(jObject.getJSONObject("result").getString("ISBUSY").equals("0")){
												RequestParams params = new RequestParams();
												params.put("id", list.get(position).getID());
												AsyncHttpClient client = new AsyncHttpClient();
												// Runs only after the busy check passed. It moves
												// this order into service using the same "id"
												// parameter as the accept request.
												client.post(context, MethodConst.URL + MethodConst.TO_SERVICE, params, new AsyncHttpResponseHandler() {

													@Override
													public void onSuccess(
															int statusCode, Header[] headers,
															byte[] bytes) {
														try {
															JSONObject jObject = new JSONObject(new String(bytes));
															if(jObject.getString("err").equals("1")){
																// Mirrors a tab switch on HomeActivity's static
																// views: servicing becomes the selected tab (purple
																// text, visible indicator, not clickable), and the
																// other two become gray and clickable.
																HomeActivity.switchContent(HomeActivity.waitFragment, HomeActivity.servicingFragment);
																HomeActivity.waitServiceLayout.setClickable(true);
																HomeActivity.servicingLayout.setClickable(false);
																HomeActivity.finishLayout.setClickable(true);
																HomeActivity.waitServiceText.setTextColor(Color.parseColor("#666666"));
																HomeActivity.servicingText.setTextColor(context.getResources().getColor(R.color.currency_purple));
																HomeActivity.finishText.setTextColor(Color.parseColor("#666666"));
																HomeActivity.waitServiceView.setVisibility(View.GONE);
																HomeActivity.servicingView.setVisibility(View.VISIBLE);
																HomeActivity.finishView.setVisibility(View.GONE);
																// The dialog closes only on a successful switch. On
																// err other than "1" it stays open.
																dialog.dismiss();
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														
													}

													@Override
													public void onFailure(
															int statusCode, Header[] headers,
															byte[] bytes, Throwable throwable) {
														Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
													}
												});
											}else{
												Toast.makeText(context, "有服务中的订单尚未完成", Toast.LENGTH_SHORT).show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] bytes, Throwable throwable) {
									Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}else{
					// For orders not yet accepted, shows a translucent notice that closes itself
					// after 1.5 seconds.
					LayoutInflater inflater = 
							(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.order_no_accept, null);
					builder = new AlertDialog.Builder(context);
					builder.setView(view);
					dialog = builder.create();
					Window window = dialog.getWindow(); 
					WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值 
					// Alpha 0.8 makes the whole dialog window 80% opaque.
					p.alpha = 0.8f; //设置本身透明度
					window.setAttributes(p); //设置生效
					dialog.show();
					// The Handler is created in onClick, so it is bound to the UI thread. This
					// lets the timer thread request the dismiss through a message instead of
					// touching the dialog directly.
					final Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 1:
								dialog.dismiss();
								break;

							default:
								break;
							}
							super.handleMessage(msg);
						}
					};
					// The daemon timer's thread does not keep the process alive. Cancelling it
					// after its single task ends that thread.
					final Timer timer = new Timer(true);
					TimerTask timerTask = new TimerTask() {
						
						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							timer.cancel();
						}
					};
					// Fires once after 1500 ms, sending message what=1, which the handler turns
					// into dismiss().
					timer.schedule(timerTask,1500);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView imageView, acceptImage;//订单的商品或服务的图片
		public FrameLayout isFinish;//服务是否完成显示布局
		public Button setOut;//遣派按钮
		public TextView goodsName, customerName, time, phone, address,acceptText;//商品或服务名称 顾客姓名 服务接受时间  联系电话 地址
		public LinearLayout isAccept;//是否接单
	}
}
