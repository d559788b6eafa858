/*
 * Hosts the repair center as two swipeable pages, a work center page and an information page, each
 * paired with a tab whose icon and text are set here. Swiping or tapping a tab changes the toolbar
 * title. The right-hand toolbar button is shown only on the work center page, and pressing it
 * forwards to the work center fragment. The toolbar's home arrow acts as a back press.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.Fragment_Information;
import com.TalnoVex.SmartCampus.main.efficiency.callrepair.workcenter.Fragment_WorkCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CenterActivity extends MainApplication {
    private static final String TAG = "[FMP]"+CenterActivity.class.getSimpleName();
    private ViewPager viewpager;

    /**
     * Kept as a field so the right-hand button can call into the same fragment instance that the
     * pager shows.
     */
    private Fragment_WorkCenter workCenter;
    private Fragment_Information information;

    TextView title;
    ImageButton right_click;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair);

        //工具栏控件绑定
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        title = findViewById(R.id.repair_title);

        setSupportActionBar(toolbar);
        //工具栏启用
        ActionBar actionBar= getSupportActionBar();
        if (actionBar!=null){
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回键
        }

        //下面的代码是TABLayout和ViewPager的联动
        viewpager = findViewById(R.id.viewpager);
        right_click = findViewById(R.id.right_click);
        TabLayout tabLayout = findViewById(R.id.attendance_tabLayout);

        // List order fixes page and tab order: index 0 is the work center and index 1 the
        // information page, and both onPageSelected and the getTabAt calls below depend on that
        // order.
        List<Fragment> fragmentList = new ArrayList<>();//装每一个Fragment页面
        workCenter = new Fragment_WorkCenter();
        information = new Fragment_Information();
        fragmentList.add(workCenter);
        fragmentList.add(information);


        // With a limit equal to the page count (2), the pager keeps the other page's fragment
        // alive instead of recreating it when the user swipes away.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        MyFragmentPagerAdapter myAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentList);
        viewpager.setAdapter(myAdapter);//给ViewPager设置适配器
        tabLayout.setupWithViewPager(viewpager);//将TabLayout和ViewPager绑定在一起
        // setupWithViewPager creates one tab per adapter page, so tabs 0 and 1 exist only because
        // the list holds two fragments; requireNonNull turns a missing tab into an immediate
        // NullPointerException.
        Objects.requireNonNull(tabLayout.getTabAt(0)).
                setIcon(R.drawable.click_fra_repair_work).
                setText(R.string.repair_work_center);//设置第一颗tab样式
        Objects.requireNonNull(tabLayout.getTabAt(1)).
                setIcon(R.drawable.click_fra_repair_information).
                setText(R.string.repair_information);//设置第二颗tab样式

        //监听页面切换的方法
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换："+position);
                // Position 0 (work center) shows the right button, and position 1 hides it with
                // GONE so it takes no space; any other position leaves the title and button as
                // they were.
                if (position == 0){
                    title.setText(R.string.repair_work_center);
                    right_click.setVisibility(View.VISIBLE);
                }else if (position == 1){
                    title.setText(R.string.repair_information);
                    right_click.setVisibility(View.GONE);
                }
            }
        });

        right_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workCenter.onRightClick();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press;
            // every other item falls through to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
