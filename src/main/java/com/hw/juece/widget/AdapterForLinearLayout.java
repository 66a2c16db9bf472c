package com.hw.juece.widget;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds a list of maps to row views, as SimpleAdapter does, for the rows of a LinearLayoutForListView.
 * Each row is inflated from resource and the values under from[i] go into the view with id to[i].
 */
public class AdapterForLinearLayout extends SimpleAdapter {
    /**
     * Adds nothing to SimpleAdapter; each key in from is paired with the view id at the same index
     * in to.
     */
    public AdapterForLinearLayout(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
