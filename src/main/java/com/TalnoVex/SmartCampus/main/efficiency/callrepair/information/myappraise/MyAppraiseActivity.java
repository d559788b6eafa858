/*
 * Shows two appraisal lists in a tabbed, swipeable pager: page 0 holds a fragment of type 0 and
 * page 1 one of type 1, and the type decides which list the fragment requests. Both fragments are
 * kept in fields so that the page-change listener can call initData on the selected one. Each
 * fragment loads only once through that path, whichever of onCreateView or initData comes first.
 * The toolbar's up arrow finishes the screen like the back key.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.myappraise;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyAppraiseActivity extends MainApplication {

    private static final String TAG = "[FMP]" + MyAppraiseActivity.class.getSimpleName();
    private ViewPager viewpager;
    /**
     * Kept so the page listener can reach each fragment; the field names follow the tab texts set
     * below, with type 1 behind tab 1.
     */
    private MyAppraiseFragment otherToMe;
    private MyAppraiseFragment meToOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repair_my_appraise);

        final Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is cleared, so the toolbar shows only the up arrow enabled on the next
            // line.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The loop adds the type 0 fragment first, so list order matches tab order: index 0 is
        // type 0 and index 1 is type 1.
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Bundle bdl = new Bundle();
            // The type is given both to the constructor and as the "filterType" argument, so a
            // fragment rebuilt through the empty constructor still reads its type in onCreate.
            bdl.putInt("filterType", i);
            if (i == 1) {
                otherToMe = new MyAppraiseFragment(1);
                otherToMe.setArguments(bdl);
                list.add(otherToMe);
            } else if (i == 0) {
                meToOther = new MyAppraiseFragment(0);
                meToOther.setArguments(bdl);
                list.add(meToOther);
            }
        }
        viewpager = findViewById(R.id.visitormanagement_pager);
        // The limit equals the page count (2), so neither page is torn down when swiped away and
        // both keep their loaded rows and scroll position.
        viewpager.setOffscreenPageLimit(list.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), list));

        TabLayout tabLayout = findViewById(R.id.visitormanagement_tabLayout);
        tabLayout.setupWithViewPager(viewpager);
        // Tab texts are set after setupWithViewPager, which fills the tabs from the adapter;
        // requireNonNull throws if the adapter yields fewer than two tabs.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(getString(R.string.repair_appr_me_to));
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText(getString(R.string.repair_appr_to_me));

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * 这个方法有三个参数，第一个position,代表哪个页面被选中.当用手指滑动翻页的时候，如果翻动成功了（即手指抬起的时候，页面到达了全屏的状态），这个时候
             *  position的数值就会变化，变成即将要到达的第position个页面，如果翻页失败了，不会有变化
             */
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // initData requests data only if that fragment has not loaded yet, so swiping back
                // and forth does not refetch.
                switch (position) {
                    case 0:
                        meToOther.initData();
                        break;
                    case 1:
                        otherToMe.initData();
                        break;
                }
            }

            /**
             * 这个方法有3个参数，第一个position，代表哪个页面，第二个：positionOffset表示页面偏移的百分比 第三个：positionOffsetPixels表示页面偏移的像素位置
             *  这个方法在页面滑动的时候会一直被调用。想要知道页面是否切换了，看onPageSelected就好了
             */
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            /**
             * 这个方法是页面滑动状态发生改变的时候被调用 页面有三种状态，分别是手指滑动，手指抬起后页面还在缓慢移动，
             * 还有一种是静止状态，这三种状态的变化顺序是：静止状态---》手指滑动----》手指抬起后缓慢移动----》静止状态
             * 简单的来说，它可以判断，当手指滑动页面的时候是1,界面完全静止的时候是0，
             * 当手指抬起的时候是2，这个也能根据不同状态做一些判断。
             */
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; any other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
