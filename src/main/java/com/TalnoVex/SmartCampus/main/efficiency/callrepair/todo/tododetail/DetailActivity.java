/*
 * Shows one repair order: it reads orderId from the launching Intent, asks the presenter for the
 * order's details and its process history, and fills the screen when the presenter calls setDetail
 * and setDetailProcessList back. Details fill text fields, a main image loaded with Picasso and a
 * grid of attachment images; tapping a grid cell opens DetailShowImagesActivity at that position.
 * The history goes into a ListViewForScroll through MyRepairDetailAdapter.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyRepairDetailAdapter;
import com.TalnoVex.SmartCampus.adapter.MyRepairFileGridviewAdapter;
import com.TalnoVex.SmartCampus.data.local.ListViewForScroll;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends MainApplication implements DetailActivity_Contract.View {
    private static final String TAG = "[FMP]"+DetailActivity.class.getSimpleName();
    private DetailActivity_Contract.Presenter mPresenter;
    private MyRepairDetailAdapter ada;
    private ListViewForScroll listView;
    /**
     * Rows for the history list, each map holding fTime, executorStaffId, relatedStaffId, orderId
     * and statusId as strings; cleared and refilled on each setDetailProcessList call.
     */
    private ArrayList<Map<String,String>> list = new ArrayList<>();
    private TextView tv_det_address, tv_det_applicant, tv_det_describe, tv_det_devicename,
            tv_det_fault_no, tv_det_order_no, tv_det_phone, tv_det_time,
            tv_det_type, edt_det_contact_other, edt_det_phone;
    private ImageView img_det;
    private GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_detail);
        // The layout is set first so initToolbar and initView can find their views; the presenter
        // is set before initData calls it, and views are bound before any reply can be written to
        // them.
        setPresenter(new DetailActivity_Presenter(this,this));
        initToolbar();
        initView();
        initData();
    }

    private void initData() {
        // Both requests use this same id; if the extra is absent getStringExtra returns null and
        // that null is passed on.
        String orderId = getIntent().getStringExtra("orderId");
        mPresenter.getDetail(orderId);
        mPresenter.getDetailProcessList(orderId);
    }

    private void initView() {
        listView = (ListViewForScroll) findViewById(R.id.listview);
        tv_det_order_no = (TextView) findViewById(R.id.tv_det_order_no);
        tv_det_address = (TextView) findViewById(R.id.tv_det_address);
        tv_det_applicant = (TextView) findViewById(R.id.tv_det_applicant);
        tv_det_describe = (TextView) findViewById(R.id.tv_det_describe);
        tv_det_devicename = (TextView) findViewById(R.id.tv_det_devicename);
        tv_det_fault_no = (TextView) findViewById(R.id.tv_det_fault_no);
        tv_det_phone = (TextView) findViewById(R.id.tv_det_phone);
        tv_det_time = (TextView) findViewById(R.id.tv_det_time);
        tv_det_type = (TextView) findViewById(R.id.tv_det_type);
        edt_det_contact_other = (TextView) findViewById(R.id.edt_det_contact_other);
        edt_det_phone = (TextView) findViewById(R.id.edt_det_phone);
        img_det = (ImageView) findViewById(R.id.img_det);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Empty title and an up arrow; the arrow's click arrives as android.R.id.home below.
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow behaves like the back button and the event is consumed.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setDetailProcessList(JSONObject response) {
        try {
            // getJSONArray and getString throw when a key is missing, so one incomplete entry ends
            // the loop with list only partly refilled and the adapter step skipped.
            JSONArray array = response.getJSONArray("data");
            Log.d(TAG,"列表信息 "+array.toString());
            list.clear();
            for (int i=0 ; i<array.length() ; i++){
                JSONObject object = array.getJSONObject(i);
                Map<String,String> m = new HashMap<>();
                m.put("fTime",object.getString("fTime"));
                m.put("executorStaffId",object.getString("executorStaffId"));
                m.put("relatedStaffId",object.getString("relatedStaffId"));
                m.put("orderId",object.getString("orderId"));
                m.put("statusId",object.getString("statusId"));
                list.add(m);
            }
            // The first reply creates the adapter over list after reversing it, so the last entry
            // of data shows first; later replies refill list and only notify the existing adapter.
            if (ada==null){
                //倒序显示
                Collections.reverse(list);
                ada = new MyRepairDetailAdapter(this,list);
                listView.setAdapter(ada);
            }else {
                ada.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(DetailActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setDetail(JSONObject response) {
        try {
            // Only the first element of data is shown; an empty array leaves every field and image
            // as it was.
            JSONArray dataArray = response.getJSONArray("data");
            Log.d(TAG, "列表信息 " + dataArray.toString());
            ArrayList<Map<String, String>> gridviewList = new ArrayList<>();
            final ArrayList<String> urls = new ArrayList<>();
            if (dataArray.length() > 0) {
                JSONObject object = dataArray.getJSONObject(0);
                tv_det_order_no.setText(object.getString("id")); //订单号
                tv_det_address.setText(object.getString("location"));//报修地点
                tv_det_applicant.setText(object.getString("applicantName"));//申请人
                tv_det_describe.setText(object.getString("description"));//故障描述
                tv_det_devicename.setText(object.getString("machineName"));//设备名称
                tv_det_fault_no.setText(object.getString("applicationName"));//故障编号
                tv_det_phone.setText(object.getString("applicantPhone"));//申请人电话
                tv_det_time.setText(object.getString("occurTime"));//报修时间
                tv_det_type.setText(object.getString("faultTypeName"));//故障类型
                edt_det_contact_other.setText(object.getString("backupName"));//联系人(其他)
                edt_det_phone.setText(object.getString("backupPhone"));//备用电话

                // Each image adds one grid row and one URL in the same order, so a grid position
                // indexes the matching entry in urls even when a URL is empty.
                JSONArray jsonArrayImage = object.getJSONArray("images");
                gridviewList.clear();
                for (int i=0 ; i<jsonArrayImage.length() ; i++){
                    Map<String,String> m = new HashMap<>();
                    JSONObject object1 = jsonArrayImage.getJSONObject(i);
                    // Only an entry with a non-empty url and isMain equal to "1" is loaded into
                    // img_det; if several match, each load targets the same view and the later
                    // request replaces the earlier one.
                    if ( !object1.getString("url").isEmpty() ){
                        //显示主图
                        if ("1".equals(object1.getString("isMain")) ){
                            Picasso.with(this).load(object1.getString("url")).fit()
                                    .centerCrop().placeholder(R.drawable.goodstrack_default_picture)
                                    .error(R.drawable.goodstrack_default_picture).into(img_det);
                        }
                    }
                    m.put("portrait",object1.getString("url"));
                    m.put("gone","true");
                    gridviewList.add(m);

                    urls.add(object1.getString("url"));
                }
                MyRepairFileGridviewAdapter gridviewAdapter = new MyRepairFileGridviewAdapter(
                        DetailActivity.this,gridviewList );
                gridviewAdapter.setMaxItems(5);
                gridview.setAdapter(gridviewAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Passes the tapped position and the full URL list so the viewer can open
                        // at that image.
                        Intent intent = new Intent(DetailActivity.this,
                                DetailShowImagesActivity.class);
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("urls",urls);
                        startActivity(intent);
                    }
                });
            }

        } catch (JSONException e) {
            // A missing key stops filling midway, and fields already set keep their new values.
            e.printStackTrace();
        }
    }
}
