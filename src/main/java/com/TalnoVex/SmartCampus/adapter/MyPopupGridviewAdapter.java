/*
 * Drives a grid of selectable entries in a popup. Each entry map supplies an id, an optional code
 * and a name, and a boolean array kept in step with the list by index records which entries are
 * selected. getView draws the name on a button whose background and text colour follow that flag,
 * while setChose and setAllChose change flags and ask the grid to redraw. The flag array is sized
 * once in the constructor, so the list must keep its size for the adapter's lifetime.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;

import java.util.List;
import java.util.Map;

public class MyPopupGridviewAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyPopupGridviewAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String, String>> nameList;
    /**
     * Selection flag per entry, at the same index as nameList; an index at or past the
     * constructor-time size throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] isChoce;

    public MyPopupGridviewAdapter(Context context, List<Map<String, String>> nameList) {
        this.nameList = nameList;
        Log.d(TAG, "gridview列表：" + nameList);
        // An empty list gives a zero-length array, and every entry starts unselected.
        isChoce = new boolean[nameList.size()];
        for (int i = 0; i < nameList.size(); i++) {
            isChoce[i] = false;
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return nameList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        ViewHolder viewHolder = null;
        // A recycled cell reuses the holder cached in its tag instead of inflating and looking up
        // views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_people_popupwindow_gridview, null);
            viewHolder = new ViewHolder();
            viewHolder.id = (TextView) convertView.findViewById(R.id.gridview_id);
            viewHolder.code = (TextView) convertView.findViewById(R.id.gridview_code);
            viewHolder.text = (Button) convertView.findViewById(R.id.gridview_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.id.setText(nameList.get(position).get("id"));
        if (nameList.get(position).get("code") != null)
            viewHolder.code.setText(nameList.get(position).get("code"));
        viewHolder.text.setText(nameList.get(position).get("name"));
        // For example, after setChose(2, true) the cell at position 2 gets the selected frame and
        // colour; any other cell gets the unselected pair.
        if (isChoce[position]) {
            viewHolder.text.setBackgroundResource(R.drawable.frame_popup_textselected);
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.colorTextSelected));
        } else {
            viewHolder.text.setBackgroundResource(R.drawable.frame_popup_textunselected);
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.colorText1));
        }

        return convertView;
    }

    public void setChose(int position, boolean flag) {
        isChoce[position] = flag;
        notifyDataSetChanged();
    }

    public boolean getChose(int position) {
        return isChoce[position];
    }

    /**
     * Marks every entry selected and redraws once; entries can only be cleared one position at a
     * time through setChose.
     */
    public void setAllChose() {
        for (int i = 0; i < isChoce.length; i++) {
            isChoce[i] = true;
        }
        notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView id;
        TextView code;
        Button text;
    }

}
