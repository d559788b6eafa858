/*
 * Lists the user's repair appraisals, each row showing order number, description, comment, fault
 * type, time, a star rating and pictures. The imgUrls JSON is split so an entry flagged as main
 * loads into the large image while the rest fill a nested grid run by MyRepairFileGridviewAdapter,
 * capped at five cells with delete icons hidden. Rows are recycled through a ViewHolder kept in
 * the view tag, so each bind resets the main image and replaces the grid adapter, keeping nothing
 * from the record last shown in that row.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修象——我的评价适配
 */
public class MyRepairMyAppraiseAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> mlist;

    public MyRepairMyAppraiseAdapter(Context context,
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

        // The cast is unchecked; the list holds string maps, so it succeeds.
        Map<String, String> map = (Map<String, String>) getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_repair_appraise_my_item, null);
            holder = new ViewHolder();

            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
            holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
            holder.tv_appr_des = (TextView) convertView.findViewById(R.id.tv_appr_des);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.gridview = (GridView) convertView.findViewById(R.id.gridview);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            holder.img_main = (ImageView) convertView.findViewById(R.id.img_main);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // imgUrls is a JSON array of objects with "url" and "isMain". A JSONException is logged,
        // the grid is emptied and the rest of the row is still bound.
        String imgUrls = map.get("imgUrls");
        // A reused row drops the last record's main picture, so a record without one shows none.
        Picasso.with(context).cancelRequest(holder.img_main);
        holder.img_main.setImageDrawable(null);

        try {
            JSONArray array = new JSONArray(imgUrls);
            // Collects only the non-main pictures, in array order, for the nested grid.
            ArrayList<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i ++) {
                Map<String,String> temp = new HashMap<>();
                JSONObject obj = array.getJSONObject(i);
                // An entry counts as main only when its url is non-empty and isMain is the string
                // "1"; it loads into img_main and is skipped for the grid. A missing url or isMain
                // key makes getString throw, which ends in the catch.
                if (!obj.getString("url").isEmpty() && "1".equals(obj.getString("isMain"))) {
                    Picasso.with(context).load(obj.getString("url")).fit().centerCrop()
                            .placeholder(R.drawable.goodstrack_default_picture)
                            .error(R.drawable.goodstrack_default_picture)
                            .into(holder.img_main);
                    continue;
                }
                temp.put("portrait", obj.getString("url"));
                // Marked gone so the nested grid hides its delete icons and the pictures can only
                // be viewed.
                temp.put("gone", "true");
                list.add(temp);
            }
            MyRepairFileGridviewAdapter adapter = new MyRepairFileGridviewAdapter(context,list);
            // Without this call the grid adapter's cap stays 0 and no picture shows; with five,
            // e.g. seven extra pictures draw only five.
            adapter.setMaxItems(5);
            holder.gridview.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing the adapter keeps a recycled row from still showing the previous record's
            // pictures.
            holder.gridview.setAdapter(null);
        }


        holder.tv_order_no.setText(map.get("orderId"));
        holder.tv_describe.setText(map.get("description"));
        holder.tv_appr_des.setText(map.get("comment"));
        holder.tv_type.setText(map.get("faultTypeName"));
        holder.tv_time.setText(map.get("occurTime"));
        try {
            // level must parse as an integer. "4.5", an empty string or a missing key throws, and
            // the rating shows none.
            holder.ratingBar.setRating(Integer.valueOf(map.get("level")));
        } catch (Exception e) {
            holder.ratingBar.setRating(0);
        }
        return convertView;

    }



    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    static class ViewHolder {
        TextView tv_order_no, tv_time, tv_type,tv_describe,tv_appr_des;
        GridView gridview;
        RatingBar ratingBar;
        ImageView img_main;


    }



}
