/*
 * Shows BwlDataBean titles in a RecyclerView with a radio button and a delete area per row, and
 * manages the checked state of the buttons across rows by hand. Each button's id is set to its row
 * position. checkedId records the last checked row, so the next check can find that button through
 * the Activity and uncheck it. Binding marks rows of type "1" as checked. Taps on the button and
 * on the delete area go to the two listeners given to the constructor, with the row position.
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

import com.aldaria.c6.bean.BwlDataBean;
import com.vlawatch.citya.R;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class NdefRadioAdapter extends InflaterRecyclerAdapter {
    private Context context;
    private List<BwlDataBean> items;
    /**
     * Position of the last checked row, also used as that button's view id; -1 means none.
     */
    private int checkedId = -1;
    private ReentrantLock lock = new ReentrantLock();

    public NdefRadioAdapter(Context context, OnRowClickListener rowListener, OnRadioClickListener checkListener) {
        super(context);
        this.context = context;
        this.rowListener = rowListener;
        this.radioListener = checkListener;
    }

    public RadioViewHolder createHolder(ViewGroup parent, int viewType) {
        return new RadioViewHolder(getInflater().inflate(R.layout.adapter_ndef, parent, false));
    }

    public void setItems(Context context, List<BwlDataBean> items) {
        this.context = context;
        this.items = items;
        notifyDataSetChanged();
    }

    public void bindHolder(RadioViewHolder holder, final int position) {
        // Each bind runs while holding the lock, which is released at the end of this method.
        getLock().lock();
        BwlDataBean data = items.get(position);
        holder.setTitle(items.get(position).getTitle());
        holder.checkBox.setId(position);
        // Set before setChecked below, so binding a row that turns checked also runs this
        // listener and unchecks the previously checked button.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int viewId = compoundButton.getId();
                // A recycled button unchecked for its new row, or the recorded row checked again,
                // leaves the selection as it is.
                if (!isChecked || viewId == checkedId) {
                    return;
                }

                if (checkedId != -1) {
                    // Looks the button up by its id, which is its row position. The context must
                    // be an Activity for this cast. A row not attached to the window gives null,
                    // and then nothing is unchecked.
                    RadioButton checkedButton = ((Activity) context).findViewById(checkedId);
                    if (checkedButton != null) {
                        checkedButton.setChecked(false);
                    }
                }
                checkedId = viewId;
            }
        });
        // Worked case: rows 0 and 2 both have type "1". Binding row 0 checks it and sets checkedId
        // to 0. Binding row 2 checks it, the listener finds button 0, unchecks it and sets
        // checkedId to 2.
        if (data.getType().equals("1")) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the row position captured at bind time to the radio listener.
                radioListener.click(position);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete area reports to the row listener, with the position captured at bind
                // time.
                rowListener.click(position);
            }
        });
        getLock().unlock();
    }

    public ReentrantLock getLock() {
        // Recreates the lock if the field is null, so callers always get a lock.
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
        // The cast holds because onCreateViewHolder only builds RadioViewHolder instances.
        this.bindHolder((RadioViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class RadioViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        LinearLayout deleteView;
        RadioButton checkBox;

        public RadioViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.deleteView = itemView.findViewById(R.id.ll_delete);
            this.checkBox = itemView.findViewById(R.id.iv_check);
        }

        public void setTitle(String name) {
            this.titleView.setText(name);
        }
    }

    public interface OnRowClickListener {
        void click(int position);
    }

    public interface OnRadioClickListener {
        void click(int position);
    }

    OnRadioClickListener radioListener;
    OnRowClickListener rowListener;
}
