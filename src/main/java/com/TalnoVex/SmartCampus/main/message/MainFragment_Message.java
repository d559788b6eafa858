/*
 * Shows the message tab as the view half of a presenter pair. onCreate creates the presenter with
 * this fragment as its view. onCreateView binds the list and its empty view, then calls start. The
 * presenter hands the server's JSON to setMessageGroup, which turns each group into a map and
 * installs a fresh SimpleAdapter. loaddata lets other code trigger a refresh through the same
 * presenter.
 */
package com.TalnoVex.SmartCampus.main.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message tab: a plain list of the message groups (name and count), with a text when there are none.
 */
public class MainFragment_Message extends MainFraApplication implements MainFragment_Message_Contract.View {

    private static final String TAG = "[FMP]" + MainFragment_Message.class.getSimpleName();

    /**
     * Package-private and assigned only through setPresenter.
     */
    MainFragment_Message_Contract.Presenter mPresenter;
    private ListView mListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so under the normal lifecycle the presenter already exists
        // when the view calls start.
        setPresenter(new MainFragment_Message_Presenter(getContext(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_message, container, false);
        mListView = mView.findViewById(R.id.message_listview);
        // The empty text shows whenever the adapter has no rows, including when parsing below
        // fails before any group is added.
        mListView.setEmptyView(mView.findViewById(R.id.message_empty));
        // Runs every time the view is recreated, for example when the tab's view is rebuilt, so
        // the list is fetched again each time.
        if (mPresenter != null) {
            mPresenter.start();
        }
        return mView;
    }

    @Override
    public void setPresenter(MainFragment_Message_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setMessageGroup(JSONObject response) {
        Log.d(TAG, "-----------setMessageGroup()-----------");
        // A new list on every call, so a reply replaces the rows shown before instead of adding to
        // them.
        List<Map<String, String>> groups = new ArrayList<>();
        try {
            // A missing "newsGroupInfo" throws straight into the catch and leaves the list empty.
            // If the second of three groups lacks "newsCount", only the first is shown, because
            // the loop stops at that group's error.
            JSONArray groupArray = response.getJSONArray("newsGroupInfo");
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject object = groupArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("groupName", object.getString("groupName"));
                // getString also accepts a number and turns it into text, so a count of 5 is shown
                // as "5".
                map.put("newsCount", object.getString("newsCount"));
                groups.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The two keys map in order to the two view ids: groupName to the name text and newsCount
        // to the count text.
        mListView.setAdapter(new SimpleAdapter(getContext(), groups, R.layout.fragment_message_listitem,
                new String[]{"groupName", "newsCount"}, new int[]{R.id.message_item_name, R.id.message_item_count}));
    }

    /**
     * Fetches the groups again without the loading indicator; mPresenter is null until onCreate has run.
     */
    public void loaddata() {
        Log.d(TAG, "-----------loaddata()-----------");
        if (mPresenter != null) {
            mPresenter.getMessageGroup();
        }
    }
}
