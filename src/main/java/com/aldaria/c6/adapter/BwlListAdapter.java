/*
 * Shows a RecyclerView list of BwlDataBean titles, each row with a delete area. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which forward to createHolder and to bindHolder with
 * the holder cast to BwlViewHolder. The list stays empty until setItems supplies data. A tap on a
 * row's delete area reports that row's position to the ItemClickListener given to the constructor.
 */
package com.aldaria.c6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaria.c6.bean.BwlDataBean;
import com.vlawatch.citya.R;

import java.util.List;

public class BwlListAdapter extends InflaterRecyclerAdapter {
    private Context context;
    private List<BwlDataBean> items;

    public BwlListAdapter(Context context, ItemClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public BwlViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BwlViewHolder(getInflater().inflate(R.layout.adapter_bwl, parent, false));
    }

    /**
     * Keeps the given list reference and redraws every row, so later edits to the same list show
     * only after another notify call.
     */
    public void setItems(Context context, List<BwlDataBean> items) {
        this.context = context;
        this.items = items;
        notifyDataSetChanged();
    }

    public void bindHolder(BwlViewHolder holder, final int position) {
        BwlDataBean data = items.get(position);
        // Type "0" passes true to setTitle and any other type passes false, which picks one of two
        // title colours.
        if (data.getType().equals("0")) {
            holder.setTitle(data.getTitle(), true);
        } else {
            holder.setTitle(data.getTitle(), false);
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound; it changes only when the
                // row is bound again.
                listener.click(position);
            }
        });
    }

    ItemClickListener listener;

    @Override
    public int getItemCount() {
        // Before the first setItems the list is null, so the count is zero and bindHolder is never
        // asked to read it.
        return items == null ? 0 : items.size();
    }

    public interface ItemClickListener {
        void click(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((BwlViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class BwlViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        LinearLayout deleteView;

        public BwlViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.deleteView = itemView.findViewById(R.id.ll_delete);

        }

        public void setTitle(String name, boolean isJoin) {
            this.titleView.setText(name);
            // Both branches set a colour, so a recycled holder never keeps the colour of the row
            // it showed before.
            if (isJoin) {
                titleView.setTextColor(Color.parseColor("#32446d"));
            } else {
                titleView.setTextColor(Color.parseColor("#e0720e"));
            }

        }
    }
}
