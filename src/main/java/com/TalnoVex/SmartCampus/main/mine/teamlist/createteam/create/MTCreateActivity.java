/*
 * Shows the name and code of a team that was just saved. Index 0 of the "orgInfo" string list is
 * parsed as JSON, and its nested "orgInfo" object supplies both fields.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist.createteam.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a saved team. "orgInfo" holds the save reply's JSON text at index 0.
 */
public class MTCreateActivity extends MainApplication {
    private static final String TAG = "[FMP]" + MTCreateActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_teamlist_create);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.team_saved_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ArrayList<String> list = getIntent().getStringArrayListExtra("orgInfo");
        // If the JSON cannot be parsed, or a field is missing, the error is only logged and the
        // two text views keep their layout text.
        try {
            JSONObject orgInfo = new JSONObject(list.get(0)).getJSONObject("orgInfo");
            ((TextView) findViewById(R.id.create_name)).setText(orgInfo.getString("orgName"));
            ((TextView) findViewById(R.id.create_code)).setText(orgInfo.getString("orgCode"));
        } catch (JSONException e) {
            Log.e(TAG, "团队信息读取失败 " + e);
        }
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
