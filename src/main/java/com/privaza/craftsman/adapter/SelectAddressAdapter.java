/*
 * List adapter that shows one region name per row from a shared list of RegionData. It reads the
 * list at each call, so changes become visible once the caller refreshes the adapter. Rows reuse
 * recycled views, and each item id is its position.
 */
package com.privaza.craftsman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaza.craftsman.R;
import com.privaza.craftsman.bean.RegionData;

import java.util.List;

/**
 * 地区选择列表
 */
public class SelectAddressAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RegionData> list;

    public SelectAddressAdapter(Context context, List<RegionData> list) {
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
        // A recycled row is reused and only its text is replaced, so the item layout is inflated
        // only when no view is given.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_address_item, null);
        }
        ((TextView) convertView.findViewById(R.id.select_address_item_name)).setText(list.get(position).getNAME());
        return convertView;
    }
}
