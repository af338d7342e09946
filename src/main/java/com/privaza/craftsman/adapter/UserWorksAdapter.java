/*
 * Grid adapter for a user's works. It shows every work's name and first picture, plus one extra
 * cell at the end for adding a work. The item count is always one more than the list size, and the
 * last position gets the add layout instead of a work. Pictures load through the shared
 * ImageLoader from the server base URL and the image folder path.
 */
package com.privaza.craftsman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privaza.craftsman.R;
import com.privaza.craftsman.bean.UserWorksData;
import com.privaza.craftsman.util.MethodConst;

import java.util.List;

/**
 * 名片的作品集，最后一格为添加作品
 */
public class UserWorksAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserWorksData> list;
    ImageLoader loader = ImageLoader.getInstance();

    public UserWorksAdapter(Context context, List<UserWorksData> list) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The extra cell makes an empty list show a single add cell; 3 works give 4 cells.
        return list.size() + 1;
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
        // The add cell sits at index list.size(), just past the last work.
        if (position == list.size()) {
            return inflater.inflate(R.layout.add_work_photo_item, null);
        }
        // Rows are inflated fresh on every call without reusing convertView, because the two cell
        // layouts differ.
        View view = inflater.inflate(R.layout.user_works_item, null);
        ((TextView) view.findViewById(R.id.user_works_item_name)).setText(list.get(position).getNAME());
        // A work with no PIC1 keeps the layout's own image and starts no load.
        if (list.get(position).getPIC1() != null) {
            loader.displayImage(MethodConst.URL + "/uploadfiles/images" + list.get(position).getPIC1(),
                    (ImageView) view.findViewById(R.id.user_works_item_image));
        }
        return view;
    }
}
