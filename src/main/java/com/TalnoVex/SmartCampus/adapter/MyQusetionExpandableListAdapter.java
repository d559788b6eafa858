/*
 * Shows questionnaire submissions as an expandable list. Each group is one submission headed by a
 * staff name, staff id and date, and its children are that submission's question and answer pairs.
 * Group and child rows use different layouts but share one ViewHolder class, and each kind fills
 * only its own two fields. Answers are coloured by status: grey for "0" and red otherwise.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.item.QuestionnaireListItem;

import java.util.ArrayList;

public class MyQusetionExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "[FMP]" + MyQusetionExpandableListAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<QuestionnaireListItem> mList;

    public MyQusetionExpandableListAdapter(Context context, ArrayList<QuestionnaireListItem> list){
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mList = list;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getQuestionnaireList must not return null.
        return mList.get(groupPosition).getQuestionnaireList().size();
    }

    @Override
    public QuestionnaireListItem getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getQuestionnaireList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are group positions and child ids are child positions, so child ids repeat
        // across groups; hasStableIds returns false to match.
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

    /**
     * Group rows fill staffName and date, and child rows fill questionName and questionVal; the
     * other two fields stay null in each holder.
     */
    static class ViewHolder{
        TextView staffName;
        TextView date;
        TextView questionName;
        TextView questionVal;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getGroupView()-----------");
        ViewHolder holder = null;
        // Inflation and view lookup happen only when no recycled group row is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_listitem, null);
            holder = new ViewHolder();
            holder.staffName = (TextView) convertView.findViewById(R.id.special_notice_listitem_staffName);
            holder.date = (TextView) convertView.findViewById(R.id.special_notice_listitem_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Shows the name followed by the id in parentheses; for example, name "A" and id "7" give
        // "A(7)".
        holder.staffName.setText(mList.get(groupPosition).getStaffName() + "(" + mList.get(groupPosition).getStaffId() + ")");
        holder.date.setText(mList.get(groupPosition).getDate());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getChildView()-----------");
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_listitem_item, null);
            holder = new ViewHolder();
            holder.questionName = (TextView) convertView.findViewById(R.id.special_notice_listitem_item_question);
            holder.questionVal = (TextView) convertView.findViewById(R.id.special_notice_listitem_item_answer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The group's questionnaire list is read again for each field; the entry at childPosition
        // supplies the question and its answer.
        holder.questionName.setText(mList.get(groupPosition).getQuestionnaireList().get(childPosition).getQuestionName());
        holder.questionVal.setText(mList.get(groupPosition).getQuestionnaireList().get(childPosition).getQuestionVal());
        // getStatus must not return null; only the exact "0" gives grey, and any other status
        // gives red.
        if (mList.get(groupPosition).getQuestionnaireList().get(childPosition).getStatus().equals("0"))
            holder.questionVal.setTextColor(Color.parseColor("#6b6b6b"));
        else
            holder.questionVal.setTextColor(Color.parseColor("#d60c0c"));

        return convertView;
    }

    /**
     * Returning true lets child rows be selected and clicked.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
