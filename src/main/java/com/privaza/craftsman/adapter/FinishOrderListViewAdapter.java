/*
 * Binds finished-order records into rows showing a product or service name, the customer, the
 * booking start time, the address and a logo loaded with Universal Image Loader from the server
 * base URL. Rows are recycled through a ViewHolder kept as the view's tag. Each row's comment
 * button toggles an inline comment area: the first tap reveals it, the second shows a toast and
 * hides it again, and binding a row always hides it.
 */
package com.privaza.craftsman.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;
import com.privaza.craftsman.bean.OrderListData;

import java.util.List;

public class FinishOrderListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<OrderListData> list;
    private AlertDialog.Builder builder;
    //定义图片加载器
    ImageLoader loader = ImageLoader.getInstance();
    // 定义初始化参数
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_default_pic)
            .showImageOnFail(R.mipmap.ic_default_pic)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public FinishOrderListViewAdapter(Context context, List<OrderListData> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.finish_order_list_view_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.finish_order_list_view_item_image);
            viewHolder.isFinish = (FrameLayout) convertView.findViewById(R.id.finish_order_list_view_item_is_finish);
            viewHolder.comment = (Button) convertView.findViewById(R.id.finish_order_list_view_item_comment);
            viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.finish_order_list_view_item_comment_layout);
            viewHolder.goodsName = (TextView) convertView.findViewById(R.id.finish_order_list_view_item_goods_name);
            viewHolder.customerName = (TextView) convertView.findViewById(R.id.finish_order_list_view_item_customer_name);
            viewHolder.serviceTime = (TextView) convertView.findViewById(R.id.finish_order_list_view_item_time);
            viewHolder.serviceAddress = (TextView) convertView.findViewById(R.id.finish_order_list_view_item_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //赋值
        if (list.get(position).getPRODUCT_NAME() != null) {
            viewHolder.goodsName.setText(list.get(position).getPRODUCT_NAME());
        } else if (list.get(position).getSERVE_TYPE_NAME() != null) {
            viewHolder.goodsName.setText(list.get(position).getSERVE_TYPE_NAME());
        } else {
            viewHolder.goodsName.setText("");
        }
        if (list.get(position).getUSER_NAME() != null) {
            viewHolder.customerName.setText(list.get(position).getUSER_NAME());
        } else {
            viewHolder.customerName.setText("");
        }
        if (list.get(position).getBOOKSTARTDT() != null) {
            viewHolder.serviceTime.setText(list.get(position).getBOOKSTARTDT());
        } else {
            viewHolder.serviceTime.setText("");
        }
        if (list.get(position).getADDR() != null) {
            viewHolder.serviceAddress.setText(list.get(position).getADDR());
        } else {
            viewHolder.serviceAddress.setText("");
        }
        if (list.get(position).getPRODUCT_LOGO() != null) {
            // The logo value is appended to MethodConst.URL to form the image address.
            loader.displayImage(MethodConst.URL + list.get(position).getPRODUCT_LOGO(), viewHolder.imageView, options);
        } else {
            // Passing null still hands the recycled ImageView to the loader instead of leaving it
            // as the previous row set it.
            loader.displayImage(null, viewHolder.imageView, options);
        }

        //设置评论
        viewHolder.commentLayout.setVisibility(View.GONE);
        // A new listener replaces the old one on each bind and captures this row's holder, so it
        // toggles only this row's area.
        viewHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap shows the area; the next tap shows the submit toast and hides it, and
                // that toast is the only effect of submitting here.
                if (viewHolder.commentLayout.getVisibility() == View.GONE) {
                    viewHolder.commentLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, "提交评论", Toast.LENGTH_SHORT).show();
                    viewHolder.commentLayout.setVisibility(View.GONE);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public FrameLayout isFinish;
        public Button comment;
        public LinearLayout commentLayout;
        public TextView goodsName;
        public TextView customerName;
        public TextView serviceTime;
        public TextView serviceAddress;
    }
}
