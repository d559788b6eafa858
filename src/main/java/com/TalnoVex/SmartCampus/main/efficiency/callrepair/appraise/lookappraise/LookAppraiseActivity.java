/*
 * Shows a repair order's appraisal read-only. onCreate binds the views, attaches a
 * LookAppraiseActivity_Presenter and passes the intent's "orderId" to getAppraiseInfo. The
 * presenter calls showAppraiseInfo on the main thread with the server reply. That method fills the
 * order text, star rating and comment, loads the main photo into the large image, and lists the
 * other photos in a grid whose clicks open DetailShowImagesActivity. showUpdata only shows a
 * success toast and closes the screen.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise.lookappraise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairFileGridviewAdapter;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail.DetailShowImagesActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookAppraiseActivity extends MainApplication implements LookAppraiseActivity_Contract.View {
    private static final String TAG = "[FMP]" + LookAppraiseActivity.class.getSimpleName();

    private LookAppraiseActivity_Contract.Presenter mPresenter;
    private TextView tv_order_no, tv_describe, tv_type, tv_time;
    private RatingBar ratingBar;
    private TextView tv_appr_des;
    private ImageView img_main;
    private GridView gridview;
    private String orderid;


    /**
     * Views are bound before the presenter is created and initData runs, because the reply handled
     * by showAppraiseInfo writes straight into these fields. setPresenter must also come before
     * initData, which calls mPresenter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_appraise_detail);
        initView();
        setPresenter(new LookAppraiseActivity_Presenter(this, this));
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra yields null, which is still handed to getAppraiseInfo.
        orderid = intent.getStringExtra("orderId");
        mPresenter.getAppraiseInfo(orderid);
    }

    private void initView() {
        initToolbar();

        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tv_appr_des = (TextView) findViewById(R.id.tv_appr_des);
        img_main = (ImageView) findViewById(R.id.img_main);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showAppraiseInfo(JSONObject jsonObject) {
        try {
            // The "data" field is read as a string and parsed into an array, and only its first
            // element is shown. An empty array leaves every view as laid out. Any JSONException
            // stops the method at that point, so views already set keep their new text and the
            // rest stay unchanged.
            JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
            ArrayList<Map<String, String>> list = new ArrayList<>();
            final ArrayList<String> urls = new ArrayList<>();
            Map<String, String> map;
            if (dataArray.length() > 0) {
                JSONObject data = dataArray.getJSONObject(0);
                tv_order_no.setText(data.getString("orderId"));
                tv_describe.setText(data.getString("description"));
                tv_time.setText(data.getString("occurTime"));
                tv_type.setText(data.getString("faultTypeName"));
                tv_appr_des.setText(data.getString("comment"));
                // The level is read as an int, so the bar shows whole stars only.
                ratingBar.setRating(data.getInt("level"));

                JSONArray jsonArray = data.getJSONArray("imgUrls");

                for (int i = 0; i < jsonArray.length(); i++) {
                    map = new HashMap<>();
                    JSONObject image = jsonArray.getJSONObject(i);
                    // An entry goes to the large image only when its url is non-empty and isMain
                    // is "1". Every other entry, empty urls included, is added to the grid. For
                    // example, with three entries where only the second is main, the grid holds
                    // the first and third.
                    if (!image.getString("url").isEmpty() && "1".equals(image.getString("isMain"))) {
                        Picasso.with(this)
                                .load(image.getString("url"))
                                .fit()
                                .centerCrop()
                                .placeholder(R.drawable.goodstrack_default_picture)
                                .error(R.drawable.goodstrack_default_picture)
                                .into(img_main);
                    } else {
                        // list and urls grow together, so a grid position is also the index of its
                        // url. Clicking position 1 in the example above opens the viewer on the
                        // third entry's url.
                        map.put("portrait", image.getString("url"));
                        map.put("gone", "true");
                        list.add(map);
                        urls.add(image.getString("url"));
                    }
                }

                MyRepairFileGridviewAdapter gridviewAdapter = new MyRepairFileGridviewAdapter(this, list);
                gridviewAdapter.setMaxItems(5);
                gridview.setAdapter(gridviewAdapter);
                // The listener captures the final urls list, so the viewer receives the full set
                // of grid urls along with the clicked position.
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(LookAppraiseActivity.this, DetailShowImagesActivity.class);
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

    /**
     * Shows a success toast and closes the activity; the JSON argument is not read.
     */
    @Override
    public void showUpdata(JSONObject jsonObject) {
        Toast.makeText(this, "提交成功！", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void setPresenter(LookAppraiseActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }
}
