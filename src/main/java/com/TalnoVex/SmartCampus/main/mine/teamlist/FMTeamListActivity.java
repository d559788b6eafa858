/*
 * Lists the teams the user manages and opens other screens from them. onResume asks the presenter
 * to load the list, and the presenter hands the server's array back through setOrganizationList,
 * which refills the shared teams list behind the adapter. Tapping a row packs the team's fields
 * into an ordered string list for the edit screen. Each row's two buttons open the scanner with a
 * scanner type and the team's code.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.SmartCampus.main.mine.teamlist.editteam.edit.POEditActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teams the user manages. A row opens the team's edit screen; its buttons open the scanner to
 * add a person to the team or to invite another team into it.
 */
public class FMTeamListActivity extends MainApplication implements FMTeamListActivity_Contract.View {
    private static final String TAG = "[FMP]" + FMTeamListActivity.class.getSimpleName();
    private FMTeamListActivity_Contract.Presenter mPresenter;
    /**
     * Backing list of the adapter: the adapter holds this same instance, so clearing and refilling
     * it followed by notifyDataSetChanged is enough to redraw the rows.
     */
    private final ArrayList<JSONObject> teams = new ArrayList<>();
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_teamlist);
        setPresenter(new FMTeamListActivity_Presenter(this, this));

        setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.team_list_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = findViewById(R.id.teamlist_listview);
        listView.setEmptyView(findViewById(R.id.teamlist_empty));
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.fragment_mine_teamlist_item, teams) {
            @Override
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {
                // Recycled rows are reused, so the name and both click listeners are set again on
                // every bind; each listener then captures the team at this position and not the
                // team the row last showed.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.fragment_mine_teamlist_item, parent, false);
                final JSONObject team = teams.get(position);
                ((TextView) view.findViewById(R.id.teamlist_item_name)).setText(team.optString("orgName"));
                view.findViewById(R.id.teamlist_item_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add button sends scanner type 2 and the invite button sends 3, each
                        // with this row's team code.
                        openScanner(2, team.optString("orgCode"));
                    }
                });
                view.findViewById(R.id.teamlist_item_invite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScanner(3, team.optString("orgCode"));
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject team = teams.get(position);
                // POEditActivity reads index 0 (the code) and index 5 (the type).
                ArrayList<String> info = new ArrayList<>();
                info.add(team.optString("orgCode"));
                info.add(team.optString("orgName"));
                info.add(team.optString("indName"));
                info.add(team.optString("orgStaffScale"));
                info.add(team.optString("locationName"));
                info.add(team.optString("orgType"));
                Intent intent = new Intent(FMTeamListActivity.this, POEditActivity.class);
                intent.putStringArrayListExtra("organizationInfo", info);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only on creation, so changes made in the edit
        // or scanner screens show up when the user comes back.
        mPresenter.start();
    }

    /**
     * Both row buttons go through here, so the scanner always gets the two extras "scannerType"
     * and "orgCode" under these keys.
     */
    private void openScanner(int scannerType, String orgCode) {
        Intent intent = new Intent(this, CameraScanningActivity.class);
        intent.putExtra("scannerType", scannerType);
        intent.putExtra("orgCode", orgCode);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(FMTeamListActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setOrganizationList(JSONArray orgList) {
        // The list is replaced rather than appended to, so repeated loads from onResume never
        // duplicate rows.
        teams.clear();
        for (int i = 0; i < orgList.length(); i++) {
            teams.add(orgList.optJSONObject(i));
        }
        adapter.notifyDataSetChanged();
    }
}
