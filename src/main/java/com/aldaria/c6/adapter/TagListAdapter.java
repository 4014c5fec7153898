/*
 * Lists TagDataBean content in a RecyclerView, each row with a radio button and a delete area.
 * Each button's id is its row position, and checkedId remembers the last checked row. Checking
 * another button looks up the previous one through the Activity to uncheck it. A tap on a delete
 * area reports its row position to the OnTagClickListener.
 */
package com.aldaria.c6.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldaria.c6.bean.TagDataBean;
import com.vlawatch.citya.R;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Same row layout as NdefRadioAdapter, but for TagDataBean content. The checked state is not set
 * from the data on bind, but from the row last checked.
 */
public class TagListAdapter extends InflaterRecyclerBaseAdapter {
    private Context context;
    private List<TagDataBean> items;
    /**
     * Position of the last checked row and the id of its button; -1 means none. Only the check
     * listener changes it.
     */
    private int checkedId = -1;
    private ReentrantLock lock = new ReentrantLock();

    public TagListAdapter(Context context, OnTagClickListener tagListener) {
        super(context);
        this.context = context;
        this.listener = tagListener;
    }

    public TagViewHolder createHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(getInflater().inflate(R.layout.adapter_ndef, parent, false));
    }

    public void setItems(Context context, List<TagDataBean> items) {
        this.context = context;
        this.items = items;
        notifyDataSetChanged();
    }

    public void bindHolder(TagViewHolder holder, final int position) {
        // Each bind runs while holding the lock, which is released at the end of this method.
        getLock().lock();
        TagDataBean data = items.get(position);
        holder.setTitle(items.get(position).getContent());
        holder.checkBox.setId(position);
        // A recycled button shows whether its new row is the one checked, without running the
        // listener it had for its old row.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(position == checkedId);
        // Runs on unchecking as well as checking. Trace with row 1 checked and row 4 tapped: the
        // listener finds button 1 and unchecks it, which runs row 1's listener. That listener
        // finds button 1 already unchecked, leaves it, and sets checkedId to 1. Back in row 4's
        // listener, checkedId becomes 4.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int viewId = compoundButton.getId();

                if (checkedId != -1) {
                    // The context must be an Activity for this cast. If the previous row is not
                    // attached, findViewById gives null and nothing is unchecked; that row then
                    // shows unchecked when it is bound again.
                    RadioButton checkedButton = ((Activity) context).findViewById(checkedId);
                    if (checkedButton != null) {
                        checkedButton.setChecked(false);
                    }
                }
                checkedId = viewId;
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound.
                listener.click(position);
            }
        });
        getLock().unlock();
    }


    public ReentrantLock getLock() {
        if (lock == null) {
            lock = new ReentrantLock();
        }
        return lock;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds TagViewHolder instances.
        this.bindHolder((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        LinearLayout deleteView;
        RadioButton checkBox;

        public TagViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.deleteView = itemView.findViewById(R.id.ll_delete);
            this.checkBox = itemView.findViewById(R.id.iv_check);
        }

        public void setTitle(String name) {
            this.titleView.setText(name);
        }
    }

    public interface OnTagClickListener {
        void click(int position);
    }

    OnTagClickListener listener;
}
