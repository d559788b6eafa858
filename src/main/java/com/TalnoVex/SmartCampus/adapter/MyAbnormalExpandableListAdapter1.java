/*
 * Shows a flat list of abnormal records as expandable-list groups that never expand: each group is
 * one record, reporting zero children, and getGroupView fills its row with the record's fDate and
 * content. The list is held by reference, so the caller changes it and then notifies the adapter.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.item.AbnormalNoticeItem;

import java.util.ArrayList;

/**
 * Second level of MyAbnormalExpandableListAdapter2: one row per abnormal record of a person (its
 * time and content); the records have no children.
 */
public class MyAbnormalExpandableListAdapter1 extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<AbnormalNoticeItem> mList;
    /**
     * Log tag written by getGroupView on every bind.
     */
    private final static String TAG = "[FMP]" + MyAbnormalExpandableListAdapter1.class.getSimpleName();

    public MyAbnormalExpandableListAdapter1(Context context, ArrayList<AbnormalNoticeItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With zero children per group the list never asks for child rows, so the child methods
        // below only return empty values.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; with hasStableIds false the list does not rely on them across
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getGroupView()-----------");
        // A recycled row is reused as it is; both texts are set on every call so no earlier
        // record's values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_abnormal_list_listitem2, null);
        }
        ((TextView) convertView.findViewById(R.id.abnormal_listitem2_time)).setText(mList.get(groupPosition).fDate);
        ((TextView) convertView.findViewById(R.id.abnormal_listitem2_content)).setText(mList.get(groupPosition).content);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
