/*
 * A month calendar. showMonth rebuilds the grid cells from the month field, and the grid's
 * position i means header, blank or day according to firstDayPosition. dayAt converts a position
 * into a date for both drawing and tap handling. pick then updates sDate and calls the listener
 * according to singleSelected. The prev and next buttons move month one month at a time and
 * redraw.
 */
package com.TalnoVex.SmartCampus.plug_in.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar: a header with the previous / next month buttons and a 7-column grid of days (weekday names
 * first). Single selection reports a day as soon as it is tapped; otherwise the first tap marks the start and the
 * second the end of a range, reported in order.
 */
public class MyCalendar extends LinearLayout {
    private final TextView monthView;
    private final ArrayAdapter<String> dayAdapter;
    /**
     * Determines which month the grid shows. The constructor sets it to day 1, and prev and next
     * shift it by whole months.
     */
    private final Calendar month = Calendar.getInstance();
    private boolean singleSelected = true;
    /**
     * The selected day, or in range mode the pending start. Every value comes from dayOf with its
     * time fields cleared, so equals against dayAt results works.
     */
    private Date sDate;
    /**
     * Index of the cell for day 1: the 7 weekday headers plus the blank cells before it.
     */
    private int firstDayPosition;
    private OnDateSelectedListener listener;

    public MyCalendar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.repair_calendar, this, true);
        monthView = findViewById(R.id.calendar_month);
        GridView dayGrid = findViewById(R.id.calendar_days);
        dayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setGravity(android.view.Gravity.CENTER);
                Date day = dayAt(position);
                // dayAt returns null for header and blank cells, so those are never highlighted
                // even when sDate is null.
                boolean selected = day != null && day.equals(sDate);
                cell.setBackgroundColor(selected ? getResources().getColor(R.color.colorMain) : Color.TRANSPARENT);
                cell.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.colorText1));
                return cell;
            }
        };
        dayGrid.setAdapter(dayAdapter);
        dayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Date day = dayAt(position);
                if (day != null) {
                    pick(day);
                }
            }
        });
        findViewById(R.id.calendar_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        findViewById(R.id.calendar_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    public void setSingleSelected(boolean singleSelected) {
        this.singleSelected = singleSelected;
    }

    /** Marks the given day as the selected (start) day and shows its month. */
    public void selectSDate(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // The time of day is dropped, so a date passed in with hours set still matches the grid
        // cell of that day.
        sDate = dayOf(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        month.setTime(sDate);
        showMonth();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private void pick(Date day) {
        // In single mode every tap replaces the selection and reports (day, day). In range mode
        // the first tap only stores the start and reports nothing.
        if (singleSelected || sDate == null) {
            sDate = day;
            dayAdapter.notifyDataSetChanged();
            if (singleSelected && listener != null) {
                listener.onDateSelected(day, day);
            }
            return;
        }
        // The two taps may come in either order. Tapping the 20th and then the 5th reports (5th,
        // 20th). Tapping the same day twice reports that day as both start and end.
        Date start = day.before(sDate) ? day : sDate;
        Date end = day.before(sDate) ? sDate : day;
        // Clearing sDate here makes the next tap start a new range.
        sDate = null;
        dayAdapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onDateSelected(start, end);
        }
    }

    private void showMonth() {
        monthView.setText(new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(month.getTime()));
        List<String> cells = new ArrayList<>();
        Calendar week = Calendar.getInstance();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            week.set(Calendar.DAY_OF_WEEK, d);
            // "EEEEE" gives the narrow weekday name in the default locale. The week calendar only
            // has its weekday changed, so the header runs Sunday to Saturday.
            cells.add(new SimpleDateFormat("EEEEE", Locale.getDefault()).format(week.getTime()));
        }
        // The blank count is the weekday of the day month points at, minus Sunday. For a Wednesday
        // (DAY_OF_WEEK 4) there are 3 blanks, firstDayPosition becomes 10 and cell 10 shows 1.
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            cells.add("");
        }
        firstDayPosition = cells.size();
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            cells.add(String.valueOf(d));
        }
        dayAdapter.clear();
        dayAdapter.addAll(cells);
    }

    private Date dayAt(int position) {
        if (position < firstDayPosition) {
            return null;
        }
        // Positions past the headers and blanks count up from day 1. With firstDayPosition 10,
        // position 14 is day 5.
        return dayOf(month.get(Calendar.YEAR), month.get(Calendar.MONTH), position - firstDayPosition + 1);
    }

    private static Date dayOf(int year, int monthOfYear, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        // clear() zeroes the time fields, so two dates for the same day are equal.
        day.clear();
        day.set(year, monthOfYear, dayOfMonth);
        return day.getTime();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date start, Date end);
    }
}
