/*
 * Application entry point. It installs MultiDex first, then in onCreate initialises the map SDK
 * with BD09LL coordinates, registers a lifecycle callback and starts X5 web-core setup. The
 * callback counts started activities in the static count. The first start sets the foreground
 * flag, and the stop that brings the count back to zero clears it, so isAppInForeground tells
 * whether any activity is between onStart and onStop.
 */
package com.TalnoVex.SmartCampus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {
	private static final String TAG = "[FMP]" + MyApplication.class.getSimpleName();
	private boolean isAppInForeground = false;
	public static int count = 0;

	public boolean isAppInForeground() {
		Log.w(TAG, "----------isAppInForeground()--------------" + isAppInForeground);
		return isAppInForeground;
	}

	private void setAppInForeground(boolean flag) {
		isAppInForeground = flag;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		SDKInitializer.setCoordType(CoordType.BD09LL);
		registerActivityLifecycleCallbacks(new AppLifeCallBack());
		//X5初始化回调
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean arg0) {
				// x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + arg0);
			}

			@Override
			public void onCoreInitFinished() {

			}
		};
		//X5環境初始化並回調
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs in attachBaseContext so that secondary dex files are loaded before
		// onCreate touches classes in them.
		MultiDex.install(this);
	}

	private class AppLifeCallBack implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			// The weak reference exists only inside this method and serves just the log line.
			WeakReference<Activity> mCurrentActivity = new WeakReference<Activity>(activity);
			Log.w(TAG, "mCurrentActivity------" + mCurrentActivity.get().toString());
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Example: A starts (count 0 to 1, flag true), B starts (2), A stops (1), B stops (0,
			// flag false). Switching activities never clears the flag, because the next activity
			// starts before the previous one stops.
			if (count == 0) {
				setAppInForeground(true);
			}
			count++;
			Log.w(TAG, "----Start" + isAppInForeground);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			count--;
			if (count == 0) {
				setAppInForeground(false);
			}
			Log.w(TAG, "----Stop" + isAppInForeground);
		}
	}
}
