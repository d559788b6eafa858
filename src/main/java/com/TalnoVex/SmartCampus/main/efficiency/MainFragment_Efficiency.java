/*
 * Builds the efficiency tab: a search button, a grid of entry points, an advertisement carousel
 * and a news list. The grid is filled when the view is created, from three fixed entries followed
 * by entries stored in preferences. Each grid click goes either to a web view or, by entry id, to
 * a native screen. The carousel and list depend on the presenter: onCreateView calls its start,
 * and the presenter later passes the server's JSON to setAdvertisementInfo, which rebuilds both.
 * Web links from the grid, carousel and list all replace a {token} placeholder with the stored
 * token before WebviewActivity opens.
 */
package com.TalnoVex.SmartCampus.main.efficiency;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyEfficiencyAdArrayAdapter;
import com.TalnoVex.SmartCampus.adapter.MyEfficiencyAutoPageAdapter;
import com.TalnoVex.SmartCampus.data.local.GridViewForEfficiencyAutoPage;
import com.TalnoVex.SmartCampus.data.local.ViewHolderForBanner;
import com.TalnoVex.SmartCampus.main.efficiency.attendance.FEAttendancePagerActivity;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.CenterActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.FEHumanFaceActivity;
import com.TalnoVex.SmartCampus.main.efficiency.footprint.FEFootprintActivity;
import com.TalnoVex.SmartCampus.main.efficiency.footprint.detail.FootprintDetailActivity;
import com.TalnoVex.SmartCampus.main.efficiency.goodstrack.GoodsTrackActivity;
import com.TalnoVex.SmartCampus.main.efficiency.onoff.FEOnOffActivity;
import com.TalnoVex.SmartCampus.main.efficiency.people.FEPeopleActivity;
import com.TalnoVex.SmartCampus.main.efficiency.search.FESearchActivity;
import com.TalnoVex.SmartCampus.main.efficiency.statistics.FEStatisticsActivity;
import com.TalnoVex.SmartCampus.main.efficiency.temperature.TemperatureActivity;
import com.TalnoVex.SmartCampus.main.efficiency.visitor.VisitorActivity;
import com.TalnoVex.SmartCampus.main.efficiency.webview.WebviewActivity;
import com.TalnoVex.SmartCampus.main.efficiency.workdynamics.WorkDynamicsActivity;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.SmartCampus.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;
import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;
import com.zhpan.viewpager.view.CircleViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the View side of the contract; the presenter keeps a direct reference to this fragment
 * and calls back into it on the main thread.
 */
public class MainFragment_Efficiency extends MainFraApplication implements MainFragment_Efficiency_Contract.View {

    private static final String TAG = "[FMP]" + MainFragment_Efficiency.class.getSimpleName();

    /**
     * Created in onCreate and null until then, which is why onCreateView and loaddata check it
     * before use.
     */
    MainFragment_Efficiency_Contract.Presenter mPresenter;
    private RelativeLayout layout;
    private ListView mListView;
    /**
     * Role value reread from preferences on each view creation. A value of 2 sends the footprint
     * entry to the overview screen instead of the personal detail screen, and the value is also
     * passed to the attendance screens.
     */
    private int isManager;
    /**
     * Staff id from preferences, sent as the staffId extra whichever footprint screen opens.
     */
    private String staffId;
    private SharedPreferences sp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp=getContext().getSharedPreferences("FiiRichHumanInfo",Context.MODE_PRIVATE);
        // The presenter is built before any view exists, so onCreateView can start it; it keeps
        // both this fragment and its context.
        setPresenter(new MainFragment_Efficiency_Presenter(getContext(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_efficiency, container, false);
        // Role, staff id and entry list are read each time the view is inflated, so a change saved
        // in preferences shows up the next time the tab's view is rebuilt.
        isManager = PreferencesUtil.getManager(getContext());
        staffId = PreferencesUtil.getStaffId(getContext());
        JSONArray entranceInfo = PreferencesUtil.getEntranceInfo(getContext());
        ImageView search = mView.findViewById(R.id.efficiency_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getContext(), FESearchActivity.class);
                in.putExtra("searchFlag",1);
                startActivity(in);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        // Empty container that setAdvertisementInfo fills with a carousel once the server reply
        // arrives.
        layout = mView.findViewById(R.id.efficiency_advertisement);

        GridViewForEfficiencyAutoPage mGrid = mView.findViewById(R.id.efficiency_automatic);
        initMenu(mGrid,entranceInfo);

        mListView = mView.findViewById(R.id.efficiency_listview);
        // News rows open their own URL; the listener reads title and URL from the tapped row's
        // text views rather than from the data list.
        mListView.setOnItemClickListener(itemListener);

        // start shows the loading indicator and requests carousel and news data; the reply reaches
        // setAdvertisementInfo later, on the main thread, and only while the fragment is still
        // added.
        if (mPresenter != null) {
            mPresenter.start();
        }

        return mView;
    }

    /**
     * Builds the grid's entry list and adapter. The three fixed entries always come first, in the
     * order organization, work dynamics, footprint, each with a Drawable icon. Stored entries
     * follow in array order with their icon as a path string, so the adapter receives both types
     * under entrancePicPath. A stored entry whose getJSONObject or getString call throws is logged
     * and skipped, and the others are still added.
     */
    private void initMenu(GridViewForEfficiencyAutoPage grid, JSONArray entranceInfo) {
        List<Map<String, Object>> entranceList = new ArrayList<>();
        Map<String, Object> organization = new HashMap<>();
        // Fixed entries use isWebFlag "0" so their clicks go through the id switch, where 1004
        // opens the team list.
        organization.put("entranceId", 1004);
        organization.put("entranceName", getString(R.string.efficiency_organization));
        organization.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_team));
        organization.put("isWebFlag", "0");
        organization.put("webUrl", "");
        entranceList.add(organization);
        Map<String, Object> workdynamics = new HashMap<>();
        workdynamics.put("entranceId", 1005);
        workdynamics.put("entranceName", getString(R.string.workdynamics));
        workdynamics.put("entrancePicPath", getResources().getDrawable(R.drawable.efficiency_workdynamics));
        workdynamics.put("isWebFlag", "0");
        workdynamics.put("webUrl", "");
        entranceList.add(workdynamics);

            // Fixed footprint entry, id 1007; which screen it opens depends on isManager at click
            // time.
            Map<String,Object> footprint = new HashMap<>();
            footprint.put("entranceId",1007);
            footprint.put("entranceName",getString(R.string.efficiency_footprint));
            footprint.put("entrancePicPath",getResources().getDrawable(R.drawable.efficiency_footprint));
            footprint.put("isWebFlag","0");
            footprint.put("webUrl","");
            entranceList.add(footprint);

        for (int i = 0; i < entranceInfo.length(); i++) {
            try {
                JSONObject object = entranceInfo.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                // Stored ids arrive as strings and are kept as Integers like the fixed ids, so a
                // stored "1002" becomes 1002.
                map.put("entranceId", Integer.parseInt(object.getString("entranceId")));
                map.put("entranceName", object.getString("entranceName"));
                map.put("entrancePicPath", object.getString("entrancePicPath"));
                map.put("isWebFlag", object.getString("isWebFlag"));
                map.put("webUrl", object.getString("webUrl"));
                entranceList.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        final MyEfficiencyAutoPageAdapter adapter = new MyEfficiencyAutoPageAdapter(getContext(), entranceList);
        grid.setAdapter(adapter);
        // Clicks come back through itemCallBack together with the entry's map.
        adapter.setOnItemClickListener(itemCallBack);
    }

    /**
     * Handles grid clicks. With isWebFlag "1", webUrl opens in the web view. With "0", a screen is
     * picked by its entranceId (1004, 1005 and 1007 for the built-ins). Any other flag, or a
     * number with no case, does nothing.
     */
    private GridViewForEfficiencyAutoPage.OnItemClickCallBack itemCallBack = new GridViewForEfficiencyAutoPage.OnItemClickCallBack() {
        @Override
        public void OnItemClicked(int entranceId, Object object, Map<String, Object> entrance) {
            if (entrance.get("isWebFlag").toString().equals("1")) {
                // Every {token} in the URL is replaced with the stored token; a URL without the
                // placeholder passes through unchanged.
                String url = entrance.get("webUrl").toString().replace("{token}", PreferencesUtil.getToken(getContext()));
                // WebviewActivity receives a two-item list: the entry name as title at index 0,
                // then the URL at index 1.
                List<String> urlInfo = new ArrayList<>();
                urlInfo.add(entrance.get("entranceName").toString());
                urlInfo.add(url);
                // Logs the URL template, before the token is inserted.
                Log.d(TAG, "跳转url " + entrance.get("webUrl").toString());
                Intent in = new Intent(getActivity(), WebviewActivity.class);
                in.putStringArrayListExtra("urlInfo", (ArrayList<String>) urlInfo);
                startActivity(in);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else if (entrance.get("isWebFlag").toString().equals("0")) {
                switch (entranceId) {
                    case 1000:
                        toActivity(FEPeopleActivity.class);
                        break;
                    case 1001:

                        // Attendance (1001) and field work (1003) open the same pager screen and
                        // differ only in title and page, 1 or 2.
                        Intent in = new Intent(getActivity(), FEAttendancePagerActivity.class);
                        in.putExtra("title", getString(R.string.efficiency_attendance));
                        in.putExtra("isManager", isManager);
                        in.putExtra("page", 1);
                        startActivity(in);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    case 1002:
                        toActivity(FEOnOffActivity.class);
                        break;
                    case 1003:
                        Intent in1 = new Intent(getActivity(), FEAttendancePagerActivity.class);
                        in1.putExtra("title", getString(R.string.list_outwork));
                        in1.putExtra("isManager", isManager);
                        in1.putExtra("page", 2);
                        startActivity(in1);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    case 1004:

                        toActivity(FMTeamListActivity.class);
                        break;
                    case 1005:
                        toActivity(WorkDynamicsActivity.class);
                        break;
                    case 1006:
                        toActivity(FEStatisticsActivity.class);
                        break;
                    case 1007:
                        Intent intent;
                        // isManager 2 opens the footprint overview, and any other value opens the
                        // detail screen; both receive the staff id.
                        if(isManager == 2){
                            intent = new Intent(getActivity(), FEFootprintActivity.class);
                        }else {
                            intent = new Intent(getContext(), FootprintDetailActivity.class);
                        }
                        intent.putExtra("staffId",staffId);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    case 21:
                        toActivity(FEHumanFaceActivity.class);
                        break;
                    case 23:
                        // Below Android 6.0 permissions are granted at install, so the temperature
                        // screen opens directly with toScan set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // If either permission is missing, both are requested. Code 39 is
                            // matched in onRequestPermissionsResult, which on success opens the
                            // camera scanner, not this temperature screen.
                            if ((getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 39);
                            } else {
                                Intent intentTemperature = new Intent(getActivity(), TemperatureActivity.class);
                                intentTemperature.putExtra("toScan",true);
                                startActivity(intentTemperature);
                                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                            }
                        } else {
                            Intent intentTemperature = new Intent(getActivity(), TemperatureActivity.class);
                            intentTemperature.putExtra("toScan",true);
                            startActivity(intentTemperature);
                            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                        break;
                    case 7:
                        toActivity(GoodsTrackActivity.class);
                        break;
                    case 8:
                        toActivity(VisitorActivity.class);
                        break;
                    case 1008:
                        Intent intent1 = new Intent(getActivity(), CenterActivity.class);
                        startActivity(intent1);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;

                }
            }
        }
    };



    @Override
    public void setPresenter(MainFragment_Efficiency_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Rebuilds the carousel from adInfo and the news list from informationInfo. A missing key or
     * an unparseable date throws and is only logged. The carousel is attached before
     * informationInfo is read, so such a failure leaves the new carousel in place while the list
     * keeps its previous adapter.
     */
    @Override
    public void setAdvertisementInfo(JSONObject response) {
        Log.d(TAG, "-----------setAdvertisementInfo()-----------");
        try {
            final List<String> imageUrl = new ArrayList<>();
            final JSONArray adArray = response.getJSONArray("adInfo");
            for (int i = 0; i < adArray.length(); i++) {
                imageUrl.add(adArray.getJSONObject(i).getString("adPicPath"));
            }
            // A new carousel is built on every call, set to loop and auto-play with a 3000
            // interval.
            CircleViewPager carouselPlugin = new CircleViewPager(getContext());
            carouselPlugin.setCanLoop(true);
            carouselPlugin.setIndicatorRadius(3f);
            carouselPlugin.setIndicatorGravity(0);
            carouselPlugin.setInterval(3000);
            carouselPlugin.setAutoPlay(true);
            carouselPlugin.setIndicatorColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.white), Objects.requireNonNull(getContext()).getResources().getColor(R.color.colorTextSelected));
            carouselPlugin.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            layout.removeAllViews(); // a refresh replaces the last carousel
            layout.addView(carouselPlugin); // 将轮播图添加至布局

            carouselPlugin.setOnPageClickListener(new CircleViewPager.OnPageClickListener() {
                @Override
                public void onPageClick(int position) {
                    try {
                        // position indexes adArray directly, which works because the pages were
                        // built from the same array in the same order. An ad with an empty adUrl
                        // does nothing when tapped.
                        if (!adArray.getJSONObject(position).getString("adUrl").isEmpty()) {
                            String url = adArray.getJSONObject(position).getString("adUrl").replace("{token}", PreferencesUtil.getToken(getContext()));
                            List<String> urlInfo = new ArrayList<>();
                            urlInfo.add(adArray.getJSONObject(position).getString("adTitle"));
                            urlInfo.add(url);
                            Log.d(TAG, "跳转url " + adArray.getJSONObject(position).getString("adUrl"));
                            Intent in = new Intent(getActivity(), WebviewActivity.class);
                            in.putStringArrayListExtra("urlInfo", (ArrayList<String>) urlInfo);
                            startActivity(in);
                            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Each image URL becomes a page rendered by a ViewHolderForBanner.
            carouselPlugin.setPages(imageUrl, new HolderCreator<ViewHolder>() {
                @Override
                public ViewHolder createViewHolder() {
                    return new ViewHolderForBanner();
                }
            });

            JSONArray informationArray = response.getJSONArray("informationInfo");
            List<Map<String, String>> information = new ArrayList<>();
            // Times are parsed and reformatted with the same yyyy-MM-dd pattern, which keeps only
            // the date. Parsing stops after the day, so trailing text such as a time of day is
            // dropped, and a string that does not start with a date throws ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            for (int i = 0; i < informationArray.length(); i++) {
                JSONObject object = informationArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("title", object.getString("informationTitle"));
                map.put("url", object.getString("informationUrl"));
                map.put("image", object.getString("informationPicPath"));
                map.put("time", sdf.format(sdf.parse(object.getString("informationTime"))));
                map.put("source", object.getString("informationSource"));
                information.add(map);
            }
            // The list's click listener reads the title and url values back from the row views
            // this adapter fills.
            MyEfficiencyAdArrayAdapter adapter = new MyEfficiencyAdArrayAdapter(getActivity(), information);
            mListView.setAdapter(adapter);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public refresh entry point: it fetches again without showing the loading indicator, and does
     * nothing before onCreate has created the presenter.
     */
    public void loaddata() {
        Log.d(TAG, "-----------loaddata()-----------");
        if (mPresenter != null) {
            mPresenter.getAdvertisement();
        }
    }

    /**
     * Opens the tapped news row in the web view. Title and URL come from the row's
     * efficiency_title and efficiency_url views, so the row layout must contain both.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView adTitle = view.findViewById(R.id.efficiency_title);
            TextView adUrl = view.findViewById(R.id.efficiency_url);
            String url = adUrl.getText().toString().replace("{token}", PreferencesUtil.getToken(getContext()));
            List<String> urlInfo = new ArrayList<>();
            urlInfo.add(adTitle.getText().toString());
            urlInfo.add(url);
            Log.d(TAG, "跳转url " + adUrl.getText().toString());
            Intent in = new Intent(getActivity(), WebviewActivity.class);
            in.putStringArrayListExtra("urlInfo", (ArrayList<String>) urlInfo);
            startActivity(in);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * Opens the given screen with the shared slide-in transition; used for entries that need no
     * extras.
     */
    private void toActivity(Class a) {
        Intent intent = new Intent(getActivity(), a);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 39, the camera and storage request from the temperature entry, is handled
        // here.
        if (requestCode == 39) {
            // An interrupted request delivers empty results
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                // On success the camera scanner opens with scannerType 39, the same value as the
                // request code.
                Intent intent = new Intent(getActivity(), CameraScanningActivity.class);
                intent.putExtra("scannerType",39);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else {
                // Denial of either permission, or an interrupted request, shows the denial toast
                // and opens nothing.
                Toast.makeText(getActivity(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
