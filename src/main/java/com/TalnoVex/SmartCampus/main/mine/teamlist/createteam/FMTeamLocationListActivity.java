/*
 * A multiple-choice list of the locations found in the stored organization conditions. names and
 * ids are filled in step from the stored locationInfo array, so one index means the same location
 * in both lists and the same row in the ListView. Rows whose ids appear in the
 * "selectedLocationInfo" extra start out checked. Confirm returns the checked rows, and leaving
 * through back or the up button finishes without setting a result.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist.createteam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A check list of the locations in the stored organization conditions. Those in
 * "selectedLocationInfo" start checked; confirming returns "locationResult", a JSON array of
 * {name, num}.
 */
public class FMTeamLocationListActivity extends MainApplication {
    private static final String TAG = "[FMP]" + FMTeamLocationListActivity.class.getSimpleName();
    /**
     * Parallel to ids: entry i is the label of row i and ids entry i is its id. They must be added
     * and read together.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Integer> ids = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_teamlist_location);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.team_location_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
        try {
            // If the stored text cannot be parsed, or an entry lacks a field, the exception is
            // caught and logged. The lists then keep whatever entries were added before the
            // failure, possibly none, and the screen still opens.
            JSONArray locations = new JSONObject(sp.getString("organizationConditionInfo", "")).getJSONArray("locationInfo");
            for (int i = 0; i < locations.length(); i++) {
                names.add(locations.getJSONObject(i).getString("locationName"));
                ids.add(locations.getJSONObject(i).getInt("locationId"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "区域条件读取失败 " + e);
        }
        listView = findViewById(R.id.location_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<Integer> selected = getIntent().getIntegerArrayListExtra("selectedLocationInfo");
        if (selected != null) {
            // Checks are matched by id and not by position. With ids [3, 7, 9] and selected [7],
            // only row 1 is checked. Selected ids that no longer exist in the stored data are
            // ignored.
            for (int i = 0; i < ids.size(); i++) {
                listView.setItemChecked(i, selected.contains(ids.get(i)));
            }
        }

        findViewById(R.id.location_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray result = new JSONArray();
                try {
                    // Rows are taken in list order, not in the order they were checked. If only
                    // row 1 in the example above is checked, the result is [{"name": its label,
                    // "num": 7}]. With nothing checked, an empty array is returned with RESULT_OK.
                    for (int i = 0; i < ids.size(); i++) {
                        if (listView.isItemChecked(i)) {
                            result.put(new JSONObject().put("name", names.get(i)).put("num", ids.get(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setResult(RESULT_OK, new Intent().putExtra("locationResult", result.toString()));
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
