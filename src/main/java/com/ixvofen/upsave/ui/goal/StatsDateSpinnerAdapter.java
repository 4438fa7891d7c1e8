/*
 * Shows a spinner of plain text labels from a fixed array, using one layout for both the closed
 * spinner and its drop-down rows.
 */
package com.ixvofen.upsave.ui.goal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvofen.upsave.R;

public class StatsDateSpinnerAdapter extends ArrayAdapter<String> {


    private final Context mContext;
    private final String[] items;
    private final int mResource;
    private final LayoutInflater mInflater;

    public StatsDateSpinnerAdapter(Context context, int resource, String[] objects) {
        // Passes 0 as the text view id, so the base adapter has no text view of its own to fill;
        // createItemView sets the text instead.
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

    private View createItemView(int position, View convertView, ViewGroup parent){

        // Inflates a new row from mResource on every call, for both the closed spinner and each
        // drop-down row, and fills its R.id.title with items[position]; that layout must contain a
        // TextView with that id.
        final View view = mInflater.inflate(mResource, parent, false);
        TextView title = view.findViewById(R.id.title);
        title.setText(items[position]);

        return view;
    }
}
