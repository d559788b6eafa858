/*
 * Hosts the three registration pages in a pager that moves only when code tells it to. onCreate
 * builds the page list in order, hands the code page this activity through setParent, keeps every
 * page alive off screen and installs the adapter. Each page finishes its step and then calls
 * translateToPage with the next index, so the order of the list is the order of the steps.
 */
package com.TalnoVex.SmartCampus.login.register;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration in three pages (phone, code, account); only translateToPage moves between them. Returns
 * RESULT_OK with the new "account" to the login screen.
 */
public class RegisterActivity extends TitleActivity {
    private static final String TAG = "[FMP]" + RegisterActivity.class.getSimpleName();

    private ViewPager viewPager;

    public RegisterActivity() {
        super(R.layout.activity_register, R.string.login_register_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the second page is given this activity through setParent; the first and third pages
        // reach it through getActivity instead.
        RegisterFragmentTwo fragmentTwo = new RegisterFragmentTwo();
        fragmentTwo.setParent(this);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new RegisterFragmentOne());
        fragmentList.add(fragmentTwo);
        fragmentList.add(new RegisterFragmentThree());
        viewPager = findViewById(R.id.register_pager);
        // With the limit equal to the page count (three), no page is ever destroyed when the pager
        // moves, so text already typed on a page survives a step change.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    public void translateToPage(int page) {
        Log.d(TAG, "页面切换：" + page);
        viewPager.setCurrentItem(page);
    }

    /** A ViewPager the user can't swipe: the pages move only when a step is done. */
    public static class StepPager extends ViewPager {
        public StepPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Returning false here and in onTouchEvent means swipes never reach the pager's own
         * scrolling, while taps are still delivered to the page's buttons and fields.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }
}
