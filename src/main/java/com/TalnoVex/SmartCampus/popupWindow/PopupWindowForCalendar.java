/*
 * Shows a MyCalendar in a focusable, full-width popup dropped below an anchor view and turns its
 * selection into yyyy-MM-dd text for the DateCallback. getPopupWindow shows the popup itself and
 * also returns it, so the caller can dismiss it later.
 */
package com.TalnoVex.SmartCampus.popupWindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.TalnoVex.SmartCampus.plug_in.calendar.MyCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A MyCalendar in a popup under the tapped view. The picked dates go to the DateCallback as yyyy-MM-dd (start and
 * end; the same day twice for a single pick) and the popup closes.
 */
public class PopupWindowForCalendar {
    private final Activity activity;
    private DateCallback dateCallback;

    public PopupWindowForCalendar(Activity activity) {
        this.activity = activity;
    }

    public void setDateStringCallback(DateCallback dateCallback) {
        this.dateCallback = dateCallback;
    }

    public PopupWindow getPopupWindow(View anchor, boolean singleSelected, boolean outsideTouchable) {
        MyCalendar calendar = new MyCalendar(activity);
        calendar.setSingleSelected(singleSelected);
        final PopupWindow popupWindow = new PopupWindow(calendar, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // outsideTouchable decides whether a tap outside the popup closes it.
        popupWindow.setOutsideTouchable(outsideTouchable);
        calendar.setOnDateSelectedListener(new MyCalendar.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date start, Date end) {
                // Month and day are zero-padded, so the third month's fifth day reads -03-05 after
                // the four-digit year.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                // Dismissing before the callback means the popup is already gone when the caller
                // reacts.
                popupWindow.dismiss();
                if (dateCallback != null) {
                    dateCallback.setDateString(format.format(start), format.format(end));
                }
            }
        });
        // The popup appears as soon as it is built, below the anchor view.
        popupWindow.showAsDropDown(anchor);
        return popupWindow;
    }

    public interface DateCallback {
        void setDateString(String start, String end);
    }
}
