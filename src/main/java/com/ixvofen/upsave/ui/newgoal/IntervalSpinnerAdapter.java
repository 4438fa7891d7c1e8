/*
 * Supplies spinner rows from a string array, using one caller-given layout for both the closed
 * spinner and its drop-down. Each row's text goes into the TextView with id title, so that layout
 * must contain one.
 */
package com.ixvofen.upsave.ui.newgoal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvofen.upsave.R;

public class IntervalSpinnerAdapter extends ArrayAdapter<String> {
    private final Context mContext;
    private final String[] items;
    private final int mResource;
    private final LayoutInflater mInflater;

    public IntervalSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, 0, objects);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        items = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on every call. position indexes
        // straight into items, the same array that is passed to the superclass.
        final View view = mInflater.inflate(mResource, parent, false);
        TextView title = view.findViewById(R.id.title);
        title.setText(items[position]);
        return view;
    }
}
