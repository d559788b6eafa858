/*
 * Shows the logged-in repairer's name, unit and photo from values stored in preferences, and opens
 * the appraisal and summary screens from their icons. The single-type imports bind the contract
 * and presenter to the ones in the workcenter package, which shadow the same-named types declared
 * in this package. When showIdentity receives the identity reply, it saves the value and then asks
 * the presenter for the order count and the latest order.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.myappraise.MyAppraiseActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.mysummary.MySummaryActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.workcenter.Fragment_WorkCenter_Contract;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.workcenter.Fragment_WorkCenter_Presenter;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Information extends MainFraApplication implements Fragment_WorkCenter_Contract.View,View.OnClickListener{

    private static final String TAG = "[FMP]" + Fragment_Information.class.getSimpleName();
    /**
     * Set once in onCreateView; every later call on it assumes onCreateView has already run.
     */
    private Fragment_WorkCenter_Contract.Presenter mPresenter;
    private LinearLayout layout;
    private ImageViewForRoundByXfermode img_head;
    private ImageView img_appraise,img_summary,img_history;
    private TextView tv_name,tv_bu,tv_done_count;
    private ListView listView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_information, container, false);
        // The order matters here, because initData writes into views that initView looks up.
        // Swapping these two calls would throw NullPointerException.
        setPresenter(new Fragment_WorkCenter_Presenter<>(getContext(), this));
        initView(view);
        initData();
        return  view;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    private void initData()
    {
        // If the stored path is empty or the literal text "null", Picasso is skipped and img_head
        // stays as inflated. Otherwise the portrait drawable shows while the image loads and again
        // if loading fails.
        if(!PreferencesUtil.getStaffPicPath(getContext()).equals("null")&&!PreferencesUtil.getStaffPicPath(getContext()).isEmpty())
        {
            Picasso.with(getContext()).load(PreferencesUtil.getStaffPicPath(getContext())).placeholder(R.drawable.mine_portrait).error(R.drawable.mine_portrait).into(img_head);
        }
        tv_name.setText(PreferencesUtil.getName(getContext()));
        tv_bu.setText(PreferencesUtil.getBUName(getContext()));
    }
    private void initView(View v)
    {
        layout = v.findViewById(R.id.center_advertisement);
        img_head = v.findViewById(R.id.img_head);
        tv_name = v.findViewById(R.id.tv_name);
        tv_bu = v.findViewById(R.id.tv_bu);
        img_appraise = v.findViewById(R.id.img_appraise);
        img_summary = v.findViewById(R.id.img_summary);
        img_history = v.findViewById(R.id.img_history);
        listView = v.findViewById(R.id.list_recent);
        img_history.setOnClickListener(this);
        img_summary.setOnClickListener(this);
        img_appraise.setOnClickListener(this);
    }

    @Override
    public void setPresenter(Fragment_WorkCenter_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void showIdentity(JSONObject jsonObject) {
        try {
            // getInt throws JSONException if "data" is missing or not numeric, and then nothing is
            // saved and neither follow-up request is made. The identity is saved before the count
            // and latest-order requests are issued; for example, {"status":1,"data":2} stores 2.
            PreferencesUtil.setRepairIdentity(getContext(), jsonObject.getInt("data"));
            mPresenter.getOrderCount();
            mPresenter.getLatestOrder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showOrderCount(JSONObject jsonObject) {

    }

    @Override
    public void showLatestOrder(JSONObject jsonObject) {

    }

    @Override
    public void onClick(View view) {
        // Each handled icon opens its screen with a slide-in-from-right animation while the
        // current screen holds. requireNonNull throws if the fragment is detached, since
        // getActivity then returns null.
        switch (view.getId())
        {
            case R.id.img_appraise:
                startActivity(new Intent(getActivity(),MyAppraiseActivity.class));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.img_summary:
                startActivity(new Intent(getActivity(), MySummaryActivity.class));
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.img_history:

                break;
        }
    }
}
