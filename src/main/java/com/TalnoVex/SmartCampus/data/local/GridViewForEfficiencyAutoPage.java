package com.TalnoVex.SmartCampus.data.local;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.Map;

/**
 * The efficiency page's entrance grid: a GridView as tall as all its rows, so the page scrolls as one.
 */
public class GridViewForEfficiencyAutoPage extends GridView {

    /** A tapped entrance: its entranceId and its entry. */
    public interface OnItemClickCallBack {
        void OnItemClicked(int entranceId, Object object, Map<String, Object> entrance);
    }

    public GridViewForEfficiencyAutoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
