/*
 * Hosts the three main tabs (efficiency, message, mine) in a ViewPager with a TabLayout. onCreate
 * starts the push service. When loginStatus is 0 it requests missing runtime permissions and runs
 * the version check, either right away or once storage access is granted in
 * onRequestPermissionsResult. It then builds the pager, reloads the efficiency or message tab when
 * it is selected, and starts two services and a scheduled job. The "id" extra picks a tab in
 * onResume and in onNewIntent, and onResume resets it to 0 so each request is applied once.
 */
package com.TalnoVex.SmartCampus.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.SmartCampus.main.efficiency.MainFragment_Efficiency;
import com.TalnoVex.SmartCampus.main.message.MainFragment_Message;
import com.TalnoVex.SmartCampus.main.mine.MainFragment_Mine;
import com.TalnoVex.SmartCampus.plug_in.keepalive.LocalService;
import com.TalnoVex.SmartCampus.plug_in.keepalive.MyJobService;
import com.TalnoVex.SmartCampus.plug_in.keepalive.RemoteService;
import com.TalnoVex.SmartCampus.plug_in.notification.DemoIntentService;
import com.TalnoVex.SmartCampus.plug_in.notification.DemoPushService;
import com.TalnoVex.SmartCampus.plug_in.utils.VersionUtil;
import com.crashlytics.android.Crashlytics;
import com.igexin.sdk.PushManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends MainApplication {

    /**
     * Request code matched in onRequestPermissionsResult to spot the answer to this activity's own
     * request.
     */
    private final int PERMS_REQUEST_CODE = 200;
    private static final String TAG = "[FMP]" + MainActivity.class.getSimpleName();

    private ViewPager viewpager;
    private MainFragment_Message message;
    private MainFragment_Efficiency efficiency;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push setup is repeated in onResume, so it runs again each time the activity comes back
        // to the front.
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);

        // getIntExtra defaults to 0, so a launch without the extra also runs this block; only a
        // non-zero loginStatus skips it.
        if (getIntent().getIntExtra("loginStatus", 0) == 0) {
            List<String> permissions = new ArrayList<>();
            // Runtime checks apply only above API 22 (LOLLIPOP_MR1). On older devices the list
            // stays empty and the version check runs directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                }
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // REQUEST_INSTALL_PACKAGES is requested only together with storage, when
                    // storage is not yet granted.
                    permissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                }
            }
            // The version check runs here unless storage is asked. Then it waits for
            // onRequestPermissionsResult and runs only if storage is granted.
            if (!permissions.isEmpty() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMS_REQUEST_CODE);
                if (!permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new VersionUtil(this, 1).GetVersion();
                }
            } else {
                new VersionUtil(this, 1).GetVersion();
            }
        }

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        viewpager = findViewById(R.id.main_pager);
        TabLayout tabLayout = findViewById(R.id.main_tabLayout);

        List<Fragment> fragments = new ArrayList<>();
        efficiency = new MainFragment_Efficiency();
        message = new MainFragment_Message();
        MainFragment_Mine mine = new MainFragment_Mine();
        fragments.add(efficiency);
        fragments.add(message);
        fragments.add(mine);


        // With a limit of 3, all three pages stay created when switching tabs, so loaddata below
        // runs on fragments that already exist.
        viewpager.setOffscreenPageLimit(fragments.size());

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewpager);

        // Tab indices follow the fragment order: 0 efficiency, 1 message, 2 mine; requireNonNull
        // throws if a tab is missing.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.click_fra_efficiency).setText(R.string.main_tab2);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.click_fra_message).setText(R.string.main_tab3);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(R.drawable.click_fra_mine).setText(R.string.main_tab4);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // Selecting the mine tab (2) triggers no reload.
                if (position == 0) {
                    efficiency.loaddata();
                } else if (position == 1) {
                    message.loaddata();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both services and the job are started on every onCreate.
        startService(new Intent(getApplicationContext(), LocalService.class));

        startService(new Intent(getApplicationContext(), RemoteService.class));

        MyJobService.startJob(MainActivity.this);
    }


    @Override
    protected void onResume() {
        Log.d(TAG, "-----------onResume()-----------");
        // The extra maps to tabs as follows: 4 to mine (2), 2 to message (1) and 1 to efficiency
        // (0); 0 or any other value keeps the current tab.
        int id = getIntent().getIntExtra("id", 0);
        Log.d(TAG, "-----------onResume()-----------" + id);
        if (id == 4) {
            viewpager.setCurrentItem(2);
            Log.d(TAG, "-----------translateToPage(我的)-----------");
        } else if (id == 2) {
            viewpager.setCurrentItem(1);
            Log.d(TAG, "-----------translateToPage(消息)-----------");
        } else if (id == 1) {
            viewpager.setCurrentItem(0);
            Log.d(TAG, "-----------translateToPage(效率)-----------");
        }
        // Resetting the extra to 0 stops a later resume from jumping back to the same tab.
        getIntent().putExtra("id", 0);
        super.onResume();
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "-----------onNewIntent-----------");
        super.onNewIntent(intent);
        // setIntent lets the onResume that follows read the new extras, so an id of 4, which
        // processExtraData ignores, is still applied there.
        setIntent(intent);
        processExtraData();
    }

    private void processExtraData() {
        int id = getIntent().getIntExtra("id", 0);
        if (id == 2) {
            viewpager.setCurrentItem(1);
            Log.d(TAG, "-----------translateToPage(消息)-----------");
        } else if (id == 1) {
            viewpager.setCurrentItem(0);
            Log.d(TAG, "-----------translateToPage(效率)-----------");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The support library hands a fragment's answer (the efficiency tab's camera request) on to it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The version check runs for each granted WRITE_EXTERNAL_STORAGE entry. Storage is
        // requested at most once, so the check runs once per answer at most.
        if (requestCode == PERMS_REQUEST_CODE && permissions.length > 0) {
            for (int j = 0; j < permissions.length; j++) {
                String permission = permissions[j];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[j] == PackageManager.PERMISSION_GRANTED) {
                    new VersionUtil(this, 1).GetVersion();
                }
            }
        }
    }
}
