package com.TalnoVex.SmartCampus.data.local;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An expandable list nested in another list's row: it measures itself tall enough for all its
 * rows, since the outer list gives it no room to scroll.
 */
public class ExpandableListViewForSecondLevel extends ExpandableListView {

    public ExpandableListViewForSecondLevel(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
