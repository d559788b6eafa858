/*
 * Lets a list show each choice's name by reading the "name" entry of the map at that position.
 * Rows are reused through convertView and inflated only when none is handed in. Counts, items and
 * ids all come straight from the same list.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.tobe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of RepairTobeDialog: each choice's "name", in list order.
 */
public class RepairTobeDialogAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the list appear after the list
     * view is told its data changed.
     */
    private List<Map<String, String>> mData;

    public RepairTobeDialogAdapter(Context context, List<Map<String, String>> mData) {
        this.context = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list's order or size changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the text is set again on every call, so it never
        // keeps the previous row's name. A map with no "name" entry sets null, which shows as
        // empty text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_repair_dialog_tobe_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tobe_dialog_name)).setText(mData.get(position).get("name"));
        return convertView;
    }
}
