/*
 * Grid adapter for the pictures of one work. Each stored path is joined to the server base URL and
 * the image folder, then loaded into the row through the shared ImageLoader. Rows reuse recycled
 * views, and each item id is its position.
 */
package com.privaza.craftsman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privaza.craftsman.R;
import com.privaza.craftsman.util.MethodConst;

import java.util.List;

/**
 * 作品详情的图片
 */
public class WorksDetailsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> list;
    ImageLoader loader = ImageLoader.getInstance();

    public WorksDetailsAdapter(Context context, List<String> list) {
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
        if (convertView == null) {
            // The inflated root is used directly as the ImageView below, so the works_details_item
            // layout must have an ImageView as its root.
            convertView = inflater.inflate(R.layout.works_details_item, null);
        }
        loader.displayImage(MethodConst.URL + "/uploadfiles/images" + list.get(position), (ImageView) convertView);
        return convertView;
    }
}
