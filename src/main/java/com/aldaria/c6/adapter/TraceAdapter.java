/*
 * Draws a vertical timeline of Trace steps in a RecyclerView. Each Trace holds a string resource
 * id for its station and a state from 1 to 4, which picks the suffix text, text colour and dot
 * drawable. The first row has its own view type so its top line can be hidden, while all rows
 * share one layout.
 */
package com.aldaria.c6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaria.c6.bean.Trace;
import com.vlawatch.citya.R;

import java.util.ArrayList;
import java.util.List;

public class TraceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor argument. The list must be non-null, since getItemCount reads
     * its size directly.
     */
    private List<Trace> traces = new ArrayList<>(1);
    private LayoutInflater inflater;
    private Context context;

    public TraceAdapter(Context context, List<Trace> traces) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.traces = traces;
    }

    public TraceViewHolder createHolder(ViewGroup parent, int viewType) {
        return new TraceViewHolder(inflater.inflate(R.layout.item_trace, parent, false));
    }

    public void setTraces(List<Trace> traces) {
        this.traces = traces;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return traces.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 10 marks the first row and 11 every other row; createHolder ignores the type, so
        // both use item_trace.
        if (position == 0) {
            return 10;
        } else {
            return 11;
        }

    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TraceViewHolder traceViewHolder = (TraceViewHolder) holder;
        if (getItemViewType(position) == 10) {
            // INVISIBLE hides the line but keeps its space, so the first row keeps the same layout
            // as the others.
            traceViewHolder.topLineView.setVisibility(View.INVISIBLE);
        } else if (getItemViewType(position) == 11) {
            traceViewHolder.topLineView.setVisibility(View.VISIBLE);
        }
        traceViewHolder.bindTrace(traces.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class TraceViewHolder extends RecyclerView.ViewHolder {
        private TextView stationView;
        private TextView topLineView;
        private TextView dotView;

        public TraceViewHolder(View itemView) {
            super(itemView);
            this.stationView = itemView.findViewById(R.id.tvAcceptStation);
            this.topLineView = itemView.findViewById(R.id.tvTopLine);
            this.dotView = itemView.findViewById(R.id.tvDot);
        }

        public void bindTrace(Trace trace) {
            // The station is a string resource id, resolved against the current resources.
            String station = context.getResources().getString(trace.getAcceptStation());
            // The leading space separates the suffix from the station name it is appended to.
            String ready = " " + context.getResources().getString(R.string.sync_ready);
            String syncing = " " + context.getResources().getString(R.string.syncing);
            String servicing = context.getResources().getString(R.string.search_servicing);
            String success = context.getResources().getString(R.string.sync_success);
            String fail = context.getResources().getString(R.string.sync_fail);

            // States other than 1 to 4 change nothing, so the holder keeps the text, colour and
            // dot of its previous binding.
            switch (trace.getState()) {
                // States 1 and 2 both use the normal dot and differ only in the suffix and the
                // text colour.
                case 1:
                    stationView.setText(station + ready);
                    stationView.setTextColor(Color.parseColor("#a6a6a6"));
                    dotView.setBackgroundResource(R.drawable.timelline_dot_normal);
                    break;

                case 2:
                    stationView.setText(station + syncing);
                    stationView.setTextColor(Color.parseColor("#32446d"));
                    dotView.setBackgroundResource(R.drawable.timelline_dot_normal);
                    break;

                case 3:
                    // When the resolved station equals the search_servicing string, state 3 shows
                    // the ble_service_connect text instead of the station plus the success text.
                    // Both branches use the same colour and the first-dot drawable.
                    if (station.equals(servicing)) {
                        stationView.setText(R.string.ble_service_connect);
                        stationView.setTextColor(Color.parseColor("#32446d"));
                        dotView.setBackgroundResource(R.drawable.timelline_dot_first);
                    } else {
                        stationView.setText(station + success);
                        stationView.setTextColor(Color.parseColor("#32446d"));
                        dotView.setBackgroundResource(R.drawable.timelline_dot_first);
                    }
                    break;
                case 4:
                    // State 4 appends the fail text and uses its own colour and the fail dot.
                    stationView.setText(station + fail);
                    stationView.setTextColor(Color.parseColor("#ff8001"));
                    dotView.setBackgroundResource(R.drawable.timelline_dot_fail);
                    break;
            }
        }
    }
}
