/*
 * Each cell loads its picture by URL through Universal Image Loader and shows a check mark only
 * when it is the selected cell. A tap stores the cell's position in selectedPosition and redraws
 * the grid, and that cell's redraw is what passes its data to the application. Recycled cells
 * reuse the ViewHolder kept in the view's tag.
 */
package com.aldaria.c6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aldaria.c6.base.MyApplication;
import com.aldaria.c6.bean.ImageBean;
import com.aldaria.library.base.log.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image grid with single selection. The selected item's data becomes the application's dial
 * data.
 */
public class ImageGridAdapter extends BaseAdapter {
    private List<ImageBean.DataBean> items = new ArrayList<>();
    private Context context;
    /**
     * -1 means nothing is selected; only a cell tap changes it.
     */
    private int selectedPosition = -1;

    public ImageGridAdapter(Context context, List<ImageBean.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
            viewHolder.imageView = convertView.findViewById(R.id.img);
            viewHolder.checkView = convertView.findViewById(R.id.iv_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set again on each call because a recycled view may now stand for another position; the
        // listener captures this call's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        ImageBean.DataBean data = items.get(position);
        // setDialData runs each time the selected cell is drawn, not only when it is tapped.
        if (selectedPosition >= 0 && selectedPosition == position) {
            L.d("-----data" + data.getData());
            MyApplication.getInstance().setDialData(data.getData());
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            // Hiding the check here stops a recycled view from keeping the mark of the cell it
            // showed before.
            viewHolder.checkView.setVisibility(View.GONE);
        }
        L.d("Robin--"+data.getPic());
        // Issued on every draw, so a recycled ImageView is given the URL of its new cell.
        ImageLoader.getInstance().displayImage(data.getPic(), viewHolder.imageView);
        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public ImageView checkView;
    }
}
