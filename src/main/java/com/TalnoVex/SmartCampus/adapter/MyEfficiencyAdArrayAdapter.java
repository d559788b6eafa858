/*
 * Binds a list of string maps to news rows: each getView call fills the title, url, time and
 * source texts and loads the image with Picasso. The list is held by reference, so its current
 * size and entries are read on every call.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * The efficiency page's information list. Each map carries "title", "url", "image", "time" and
 * "source"; the url stays in the row's hidden efficiency_url, from which a tap opens the page.
 */
public class MyEfficiencyAdArrayAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> list;

    public MyEfficiencyAdArrayAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but attach false gives the row the parent's layout params
            // without adding it to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_efficiency_listitem, parent, false);
        }
        Map<String, String> map = list.get(position);
        ((TextView) convertView.findViewById(R.id.efficiency_title)).setText(map.get("title"));
        ((TextView) convertView.findViewById(R.id.efficiency_url)).setText(map.get("url"));
        ((TextView) convertView.findViewById(R.id.efficiency_time)).setText(map.get("time"));
        ((TextView) convertView.findViewById(R.id.efficiency_source)).setText(map.get("source"));
        // Picasso loads asynchronously into the row's ImageView; when the view is reused for
        // another row, the new request replaces the earlier one for it.
        Picasso.with(context).load(map.get("image")).into((ImageView) convertView.findViewById(R.id.efficiency_image));
        return convertView;
    }
}
