package com.TalnoVex.SmartCampus.main.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.SmartCampus.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;

/**
 * Mine tab: the signed-in staff's portrait, name and BU, and the entries to the team list and to
 * the scanner in its join-a-team mode.
 */
public class MainFragment_Mine extends Fragment {

    private static final String TAG = "[FMP]" + MainFragment_Mine.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_mine, container, false);
        ImageView portrait = mView.findViewById(R.id.mine_portrait);
        String picPath = PreferencesUtil.getStaffPicPath(getContext());
        // Picasso refuses an empty path, so a staff without a picture gets the placeholder itself.
        if (!picPath.isEmpty()) {
            Picasso.with(getContext()).load(picPath).placeholder(R.drawable.mine_portrait).error(R.drawable.mine_portrait).into(portrait);
        } else {
            portrait.setImageResource(R.drawable.mine_portrait);
        }
        ((TextView) mView.findViewById(R.id.mine_name)).setText(PreferencesUtil.getName(getContext()));
        ((TextView) mView.findViewById(R.id.mine_bu)).setText(PreferencesUtil.getBUName(getContext()));

        mView.findViewById(R.id.mine_teams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FMTeamListActivity.class));
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        mView.findViewById(R.id.mine_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // scannerType 1: join the team whose code is scanned.
                Intent intent = new Intent(getActivity(), CameraScanningActivity.class);
                intent.putExtra("scannerType", 1);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        return mView;
    }
}
