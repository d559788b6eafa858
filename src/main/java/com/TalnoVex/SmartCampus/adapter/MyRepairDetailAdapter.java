/*
 * Shows the progress history of a repair order, one row per step, from maps carrying fTime and
 * statusId. Each bind splits the timestamp into a date line and a time line and turns the numeric
 * status into a fixed label. The labels cover submission, automatic or manual dispatch, acceptance
 * or refusal by repairers and helpers, on-site work, completion, the applicant's confirmation or
 * rating, a summary, cancellation and a missed-acceptance timeout. The applicant, staff id and
 * phone views are blanked on every bind.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyRepairDetailAdapter extends BaseAdapter {

    private Context context ;
    private List<Map<String,String>> list ;

    public MyRepairDetailAdapter(Context context, List<Map<String,String>> list){
        this.context = context ;
        this.list = list ;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null ;
        // Unchecked cast: each element of list must be a Map<String,String>.
        Map<String,String> map = (Map<String, String>) getItem(position) ;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_repair_detail_item,null);
            holder = new ViewHolder() ;
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time) ;
            // The status text is shown in the view with id tv_title.
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_title) ;
            holder.tv_applicant = (TextView) convertView.findViewById(R.id.tv_applicant) ;
            holder.tv_staffId = (TextView) convertView.findViewById(R.id.tv_staffId) ;
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone) ;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag() ;
        }
        try {
            // fTime must match yyyy-MM-dd HH:mm:ss; a missing or differently shaped value throws,
            // the trace is printed, and the time view is not set for this bind.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(map.get("fTime"));
            // The three-letter year pattern still formats the full year, since only exactly two
            // letters truncate it.
            String day = new SimpleDateFormat("yyy-MM-dd").format(date);
            String time = new SimpleDateFormat("HH:mm:ss").format(date);
            // The date goes on the first line and the time on the second; for example, a parsed
            // time of 08:30:00 ends the text with a newline, a space and 08:30:00.
            holder.tv_time.setText(day + "\n " + time);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each test compares the exact string, so at most one label applies; a statusId outside 1
        // to 17, or a missing one, sets no label.
        if("1".equals(map.get("statusId"))){
            holder.tv_status.setText("提交报修工单");
        }
        if("2".equals(map.get("statusId"))){
            holder.tv_status.setText("智能派单");
        }
        if("3".equals(map.get("statusId"))){
            holder.tv_status.setText("人工派单");
        }
        if("4".equals(map.get("statusId"))){
            holder.tv_status.setText("维修人员接单");
        }
        if("5".equals(map.get("statusId"))){
            holder.tv_status.setText("维修人员拒绝接单");
        }
        if("6".equals(map.get("statusId"))){
            holder.tv_status.setText("维修人员到场维修");
        }
        if("7".equals(map.get("statusId"))){
            holder.tv_status.setText("维修人员协助申请");
        }
        if("8".equals(map.get("statusId"))){
            holder.tv_status.setText("协助人员接单");
        }
        if("9".equals(map.get("statusId"))){
            holder.tv_status.setText("协助人员拒绝接单");
        }
        if("10".equals(map.get("statusId"))){
            holder.tv_status.setText("协助人员到场维修");
        }
        if("11".equals(map.get("statusId"))){
            holder.tv_status.setText("维修完成");
        }
        if("12".equals(map.get("statusId"))){
            holder.tv_status.setText("报修人员确认维修完成");
        }
        if("13".equals(map.get("statusId"))){
            holder.tv_status.setText("报修人评价");
        }
        if("14".equals(map.get("statusId"))){
            holder.tv_status.setText("维修人纪要");
        }
        if("15".equals(map.get("statusId"))){
            holder.tv_status.setText("撤销工单");
        }
        if("16".equals(map.get("statusId"))){
            holder.tv_status.setText("报修人员确认维修未完成");
        }
        if("17".equals(map.get("statusId"))){
            holder.tv_status.setText("维修人员超时未接单");
        }
        // These three views are emptied on every bind, so no row shows text in them.
        holder.tv_phone.setText("");
        holder.tv_applicant.setText("");
        holder.tv_staffId.setText("");
        return convertView ;
    }
    static class ViewHolder{
        TextView tv_time ;
        TextView tv_status ;
        TextView tv_applicant ;
        TextView tv_staffId ;
        TextView tv_phone ;
    }
}
