/*
 * Shows the summary of one repair order. `onCreate` builds the views, attaches a presenter and
 * then hands it the "orderId" extra from the launching intent. The presenter calls back into
 * `showSummaryInfo`, which fills five text views and an image grid from the first record of the
 * response's "data" array. Tapping a thumbnail opens `DetailShowImagesActivity` with the tapped
 * position and every image URL.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.looksummary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairFileGridviewAdapter;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail.DetailShowImagesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookSummaryActivity extends MainApplication implements LookSummaryActivity_Contract.View {

    private static final String TAG = "[FMP]" + LookSummaryActivity.class.getSimpleName();
    /**
     * Set in `setPresenter` during `onCreate`, before `initData` first uses it.
     */
    private LookSummaryActivity_Contract.Presenter mPresenter;
    private String orderid;

    private TextView tv_order_no;
    private TextView tv_reason;
    private TextView tv_advice;
    private TextView tv_time;
    private TextView tv_deal;
    private GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_summary_detail);
        initView();
        // Views are looked up before the presenter exists, so the callback never finds them null.
        // The presenter is set before `initData`, because `initData` calls `mPresenter` right
        // away.
        setPresenter(new LookSummaryActivity_Presenter(LookSummaryActivity.this, LookSummaryActivity.this));
        initData();
    }

    private void initData() {
        // If the extra is absent this is null and is passed on unchanged.
        orderid = getIntent().getStringExtra("orderId");
        mPresenter.getSummaryInfo(orderid);
    }

    private void initView() {
        initToolbar();
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_reason = findViewById(R.id.tv_reason);
        tv_advice = findViewById(R.id.tv_advice);
        tv_time = findViewById(R.id.tv_time);
        tv_deal = findViewById(R.id.tv_deal);
        gridview = findViewById(R.id.gridview);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Blank title, so the toolbar shows only the up arrow and the layout's own text.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(LookSummaryActivity_Contract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showSummaryInfo(JSONObject jsonObject) {
        try {
            // `getString` also returns the text of a nested JSON array, so "data" parses here
            // whether it arrives as an array or as its string form.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
            final ArrayList<Map<String, String>> mData = new ArrayList<>();
            final ArrayList<String> urls = new ArrayList<>();
            // An empty array leaves the views as laid out and attaches no adapter, so the grid
            // stays empty.
            if (jsonArray.length() > 0) {
                // Only the first record is shown; any further records are ignored.
                JSONObject object = jsonArray.getJSONObject(0);
                tv_order_no.setText(object.getString("orderId"));
                tv_reason.setText(object.getString("reason"));
                tv_time.setText(object.getString("fTime"));
                tv_advice.setText(object.getString("advice"));
                tv_deal.setText(object.getString("solution"));
                // A missing key anywhere in this record throws. The catch below then leaves any
                // later views and the grid unfilled.
                JSONArray jsonArray1 = object.getJSONArray("imgUrls");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                    map.put("portrait", jsonObject2.getString("url"));
                    map.put("gone", "true");
                    mData.add(map);
                    // `urls` is built in step with `mData`, so grid position i maps to `urls`
                    // index i.
                    urls.add(jsonObject2.getString("url"));
                }
                MyRepairFileGridviewAdapter mAdapter = new MyRepairFileGridviewAdapter(LookSummaryActivity.this, mData);
                mAdapter.setMaxItems(5);
                gridview.setAdapter(mAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(LookSummaryActivity.this, DetailShowImagesActivity.class);
                        // The viewer gets the full list plus the start index, so it can page
                        // through every image.
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("urls", urls);
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUpdata(JSONObject jsonObject) {
        // Shows a long "submitted successfully" toast, then closes this screen.
        Toast.makeText(LookSummaryActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
        finish();
    }
}
