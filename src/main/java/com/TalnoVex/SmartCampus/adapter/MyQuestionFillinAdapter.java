/*
 * Binds questionnaire questions to reusable rows and keeps the answers in the public
 * questionRespItems map, which the constructor fills with one entry per position before any row is
 * drawn. Switch and text rows write their answers straight into that map from their own listeners,
 * each time replacing the whole entry. Chooser and location rows write nothing here. Their taps
 * hand the position, question id, type and target views to the OnChooseListener or
 * OnPositionListener, which must be registered before such a row is tapped. Views are recycled
 * through a ViewHolder, so each bind rebinds listeners and restores the stored answer.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.item.QuestionListItem;
import com.TalnoVex.SmartCampus.data.item.QuestionRespItem;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Questionnaire form. questionType picks the input: "1" a switch, "2" a chooser, "3" free text,
 * "4" a location with a map. Answers collect in questionRespItems, keyed by list position.
 */
public class MyQuestionFillinAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyQuestionFillinAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<QuestionListItem> mList;
    private OnPositionListener positionListener;
    private OnChooseListener chooseListener;

    /**
     * Keys run from 0 to size-1, matching list positions; a LinkedHashMap keeps that order when
     * iterated, and put on an existing key replaces the value without moving it.
     */
    public Map<Integer, QuestionRespItem> questionRespItems;

    public MyQuestionFillinAdapter(Context context, ArrayList<QuestionListItem> list) {
        mContext = context;
        mList = list;
        questionRespItems = new LinkedHashMap<>();
        // An empty list leaves the map empty.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                QuestionRespItem questionRespItem = new QuestionRespItem();
                questionRespItem.setQuestionId(list.get(i).questionId);
                questionRespItem.setQuestionType(list.get(i).questionType);
                // Switch questions start at "0" (off), so an untouched switch still has an answer;
                // other types start with no value.
                if ("1".equals(list.get(i).questionType)) {
                    questionRespItem.setQuestionVal("0");
                }
                questionRespItems.put(i, questionRespItem);
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView question;
        Switch aSwitch;
        TextView choose;
        EditText edittext;
        LinearLayout layout;
        TextView position;
        MapView mapView;
        TextView refreshlocation;
        TextWatcher watcher;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Final copies let the anonymous listeners below capture the position and question of this
        // bind.
        final int pos = position;
        final QuestionListItem questionListItem = (QuestionListItem) getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_fill_listitem, null);
            holder.question = (TextView) convertView.findViewById(R.id.special_notice_fillin_listitem_question);
            holder.aSwitch = (Switch) convertView.findViewById(R.id.special_notice_fillin_listitem_switch);
            holder.choose = (TextView) convertView.findViewById(R.id.special_notice_fillin_listitem_choose);
            holder.edittext = (EditText) convertView.findViewById(R.id.special_notice_fillin_listitem_edittext);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.special_notice_fillin_listitem_layout);
            holder.position = (TextView) convertView.findViewById(R.id.special_notice_fillin_position);
            holder.mapView = (MapView) convertView.findViewById(R.id.special_notice_fillin_map);
            holder.refreshlocation = (TextView) convertView.findViewById(R.id.special_notice_fillin_refreshlocation);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.question.setText(questionListItem.questionName);

        // questionType must not be null, since a string switch on null throws
        // NullPointerException.
        switch (questionListItem.questionType) {
            case "1":
                holder.aSwitch.setVisibility(View.VISIBLE);
                holder.choose.setVisibility(View.GONE);
                holder.edittext.setVisibility(View.GONE);
                holder.layout.setVisibility(View.GONE);
                // A reused row shows this question's stored answer, not the last one's.
                holder.aSwitch.setChecked("1".equals(questionRespItems.get(pos).getQuestionVal()));
                // setOnClickListener replaces the listener left by the row's previous question, so
                // only the current question is written. The state is read on click, after the
                // switch has toggled, giving "1" for on and "0" for off.
                holder.aSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionRespItem questionRespItem = new QuestionRespItem();
                        questionRespItem.setQuestionId(questionListItem.questionId);
                        questionRespItem.setQuestionType(questionListItem.questionType);
                        if (holder.aSwitch.isChecked())
                            questionRespItem.setQuestionVal("1");
                        else
                            questionRespItem.setQuestionVal("0");
                        questionRespItems.put(pos, questionRespItem);
                    }
                });
                break;
            case "2":
                holder.aSwitch.setVisibility(View.GONE);
                holder.choose.setVisibility(View.VISIBLE);
                holder.edittext.setVisibility(View.GONE);
                holder.layout.setVisibility(View.GONE);
                //选择按钮hint
                holder.choose.setHint(questionListItem.placeholder);
                // As with the switch, this replaces the earlier listener on a reused row.
                holder.choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // chooseListener must already be set; the chooser text view is passed
                        // along, and the option list and multi-choice flag come from the question.
                        chooseListener.OnClick(pos, questionListItem.selection, questionListItem.isMultiFlag, holder.choose, questionListItem.questionId, questionListItem.questionType);
                    }
                });
                break;
            case "3":
                holder.aSwitch.setVisibility(View.GONE);
                holder.choose.setVisibility(View.GONE);
                holder.edittext.setVisibility(View.VISIBLE);
                holder.layout.setVisibility(View.GONE);
                // The watcher of the row's last question goes before this question's answer is
                // shown, so typing writes only to this question. Text already shown is kept, so
                // the cursor stays where it is.
                holder.edittext.removeTextChangedListener(holder.watcher);
                String answer = questionRespItems.get(pos).getQuestionVal();
                // A null stored answer is compared as an empty string, so a fresh question on an
                // empty field is not reset; for example, a null answer against empty text counts
                // as equal and setText is skipped.
                if (!TextUtils.equals(holder.edittext.getText(), answer == null ? "" : answer)) {
                    holder.edittext.setText(answer);
                }
                // The new watcher is kept in the holder so the next bind of this row can remove it
                // first.
                holder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit stores the field's full current text and replaces the
                        // previous entry for this position.
                        QuestionRespItem questionRespItem = new QuestionRespItem();
                        questionRespItem.setQuestionId(questionListItem.questionId);
                        questionRespItem.setQuestionType(questionListItem.questionType);
                        questionRespItem.setQuestionVal(s.toString());
                        questionRespItems.put(pos, questionRespItem);
                    }
                };
                holder.edittext.addTextChangedListener(holder.watcher);
                break;
            case "4":
                holder.aSwitch.setVisibility(View.GONE);
                holder.choose.setVisibility(View.GONE);
                holder.edittext.setVisibility(View.GONE);
                holder.layout.setVisibility(View.VISIBLE);
                //刷新位置listener
                holder.refreshlocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positionListener.OnClick(pos, holder.mapView, holder.position, questionListItem.questionId, questionListItem.questionType);
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Receives a location refresh for one row: its position, map view, address text view, question
     * id and type.
     */
    public interface OnPositionListener {
        void OnClick(int position, MapView mapView, TextView bdAdress, String questionId, String questionType);
    }

    /**
     * Receives a chooser tap: the position, the option list, the multi-choice flag string, the
     * row's chooser text view, and the question id and type.
     */
    public interface OnChooseListener {
        void OnClick(int position, ArrayList<Map<String, String>> nameList, String multiFlag, TextView textView, String questionId, String questionType);
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnPositionListener(OnPositionListener onPositionListener) {
        positionListener = onPositionListener;
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        chooseListener = onChooseListener;
    }
}
