/*
 * Feeds a dialog list whose rows are the platform's select-dialog item, each showing its text with
 * an icon drawable on the left, taken from an icon array that runs parallel to the items.
 */
package com.allevo.apps.lockscreenzip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Dialog list adapter that shows each item's text with its icon on the left.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
    private final Integer[] icons;

    public ArrayAdapterWithIcon(Context context, String[] items, Integer[] icons) {
        super(context, android.R.layout.select_dialog_item, items);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // icons is read at the same position as items, so it needs at least as many entries; an id
        // of 0 leaves that row without an icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        // The gap is 12 dp converted to pixels, so at density 2.0 the icon sits 24 px from the
        // text.
        textView.setCompoundDrawablePadding((int) (12 * getContext().getResources().getDisplayMetrics().density));
        return view;
    }
}
