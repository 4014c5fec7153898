/*
 * Generic RecyclerView adapter base that builds one LayoutInflater from the constructor's context
 * and hands it to subclasses through getInflater for inflating rows.
 */
package com.aldaria.c6.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

public abstract class InflaterRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private LayoutInflater inflater;

    public InflaterRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }
}
