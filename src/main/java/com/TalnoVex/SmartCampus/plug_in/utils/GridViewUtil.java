package com.TalnoVex.SmartCampus.plug_in.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * Lays a photo GridView out as one row: one column per item, each itemWidthDp wide.
 */
public class GridViewUtil {

    public static void setGridView(Context context, List list, GridView gridView, int itemWidthDp) {
        int size = list.size();
        int itemWidth = (int) (itemWidthDp * context.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = size * itemWidth;
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
    }
}
