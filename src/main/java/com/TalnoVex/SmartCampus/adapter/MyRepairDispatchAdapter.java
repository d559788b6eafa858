/*
 * Lists staff who can take a repair job, one row per map of string fields, showing photo, staff
 * id, name and phone, and hands the row's staffId to the host's onClickProcess when its button is
 * pressed. getView inflates a row only when no recycled view is given and caches its child views
 * in a ViewHolder kept in the view tag, so reused rows only rebind data. The list is kept by
 * reference, so later changes to it appear once the adapter is told its data changed.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * 修象——调度adapter
 */
public class MyRepairDispatchAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;
    /**
     * Host callback for the submit buttons; it must be non-null, since every click calls it
     * directly.
     */
    private onClickProcess click;

    public MyRepairDispatchAdapter(Context context,
                               List<Map<String, String>> list,onClickProcess click) {
        this.context = context;
        this.list = list;
        this.click = click;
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener below reads the staffId of the record this bind is
        // for.
        final Map<String, String> map = (Map<String, String>) getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_repair_dispatch_item, null);
            holder = new ViewHolder();

            holder.tv_username = (TextView) convertView
                    .findViewById(R.id.tv_username);

            holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tv_natural = (TextView) convertView.findViewById(R.id.tv_natural);
            holder.btnSubmit = (Button) convertView.findViewById(R.id.btnSubmit);
            holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // staffPicpath must be present, because a missing key returns null and isEmpty would
        // throw; an empty path loads the default picture directly, otherwise the URL loads with
        // that same picture as placeholder and error image.
        if (!map.get("staffPicpath").isEmpty()) {
            Picasso.with(context).load(map.get("staffPicpath")).fit().centerCrop()
                    .placeholder(R.drawable.goodstrack_default_picture)
                    .error(R.drawable.goodstrack_default_picture)
                    .into(holder.img_head);
        } else {
            Picasso.with(context).load(R.drawable.goodstrack_default_picture).into(holder.img_head);
        }
        holder.tv_phone.setText(map.get("phone"));
        holder.tv_no.setText(map.get("staffId"));
        holder.tv_username.setText(map.get("staffName"));
        // tv_status is never bound to a view
        if (holder.tv_status != null) {
            holder.tv_status.setText(map.get(""));
        }
        // A fresh listener is set on every bind and replaces the one from the row's earlier
        // position, so a recycled row reports its current staffId.
        holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.getDispatch(map.get("staffId"));
            }
        });
        return convertView;

    }


    static class ViewHolder {
        TextView tv_username, tv_no, tv_phone,tv_natural,tv_status;
        Button btnSubmit;
        ImageView img_head;

    }

    /**
     * getDispatch receives the staffId string of the pressed row, or null if that map has no
     * staffId.
     */
    public interface onClickProcess{
        void getDispatch(String staffId);
    }



}
