/*
 * Backs an adapter view of picked work photos followed by one add tile: the count is the list size
 * plus one, and the position equal to list.size() shows the add-photo layout. Long-pressing a
 * photo makes it the only item flagged for deletion, which shows its delete overlay when the rows
 * are redrawn; tapping the delete image removes that photo from the list and redraws.
 */
package com.privaza.craftsman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privaza.craftsman.R;
import com.privaza.craftsman.bean.WorksData;

import java.util.List;

public class AddPhotoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<WorksData> list;

    public AddPhotoAdapter(Context context, List<WorksData> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Example: three photos give four rows, positions 0 to 2 are photos and 3 is the add tile;
        // an empty list still yields the single add tile.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // Each call inflates a new view rather than reusing convertView, so the two row layouts
        // are never mixed up.
        if (position == list.size()) {
            view = inflater.inflate(R.layout.add_work_photo_item, null);
        } else {
            view = inflater.inflate(R.layout.add_works_photo_item_1, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.add_works_photo_item_1_image);
            viewHolder.deleteLayout = (FrameLayout) view.findViewById(R.id.add_works_photo_item_1_delete_layout);
            viewHolder.deleteImage = (ImageView) view.findViewById(R.id.add_works_photo_item_1_delete_image);
            viewHolder.imageView.setImageBitmap(list.get(position).getBitmap());
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Every flag is cleared first so that at most one photo shows its delete
                    // overlay at a time.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIsDelete(false);
                    }
                    list.get(position).setIsDelete(true);
                    notifyDataSetChanged();
                    return false;
                }
            });
            // Overlay visibility follows the stored flag, so the choice survives the redraw that
            // notifyDataSetChanged triggers.
            if (list.get(position).getIsDelete()) {
                viewHolder.deleteLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteLayout.setVisibility(View.GONE);
            }
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is the reference passed to the constructor, so the caller's list
                    // loses the photo too.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    public class ViewHolder {
        public ImageView imageView;
        public FrameLayout deleteLayout;
        public ImageView deleteImage;
    }
}
