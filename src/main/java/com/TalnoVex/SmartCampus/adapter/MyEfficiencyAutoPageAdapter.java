/*
 * Binds entrance maps to grid cells, each showing an icon and a name, and turns a tap on a cell
 * into a call on the callback given to setOnItemClickListener. The icon source is chosen by the
 * runtime type of entrancePicPath. Clicks pass the entrance's own id rather than the cell
 * position, so handlers do not depend on grid order.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.local.GridViewForEfficiencyAutoPage;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * The efficiency page's entrances. Each map carries "entranceId" (Integer), "entranceName" and
 * "entrancePicPath": a Drawable for the built-in entrances, a picture URL for the server's.
 */
public class MyEfficiencyAutoPageAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Read when a cell is tapped, not when it is bound, so it may be set before or after the grid
     * is filled; while null, taps do nothing.
     */
    private GridViewForEfficiencyAutoPage.OnItemClickCallBack callBack;

    public MyEfficiencyAutoPageAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    /** A tap on an entrance calls back with its entranceId as the position. */
    public void setOnItemClickListener(GridViewForEfficiencyAutoPage.OnItemClickCallBack callBack) {
        this.callBack = callBack;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_efficiency_entrance_item, parent, false);
        }
        // Final so the click listener below keeps this cell's entry; when the view is recycled, a
        // new listener with the new entry replaces it.
        final Map<String, Object> map = list.get(position);
        ImageView icon = convertView.findViewById(R.id.efficiency_entrance_icon);
        Object picture = map.get("entrancePicPath");
        // A Drawable is shown at once; any other object, such as a URL string, is turned into a
        // string and fetched by Picasso.
        if (picture instanceof Drawable) {
            icon.setImageDrawable((Drawable) picture);
        } else {
            Picasso.with(context).load(picture.toString()).into(icon);
        }
        ((TextView) convertView.findViewById(R.id.efficiency_entrance_name)).setText(map.get("entranceName").toString());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.OnItemClicked((Integer) map.get("entranceId"), view, map);
                }
            }
        });
        return convertView;
    }
}
