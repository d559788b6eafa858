/*
 * Builds a two-tab screen in which a ViewPager holds two MySummaryFragment pages, with filter
 * types 0 and 1, and a TabLayout labelled from string resources. Both fragments are created here
 * and kept in fields, so the page-change listener can call initData on whichever page is selected.
 * The toolbar shows an up arrow that acts as the back button.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.mysummary;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MySummaryActivity extends MainApplication {
    private ViewPager viewpager;
    private static final String TAG = "[FMP]" + MySummaryActivity.class.getSimpleName();

    /**
     * Holds the same instance that is placed in the pager list, so onPageSelected reaches the live
     * type-1 page.
     */
    private MySummaryFragment otherToMe;
    private MySummaryFragment meToOther;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_my_appraise);
        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(getResources().getString(R.string.repair_summary_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //Fragment内容
        List<Fragment> fragmentList = new ArrayList<>();
        // Pages are added in index order, so pager position i holds the fragment of filter type i;
        // the tab labels set below depend on this order.
        for(int i = 0; i < 2; i++){
            Bundle bundle = new Bundle();
            // The fragment reads this argument back in onCreate, and it wins over the constructor
            // value when the framework recreates the page.
            bundle.putInt("filterType", i);
            if(i == 1){
                otherToMe = new MySummaryFragment(1);
                otherToMe.setArguments(bundle);
                fragmentList.add(otherToMe);
            }else if (i == 0){
                meToOther = new MySummaryFragment(0);
                meToOther.setArguments(bundle);
                fragmentList.add(meToOther);
            }
        }
        // Tab
        viewpager = (ViewPager) findViewById(R.id.visitormanagement_pager);
        // With the limit equal to the page count, both pages stay alive while the user switches
        // tabs.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        //Tab条
        TabLayout tabLayout = (TabLayout) findViewById(R.id.visitormanagement_tabLayout);
        tabLayout.setupWithViewPager(viewpager);
        // getTabAt returns null for a missing index, so requireNonNull throws if the pager yields
        // fewer than two tabs.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(getString(R.string.repair_summary_me_to));
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText(getString(R.string.repair_summary_to_me));

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // initData loads only if that fragment has not started a load yet, so selecting a
                // tab again does not refetch.
                switch (position) {
                    case 0:
                        meToOther.initData();
                        break;
                    case 1:
                        otherToMe.initData();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is treated as a
            // back press.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
