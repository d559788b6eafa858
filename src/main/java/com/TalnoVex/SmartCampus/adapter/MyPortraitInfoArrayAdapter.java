/*
 * Shows a list of profile fields, each a map with fieldId, fieldName, flag and value. The flag
 * decides how the value is drawn. "1" turns the value into a female or male label, "3" loads it as
 * an image URI into a round image view through Picasso, "7" keeps it in a hidden view, and
 * anything else shows it as plain text. Every map needs non-null flag and value entries, since the
 * switch and the equals and isEmpty calls read them directly.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyPortraitInfoArrayAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> list;

    public MyPortraitInfoArrayAdapter(Context context, List<Map<String, String>> list) {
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
        // Every row reports id 0, so row ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> map = list.get(position);
        ViewHolder holder = null;
        // A recycled row reuses the holder cached in its tag instead of inflating and looking up
        // its five views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_mine_portrait_listitem, null);
            holder = new ViewHolder();
            holder.id = (TextView) convertView.findViewById(R.id.portrait_item_fieldId);
            holder.name = (TextView) convertView.findViewById(R.id.portrait_item_fieldName);
            holder.image = (ImageViewForRoundByXfermode) convertView.findViewById(R.id.portrait_item_image);
            holder.value = (TextView) convertView.findViewById(R.id.portrait_item_value);
            holder.flag = (TextView) convertView.findViewById(R.id.portrait_item_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.id.setText(map.get("fieldId"));
        holder.name.setText(map.get("fieldName"));
        holder.flag.setText(map.get("flag"));

        // Each case sets the visibility of both the value text and the image, so a recycled row
        // never keeps the other kind of content showing.
        switch (map.get("flag")) {
            case "1":
                //性别，1为男，0为女
                holder.value.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                // Only the exact string "0" yields the female label; "1" or any other value yields
                // the male label.
                if (map.get("value").equals("0")) {
                    holder.value.setText(context.getResources().getString(R.string.portrait_sex_female));
                } else
                    holder.value.setText(context.getResources().getString(R.string.portrait_sex_male));
                break;
            case "3":
                //人身信息，图片
                holder.image.setVisibility(View.VISIBLE);
                holder.value.setVisibility(View.GONE);
                // An empty value loads the default portrait drawable directly; a non-empty one is
                // parsed as a URI, with that same drawable shown while loading and if the load
                // fails.
                if (!map.get("value").isEmpty()) {
                    Picasso.with(context)
                            .load(Uri.parse(map.get("value")))
                            .placeholder(R.drawable.people_bu_list_portrait)
                            .error(R.drawable.people_bu_list_portrait)
                            .into(holder.image);
                } else
                    Picasso.with(context).load(R.drawable.people_bu_list_portrait).into(holder.image);
                break;
            case "7":
                // The value is still written into the hidden text view, so the row holds it even
                // though nothing shows it.
                holder.value.setVisibility(View.GONE);
                holder.value.setText(map.get("value"));
                holder.image.setVisibility(View.GONE);
                break;
            // Any flag other than "1", "3" or "7" shows the value as visible plain text.
            default:
                holder.value.setVisibility(View.VISIBLE);
                holder.value.setText(map.get("value"));
                holder.image.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    static class ViewHolder {
        TextView id;
        TextView name;
        ImageViewForRoundByXfermode image;
        TextView value;
        TextView flag;
    }
}
