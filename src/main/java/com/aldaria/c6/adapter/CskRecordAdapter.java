/*
 * Fills a ListView with CSKBean records, one row each showing the amount, two parts of the date,
 * the hour and minute of the time, and the car number. The record's type picks the label placed
 * around the amount. Rows are recycled through the ViewHolder kept in each view's tag.
 */
package com.aldaria.c6.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldaria.c6.bean.CSKBean;
import com.vlawatch.citya.R;

import java.util.List;

public class CskRecordAdapter extends BaseAdapter {
    private Context context;
    private List<CSKBean> items;

    /**
     * Replaces the context used for inflating and string lookup along with the list, then redraws
     * all rows.
     */
    public void setItems(Context context, List<CSKBean> items) {
        this.context = context;
        this.items = items;
        CskRecordAdapter.this.notifyDataSetChanged();
    }

    public CskRecordAdapter(Context context, List<CSKBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {

        // The list must be non-null here, as its size is read directly.
        return items.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_csk_jl, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.dateView = convertView.findViewById(R.id.tv_csk_date);
            viewHolder.timeView = convertView.findViewById(R.id.tv_cdk_time);
            viewHolder.recordView = convertView.findViewById(R.id.tv_csk_jl);
            viewHolder.carnoView = convertView.findViewById(R.id.tv_csk_carno);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The money string is parsed and divided by 100, so "250" shows as 2.5 and "200" as 2.0;
        // text that is not a number throws NumberFormatException.
        double money = Double.parseDouble(items.get(position).getMoney()) / 100;
        // Type 2 gets the recharge label, and types 9 and 6 get the consumption label, each with
        // the amount coloured through Html.fromHtml and followed by 元. Any other type shows only
        // "----" and the amount.
        if (items.get(position).getType() == 2) {
            String recharge = context.getResources().getString(R.string.csk_recharge);
            String str = recharge + "<font color='#e0720e'>" + money + "</font>" + "元";
            viewHolder.recordView.setText(Html.fromHtml(str));
        } else if (items.get(position).getType() == 9 || items.get(position).getType() == 6) {
            String consumption = context.getResources().getString(R.string.csk_consumption);
            String str = consumption + "<font color='#e0720e'>" + money + "</font>" + "元";
            viewHolder.recordView.setText(Html.fromHtml(str));
        } else {
            viewHolder.recordView.setText("----" + money);
        }
        String date = items.get(position).getDate();
        // Takes characters 4-5 and 6-7 of the date, so "abcd0915" shows "09-15"; a date shorter
        // than eight characters throws StringIndexOutOfBoundsException.
        viewHolder.dateView.setText(date.substring(4, 6) + "-" + date.substring(6, 8));
        String time = items.get(position).getTime();
        // Only six-digit times are shown, e.g. "143005" becomes "14:30". Other lengths leave the
        // time view empty, so a recycled row does not keep the previous record's time.
        if (time.length() == 6) {
            viewHolder.timeView.setText(time.substring(0, 2) + ":" + time.substring(2, 4));
        } else {
            viewHolder.timeView.setText("");
        }
        viewHolder.carnoView.setText(items.get(position).getCarno());
        return convertView;
    }


    static class ViewHolder {
        TextView dateView;
        TextView timeView;
        TextView recordView;
        TextView carnoView;
    }

}
