/*
 * Full-screen image viewer that reads a list of image URLs and a starting index from the launching
 * Intent. It shows them in a looping CircleViewPager placed inside the center layout. onCreate
 * must run initView and initData before initBanner, because the banner needs both layout and urls.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.local.ViewHolderForBannerShowImg;
import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;
import com.zhpan.viewpager.view.CircleViewPager;

import java.util.ArrayList;

/**
 * 本类说明：显示图片 activity
 */
public class DetailShowImagesActivity extends MainApplication {
    private static final String TAG = "[FMP]" + DetailShowImagesActivity.class.getSimpleName();
    private RelativeLayout layout;
    private ArrayList<String> urls;
    /**
     * Index of the image to open first; it is 0 when the Intent carries no "position" extra.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_detail_show_img);
        //初始化toolbar
        initToolbar();
        //初始view
        initView();
        //开始准备数据
        initData();
        //配置banner
        initBanner();
    }

    private void initData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        // This is null when the extra is absent; initBanner then returns early and the screen
        // shows only the toolbar.
        urls = intent.getStringArrayListExtra("urls");

    }

    private void initView() {
        layout = (RelativeLayout) findViewById(R.id.center_advertisement);
    }

    //初始化toolbar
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
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 中间广告页
     */
    public void initBanner() {
        // With no URLs, no pager is created, so nothing is added to layout.
        if (urls == null || urls.size() == 0) {
            return;
        }

        CircleViewPager<String> bannerViewPager = new CircleViewPager<>(this);

        bannerViewPager.setCanLoop(true);//是否可以循环
        bannerViewPager.setIndicatorRadius(3);//设置小圆点半径
        bannerViewPager.setIndicatorGravity(0);//设置指示器位置
        bannerViewPager.setIndicatorColor(getResources().getColor(R.color.white)
                , getResources().getColor(R.color.colorTextSelected));
        // The pager is created in code and sized to fill the center RelativeLayout, so layout must
        // already be found by initView.
        bannerViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(bannerViewPager);
        //Banner的点击监听
        bannerViewPager.setOnPageClickListener(new CircleViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
            }
        });
        bannerViewPager.setPages(urls, new HolderCreator<ViewHolder>() {
            @Override
            public ViewHolder createViewHolder() {
                // Each page uses ViewHolderForBannerShowImg, which receives one URL string from
                // urls.
                return new ViewHolderForBannerShowImg();
            }
        });
        // Set after setPages so the index refers to loaded pages; for example, position 2 with
        // five URLs opens on the third image.
        bannerViewPager.setCurrentItem(position);//从点击的图片开始
    }
}
