/*
 * Binds a list of order maps to rows showing a picture, machine, fault, description, time, place
 * and applicant, plus up to two action buttons. getView asks actionsOf which actions fit the
 * order's statusId and the identity kept in preferences, and bind shows, labels and wires each
 * button. A tap goes to act, which either calls the onClickProcess listener directly or opens
 * another screen for result, with the action code as request code and the order id as an extra.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise.AddAppraiseActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise.lookappraise.LookAppraiseActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.dispatch.DispatchActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.AddSummaryActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.looksummary.LookSummaryActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * 修象——工单列表adapter
 * One repair order per row. With a listener, the row also offers what the order's status (the ids
 * MyRepairDetailAdapter names) asks of the signed-in user's identity; without one (the work centre) it shows the
 * order only. Screens it opens return RESULT_OK to the list, which then reloads.
 */
public class MyRepairTodoAdapter extends BaseAdapter {
    // The identities /identity/getIdentity answers.
    private static final int APPLICANT = 1, DISPATCHER = 2, REPAIRER = 3;
    /**
     * Action codes: each is also the index of its label in LABELS and the request code act uses
     * when it opens a screen, so the three must stay in step; 0 means no action.
     */
    private static final int DISPATCH = 1, ACCEPT = 2, REFUSE = 3, ARRIVAL = 4, FINISH = 5, DONE = 6, NOT_DONE = 7,
            REMIND = 8, SUMMARY = 9, APPRAISE = 10, LOOK_SUMMARY = 11, LOOK_APPRAISE = 12;
    /**
     * Entry 0 is never read, since bind hides a button whose action is 0 before looking up a
     * label.
     */
    private static final int[] LABELS = {0, R.string.repair_act_dispatch, R.string.repair_act_accept,
            R.string.repair_act_refuse, R.string.repair_act_arrival, R.string.repair_act_finish,
            R.string.repair_act_done, R.string.repair_act_not_done, R.string.repair_act_remind,
            R.string.repair_act_summary, R.string.repair_act_appraise, R.string.repair_act_look_summary,
            R.string.repair_act_look_appraise};

    private Context context;
    private List<Map<String, String>> list;
    private int module;
    private onClickProcess click;

    public MyRepairTodoAdapter(Context context, List<Map<String, String>> list, int module, onClickProcess click) {
        this.context = context;
        this.list = list;
        this.module = module;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> map = list.get(position);
        ViewHolder holder;
        // Rows are recycled: the ViewHolder kept in the tag saves the findViewById lookups, and
        // every field and both buttons are set again below for this order.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_repair_todo_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_order);
            holder.tv_machine = (TextView) convertView.findViewById(R.id.tv_machine);
            holder.tv_fault = (TextView) convertView.findViewById(R.id.tv_fault);
            holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
            holder.tv_applicant = (TextView) convertView.findViewById(R.id.tv_applicant);
            holder.btn_first = (Button) convertView.findViewById(R.id.btn_first);
            holder.btn_second = (Button) convertView.findViewById(R.id.btn_second);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String url = map.get("url");
        // With no URL the default picture is set directly; with one, the same picture shows while
        // loading and on failure, so a recycled row never keeps another order's image.
        if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(url).fit().centerCrop()
                    .placeholder(R.drawable.goodstrack_default_picture)
                    .error(R.drawable.goodstrack_default_picture).into(holder.img);
        } else {
            holder.img.setImageResource(R.drawable.goodstrack_default_picture);
        }
        holder.tv_machine.setText(map.get("machineName"));
        holder.tv_fault.setText(map.get("faultTypeName"));
        holder.tv_describe.setText(map.get("description"));
        holder.tv_time.setText(map.get("occurTime"));
        holder.tv_place.setText(map.get("location"));
        holder.tv_applicant.setText(map.get("applicantName"));

        // Without a listener both buttons stay hidden, so act, which needs the listener for its
        // direct calls, is never reached; a missing second action hides the second button.
        int[] actions = click == null ? new int[0] : actionsOf(map.get("statusId"));
        bind(holder.btn_first, actions.length > 0 ? actions[0] : 0, map);
        bind(holder.btn_second, actions.length > 1 ? actions[1] : 0, map);
        return convertView;
    }

    /** What an order at this status asks of the signed-in user. */
    private int[] actionsOf(String statusId) {
        // statusId must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // for null or any other text.
        int status = Integer.parseInt(statusId);
        // Example: a repairer sees an order at status 3 with Accept and Refuse; at status 13 a
        // dispatcher gets Look appraise and a repairer gets Summary. An identity other than the
        // three known, or a status not listed for it, falls through to no buttons.
        int identity = PreferencesUtil.getRepairIdentity(context);
        if (identity == DISPATCHER) {
            if (status == 1 || status == 5 || status == 17) return new int[]{DISPATCH};
            if (status == 13) return new int[]{LOOK_APPRAISE};
            if (status == 14) return new int[]{LOOK_SUMMARY};
        } else if (identity == REPAIRER) {
            if (status == 2 || status == 3) return new int[]{ACCEPT, REFUSE};
            if (status == 4) return new int[]{ARRIVAL};
            if (status == 6 || status == 16) return new int[]{FINISH};
            if (status == 12 || status == 13) return new int[]{SUMMARY};
            if (status == 14) return new int[]{LOOK_SUMMARY};
        } else if (identity == APPLICANT) {
            if (status == 11) return new int[]{DONE, NOT_DONE};
            // Any status of 10 or below, including 0 or a negative one, gets Remind for an
            // applicant.
            if (status <= 10 || status == 16 || status == 17) return new int[]{REMIND};
            if (status == 12 || status == 14) return new int[]{APPRAISE};
            if (status == 13) return new int[]{LOOK_APPRAISE};
        }
        return new int[0];
    }

    private void bind(Button button, final int action, final Map<String, String> map) {
        if (action == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        // Visibility is restored because a recycled button may have been hidden for an earlier
        // row, and the listener is replaced so a tap acts on this row's order.
        button.setVisibility(View.VISIBLE);
        button.setText(LABELS[action]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act(action, map);
            }
        });
    }

    private void act(int action, Map<String, String> map) {
        String orderId = map.get("id");
        String taskId = map.get("taskId");
        String repairerStaffId = map.get("repairerStaffId");
        Intent intent = null;
        // Actions that call the listener return at once; those that open a screen break out of the
        // switch, so the shared orderId extra and the launch below apply to them.
        switch (action) {
            case DISPATCH:
                intent = new Intent(context, DispatchActivity.class);
                // Dispatch also needs the application and task ids; the summary and appraisal
                // screens get the status instead.
                intent.putExtra("appId", map.get("applicationId"));
                intent.putExtra("taskId", taskId);
                break;
            case ACCEPT:
            case REFUSE:
                click.getProcess(0, action == ACCEPT ? 1 : 0, 0, orderId, repairerStaffId, taskId, 2);
                return;
            case ARRIVAL:
                click.getConfirmArrival(orderId, taskId, map.get("machineId"));
                return;
            case FINISH:
                click.getProcess(0, 0, 0, orderId, repairerStaffId, taskId, 4);
                return;
            case DONE:
            case NOT_DONE:
                click.getProcess(action == DONE ? 1 : 0, 0, 0, orderId, repairerStaffId, taskId, 5);
                return;
            case REMIND:
                click.getPush(orderId, repairerStaffId, map.get("statusId"));
                return;
            case SUMMARY:
                intent = new Intent(context, AddSummaryActivity.class);
                intent.putExtra("statusId", map.get("statusId"));
                break;
            case APPRAISE:
                intent = new Intent(context, AddAppraiseActivity.class);
                intent.putExtra("statusId", map.get("statusId"));
                break;
            case LOOK_SUMMARY:
                intent = new Intent(context, LookSummaryActivity.class);
                break;
            case LOOK_APPRAISE:
                intent = new Intent(context, LookAppraiseActivity.class);
                break;
            // Any other code, including 0, opens nothing; intent stays null only on this path,
            // which returns before it is used.
            default:
                return;
        }
        // The action code becomes the request code, so the caller's onActivityResult can tell
        // which screen returned; the casts need context to be an Activity, else
        // ClassCastException.
        intent.putExtra("orderId", orderId);
        ((Activity) context).startActivityForResult(intent, action);
        ((Activity) context).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    /**
     * Views of one inflated row, found once and kept in its tag.
     */
    static class ViewHolder {
        ImageView img;
        TextView tv_machine, tv_fault, tv_describe, tv_time, tv_place, tv_applicant;
        Button btn_first, btn_second;
    }

    /**
     * The row's actions, in the order TodoActivity_Presenter reads them: getProcess(finish, receipt, reserved,
     * orderId, repairerStaffId, taskId, operation) with operation 2 accept (receipt 1) or refuse (receipt 0),
     * 3 arrival, 4 repair finished, 5 confirm done (finish 1) or not done (finish 0); getPush(orderId,
     * repairerStaffId, statusId); getConfirmArrival scans the machine before operation 3.
     */
    public interface onClickProcess {
        void getProcess(int finish, int receipt, int reserved, String orderId, String repairerStaffId,
                        String taskId, int operation);

        void getPush(String orderId, String repairerStaffId, String statusId);

        void getConfirmArrival(String orderId, String taskId, String machineId);
    }
}
