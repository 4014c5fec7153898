/*
 * Feeds a ListView with at most the first five BwlDataBean titles, each numbered from one. getView
 * reuses a recycled row through the ViewHolder stored in its tag, and inflates a new row only when
 * none is passed in.
 */
package com.aldaria.c6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldaria.c6.bean.BwlDataBean;
import com.vlawatch.citya.R;

import java.util.List;

public class BwlSimpleAdapter extends BaseAdapter {
    private Context context;
    private List<BwlDataBean> items;

    public BwlSimpleAdapter(Context context, List<BwlDataBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<BwlDataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the count at five: eight items give 5 rows, three items give 3.
        return items.size() <= 5 ? items.size() : 5;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bwl_b, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.contentView = convertView.findViewById(R.id.tv_content);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position < 5) {
            // Position 0 shows "1. " before the first title; with the count capped, positions here
            // run from 0 to 4.
            viewHolder.contentView.setText((position + 1) + ". " + items.get(position).getTitle());
        }

        return convertView;
    }


    static class ViewHolder {
        TextView contentView;
    }

}
