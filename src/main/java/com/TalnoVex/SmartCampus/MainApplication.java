/*
 * Base activity that initialises Fresco on creation and plays a slide-out transition on back
 * navigation. It lazily owns one LoadingDialog, which subclasses toggle through
 * setLoadingIndicator and which is dismissed when the activity is destroyed.
 */
package com.TalnoVex.SmartCampus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.TalnoVex.SmartCampus.data.local.LoadingDialog;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MainApplication extends AppCompatActivity {
	private static final String TAG = "[FMP]" + MainApplication.class.getSimpleName();
	private LoadingDialog mDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fresco.initialize(this);
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		super.onBackPressed();
	}

	public void setLoadingIndicator(boolean active){
		Log.d(TAG, "-----------setLoadingIndicator()-----------");
		Log.d(TAG, "setLoadingIndicator(): " + active);
		// The dialog is created on first use and reused afterwards, so repeated calls never stack
		// dialogs. The isShowing checks make show and dismiss no-ops when the state is already
		// right.
		if(mDialog == null){
			mDialog = new LoadingDialog(this);
		}
		if (active){
			if(!mDialog.isShowing()) {
				mDialog.show();
			}

		}else{
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
}
