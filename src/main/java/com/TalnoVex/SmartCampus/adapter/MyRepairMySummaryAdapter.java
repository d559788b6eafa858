/*
 * Lists repair summaries, each row showing order number, reason, time, advice and solution text,
 * plus a nested picture grid. Every object in the imgUrls JSON array becomes a grid cell through
 * MyRepairFileGridviewAdapter, with delete icons hidden and at most five cells drawn. Rows are
 * recycled through a ViewHolder kept in the view tag, and every bind replaces the grid adapter so
 * no pictures carry over from an earlier record.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修象——维修总结adapter
 */
public class MyRepairMySummaryAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> mlist;

    public MyRepairMySummaryAdapter(Context context,
                              List<Map<String, String>> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Map<String, String> map = (Map<String, String>) getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_repair_summary_my_item, null);
            holder = new ViewHolder();

            holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
            holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.tv_advice = (TextView) convertView.findViewById(R.id.tv_advice);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_deal = (TextView) convertView.findViewById(R.id.tv_deal);
            holder.gridview = (GridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Expected to be a JSON array of objects that each carry a "url" key.
        String imgUrls = map.get("imgUrls");

        try {
            JSONArray array = new JSONArray(imgUrls);
            ArrayList<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i ++) {
                Map<String,String> temp = new HashMap<>();
                 JSONObject obj = array.getJSONObject(i);
                 // No picture is treated as main here: every url, empty ones included, goes into
                 // the grid, where an empty one shows the default picture. A missing url key
                 // throws and ends in the catch.
                 temp.put("portrait", obj.getString("url"));
                 // Marked gone so the nested grid hides its delete icons and the pictures can only
                 // be viewed.
                 temp.put("gone", "true");
                list.add(temp);
            }
            MyRepairFileGridviewAdapter adapter = new MyRepairFileGridviewAdapter(context,list);
            // Without this call the grid adapter's cap stays 0 and no picture shows; with five,
            // e.g. eight pictures draw only five.
            adapter.setMaxItems(5);
            holder.gridview.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing the adapter keeps a recycled row from still showing the previous record's
            // pictures when parsing fails.
            holder.gridview.setAdapter(null);
        }

        holder.tv_order_no.setText(map.get("orderId"));
        holder.tv_reason.setText(map.get("reason"));
        // The time shown comes from the fTime key, not from occurTime as in the appraisal list.
        holder.tv_time.setText(map.get("fTime"));
        holder.tv_advice.setText(map.get("advice"));
        holder.tv_deal.setText(map.get("solution"));
        return convertView;

    }



    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    static class ViewHolder {
        private TextView tv_order_no,tv_reason,tv_advice,tv_deal,tv_time;
        private GridView gridview;


    }



}
