/*
 * Flat list adapter for abnormal notices that mixes date headers and detail rows. getView inflates
 * a header showing sDate when that field is non-empty. Otherwise it inflates a detail row filled
 * with code, staff, org and date, then branches on abnormalType. Type 3 puts the content in
 * content2 and shows no level or health. Other types underline content1, report taps on it through
 * OnPositionListener, show a step level badge and, for type 4 only, a health field. Every detail
 * row also maps its status to a label and a color.
 */
package com.TalnoVex.SmartCampus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.item.AbnormalNoticeItem;

import java.util.ArrayList;

public class MyAbnormalNoticeListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AbnormalNoticeItem> mList;
	private final static String TAG = "[FMP]" + MyAbnormalNoticeListAdapter.class.getSimpleName();

	public MyAbnormalNoticeListAdapter(Context context, ArrayList<AbnormalNoticeItem> list) {
		this.mContext=context;
		this.mList=list;
	}

	/**
	 * Callback the host registers to learn which position's content link was tapped.
	 */
	public interface OnPositionListener {
		void OnClick(int position);
	}

	private OnPositionListener positionListener;

	/**
	 * Must be set before any non-type-3 row's content is tapped, because the click handler calls
	 * it without a null check.
	 */
	public void setOnPositionListener(OnPositionListener lis) {
		this.positionListener = lis;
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
		// The position doubles as the id; with hasStableIds false, the list does not rely on ids
		// surviving data changes.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "-----------getView()-----------");
		ViewHolder holder;
		View view;
		// sDate must be non-null; a non-empty value means this entry is a header, and its detail
		// fields are not read.
		if(!mList.get(position).sDate.isEmpty()){
			view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_onduty_listheader,null);
			holder = new ViewHolder();
			holder.sDate = (TextView) view.findViewById(R.id.onduty_item_header);
			holder.sDate.setVisibility(View.VISIBLE);
			holder.sDate.setText(mList.get(position).sDate);
			holder.sDate.setClickable(false);
		}else {
			view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_abnormalnotice_detail_listitem, null);
			holder = new ViewHolder();
			holder.abnormalNewsCode = (TextView) view.findViewById(R.id.abnormal_notice_listitem_code);
			holder.staffName = (TextView) view.findViewById(R.id.abnormal_notice_listitem_staffName);
			holder.orgName = (TextView) view.findViewById(R.id.abnormal_notice_listitem_BU);
			holder.status = (TextView) view.findViewById(R.id.abnormal_notice_listitem_status);
			holder.fDate = (TextView) view.findViewById(R.id.abnormal_notice_listitem_fDate);
			holder.level = (TextView) view.findViewById(R.id.abnormal_notice_listitem_level);
			holder.leveltext = (TextView) view.findViewById(R.id.abnormal_notice_listitem_level_text);
			holder.content1 = (TextView) view.findViewById(R.id.abnormal_notice_listitem_reason1);
			holder.content2 = (TextView) view.findViewById(R.id.abnormal_notice_listitem_reason2);
			holder.healthText = (TextView) view.findViewById(R.id.abnormal_notice_listitem_health_text);
			holder.health = (TextView) view.findViewById(R.id.abnormal_notice_listitem_health);
			holder.abnormalNewsCode.setText(mList.get(position).abnormalNewsCode);
			// Example: name X and staffId 7 render as X(7). The char parentheses concatenate as
			// text because a String is on the left.
			holder.staffName.setText(mList.get(position).staffName + '(' + mList.get(position).staffId + ')');
			holder.orgName.setText(mList.get(position).orgName);
			holder.fDate.setText(mList.get(position).fDate);
			// abnormalType must be non-null, since equals is called on it.
			if (!mList.get(position).abnormalType.equals("3")) {
				holder.content2.setVisibility(View.GONE);
				holder.content1.setText(mList.get(position).content);
				// Underline is added to the paint's other flags.
				holder.content1.getPaint().setFlags(holder.content1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				holder.content1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured from this getView call, so the callback reports the
						// adapter position the row was built for.
						positionListener.OnClick(position);
					}
				});
				// The health views are set in both branches for each non-type-3 row, so only type
				// 4 shows them.
				if (mList.get(position).abnormalType.equals("4")) {
					holder.health.setVisibility(View.VISIBLE);
					holder.healthText.setVisibility(View.VISIBLE);
					holder.health.setText(mList.get(position).health);
				} else {
					holder.health.setVisibility(View.GONE);
					holder.healthText.setVisibility(View.GONE);
				}
				// Steps 1 to 3 each set text, color and background. Any other step leaves the
				// level view as the layout defines it, and a null step would throw in the string
				// switch.
				switch (mList.get(position).step) {
					case "1":
						holder.level.setText(mContext.getString(R.string.abnormal_notice_listitem_levelone));
						holder.level.setTextColor(Color.parseColor("#0EB2AC"));
						holder.level.setBackgroundResource(R.drawable.abnormal_notice_listitem_levelone);
						break;
					case "2":
						holder.level.setText(mContext.getString(R.string.abnormal_notice_listitem_leveltwo));
						holder.level.setTextColor(Color.parseColor("#FB7F1B"));
						holder.level.setBackgroundResource(R.drawable.abnormal_notice_listitem_leveltwo);
						break;
					case "3":
						holder.level.setText(mContext.getString(R.string.abnormal_notice_listitem_levelthree));
						holder.level.setTextColor(Color.parseColor("#D60C0C"));
						holder.level.setBackgroundResource(R.drawable.abnormal_notice_listitem_levelthree);
						break;
				}
			} else {
				// Type 3 hides the level label, the level badge and the health pair, and uses
				// content2, which gets an underline but no click listener.
				holder.content1.setVisibility(View.GONE);
				holder.level.setVisibility(View.GONE);
				holder.leveltext.setVisibility(View.GONE);
				holder.health.setVisibility(View.GONE);
				holder.healthText.setVisibility(View.GONE);
				holder.content2.setText(mList.get(position).content);
				holder.content2.getPaint().setFlags(holder.content2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
			// Status codes 0 to 3 each pick a label and a color; any other value leaves the status
			// text as inflated. A null status would throw, because a string switch calls hashCode.
			switch (mList.get(position).status) {
				case "0":
					holder.status.setText(mContext.getString(R.string.abnormal_notice_listitem_status1));
					holder.status.setTextColor(Color.parseColor("#D60C0C"));
					break;
				case "1":
					holder.status.setText(mContext.getString(R.string.abnormal_notice_listitem_status2));
					holder.status.setTextColor(Color.parseColor("#528EE3"));
					break;
				case "2":
					holder.status.setText(mContext.getString(R.string.abnormal_notice_listitem_status3));
					holder.status.setTextColor(Color.parseColor("#0EB2AC"));
					break;
				case "3":
					holder.status.setText(mContext.getString(R.string.abnormal_notice_listitem_status4));
					holder.status.setTextColor(Color.parseColor("#6B6B6B"));
					break;
			}
		}
		return view;
	}

	static class ViewHolder{
		TextView abnormalNewsCode,staffName,orgName,fDate,status,level,leveltext,content1,content2,healthText,health,sDate;
	}
}
