/*
 * Two-level expandable list of abnormal records in which every group has exactly one child. A
 * group with a non-empty buildDate is a date header: it shows the date, and its child is an empty
 * header view with the text hidden. Any other group is a person row showing name, staff id, hours,
 * BU and place plus an open/close hint. Its single child is a nested
 * ExpandableListViewForSecondLevel, driven by MyAbnormalExpandableListAdapter1 over that record's
 * abnormalitems, with all of its groups expanded.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.item.AbnormalList;
import com.TalnoVex.SmartCampus.data.local.ExpandableListViewForSecondLevel;

import java.util.ArrayList;

public class MyAbnormalExpandableListAdapter2 extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<AbnormalList> mList;
    private final static String TAG = "[FMP]" + MyAbnormalExpandableListAdapter2.class.getSimpleName();

    public MyAbnormalExpandableListAdapter2(Context context, ArrayList<AbnormalList> list) {
        this.mContext = context;
        this.mList = list;
    }
    @Override
    public int getGroupCount() {
        // Header entries and person entries share the same list, one group each.
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one because the whole second level is rendered as a single nested list view.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is always 0 here, so this returns the record's
        // first abnormal item.
        return mList.get(groupPosition).abnormalitems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the list changes, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getGroupView()-----------");
        ViewHolder holder;
        View view;
        // buildDate must be non-null; a non-empty value marks a header entry.
        if (!mList.get(groupPosition).buildDate.isEmpty()) {
            // A fresh view is inflated on every call and convertView is not used, so a position
            // can switch between header and person layouts freely.
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_onduty_listheader,null);
            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.onduty_item_header);
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(mList.get(groupPosition).buildDate);
            holder.date.setClickable(false);
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_abnormal_list_listitem1,null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.abnormal_listitem1_name);
            holder.staffId = (TextView)  view.findViewById(R.id.abnormal_listitem1_staffId);
            holder.hour = (TextView)  view.findViewById(R.id.abnormal_listitem1_hour);
            holder.BU = (TextView)  view.findViewById(R.id.abnormal_listitem1_BU);
            holder.place = (TextView)  view.findViewById(R.id.abnormal_listitem1_place);
            holder.icon = (ImageView)view.findViewById(R.id.abnormal_listitem1_icon);
            holder.expand = (TextView) view.findViewById(R.id.abnormal_listitem1_expand);
            holder.name.setText(mList.get(groupPosition).name);
            // Example: staffId 1234 is shown as (1234)—— in front of the hours.
            holder.staffId.setText("(" + mList.get(groupPosition).staffId + ")" + "——");
            holder.hour.setText(mList.get(groupPosition).hour);
            holder.BU.setText(mList.get(groupPosition).BU);
            holder.place.setText(mList.get(groupPosition).place);
            // The icon and hint follow the isExpanded value passed in by the list, so they flip
            // each time the group is redrawn after a tap.
            if(isExpanded){
                holder.icon.setBackgroundResource(R.drawable.all_up);
                holder.expand.setText(mContext.getString(R.string.abnormal_close));
            }else{
                holder.icon.setBackgroundResource(R.drawable.all_down);
                holder.expand.setText(mContext.getString(R.string.abnormal_open));
            }
        }
        return view;
    }

    static class ViewHolder{
        TextView name,staffId,hour,BU,place,expand,date;
        ImageView icon;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d(TAG,"-----------getChildView()-----------");
        ViewHolder holder;
        // Header groups still report one child, so a view must be returned; its date text is GONE,
        // so the child shows no content.
        if(!mList.get(groupPosition).buildDate.isEmpty()){
            View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_onduty_listheader,null);
            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.onduty_item_header);
            holder.date.setVisibility(View.GONE);
            holder.date.setClickable(false);
            return view;
        }else{
            ExpandableListViewForSecondLevel elv_second = new ExpandableListViewForSecondLevel(mContext);
            // A new nested list and adapter are built on every call from this entry's
            // abnormalitems.
            MyAbnormalExpandableListAdapter1 expandableListAdapter = new MyAbnormalExpandableListAdapter1(mContext, mList.get(groupPosition).abnormalitems);
            elv_second.setAdapter(expandableListAdapter);
            //把原始的箭头去掉
            elv_second.setDivider(null);
            elv_second.setGroupIndicator(null);
            elv_second.setChildIndicator(null);
            //子列表设置全部展开
            for (int i=0; i<expandableListAdapter.getGroupCount(); i++ ){
                elv_second.expandGroup(i);
            }
            return elv_second;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
