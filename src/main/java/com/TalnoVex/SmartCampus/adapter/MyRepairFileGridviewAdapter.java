/*
 * Shows a grid of pictures, each from a map whose "portrait" holds a path or URL, with an optional
 * delete icon per cell. Entries whose "isLocal" is "true" load as local files, others load as
 * given, and "gone" set to "true" hides the delete icon. setMaxItems caps how many entries are
 * drawn, and setOnDeleteListener must be set before any delete icon is clicked. A click first
 * notifies that listener, then removes the entry from the same list object the caller passed in
 * and refreshes the grid.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TalnoVex.SmartCampus.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * 修象gridView的图片逻辑处理
 */
public class MyRepairFileGridviewAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyRepairFileGridviewAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, String>> nameList;
    private OnDeleteListener mDeleteListener;
    /**
     * Cap on drawn cells; it stays 0 until setMaxItems is called, and until then getCount returns
     * 0.
     */
    private int maxItems;

    public MyRepairFileGridviewAdapter(Context c,
                                   List<Map<String, String>> nameList) {
        Log.d(TAG, "gridview列表：" + nameList);

        this.nameList = nameList;
        this.context = c;
    }

    public void setMaxItems(int maxItems){
        this.maxItems = maxItems;
    }

    @Override
    public int getCount() {
        // Smaller of list size and cap, e.g. seven pictures with a cap of 5 draw five; entries
        // past the cap stay in the list but are never drawn.
        return (nameList.size()>maxItems?maxItems:nameList.size());
    }

    @Override
    public Object getItem(int position) {
        return nameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_attendance_application_itemfieldcard_fieldcard_gridpicture, null);
            holder = new ViewHolder();
            holder.portrait = (ImageView) convertView
                    .findViewById(R.id.fieldcard_grid_picture);

            holder.delete = (ImageView) convertView.findViewById(R.id.fieldcard_grid_cancel);
            // tag存储当前holder对象，这样，我们就可以直接调用getTag()拿到这个对象。
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every map needs a "portrait" value; an empty one shows the small default picture
        // instead.
        if (!nameList.get(position).get("portrait")
                .isEmpty()) {

            String url=null;
            if("true".equals(nameList.get(position)
                    .get("isLocal"))){
                url="file://"+nameList.get(position)
                        .get("portrait");
            }else
                url=nameList.get(position)
                        .get("portrait");
            Picasso.with(context).load(url).fit().centerCrop()
                    .placeholder(R.drawable.work_pic_small)
                    .error(R.drawable.work_pic_small).into(holder.portrait);
        } else {

            Picasso.with(context).load(R.drawable.work_pic_small).into(
                    holder.portrait);
        }

        // Only the exact string "true" hides the icon; any other value or a missing key shows it.
        if("true".equals((nameList.get(position)
                .get("gone"))))
            holder.delete.setVisibility(View.GONE);
        else {

            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The listener hears the position before removal, so it can still read the old
                    // entry at that index.
                    mDeleteListener.OnDeleteClick(position);
                    // Removal shifts later entries down by one; notifyDataSetChanged rebinds the
                    // rows so their captured positions match again.
                    nameList.remove(position);
                    notifyDataSetChanged();

                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView portrait;
        ImageView delete;
    }


    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    public interface OnDeleteListener {
        public void OnDeleteClick(int position);
    }
}
