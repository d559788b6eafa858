/*
 * Fragment counterpart of the activity base. onCreateView keeps the default. setLoadingIndicator
 * lazily creates one LoadingDialog from the fragment's context and shows or hides it only when its
 * state changes. onDestroy dismisses the dialog.
 */
package com.TalnoVex.SmartCampus;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalnoVex.SmartCampus.data.local.LoadingDialog;

public class MainFraApplication extends Fragment {
	private final static String TAG = "[FMP]" + MainFraApplication.class.getSimpleName();
	private LoadingDialog mDialog;
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	public void setLoadingIndicator(boolean active){
		Log.d(TAG, "-----------setLoadingIndicator()-----------");
		Log.d(TAG, "setLoadingIndicator(): " + active);
		if(mDialog == null){
			// getContext is null while the fragment is detached, so the first call that creates
			// the dialog must happen while attached.
			mDialog = new LoadingDialog(getContext());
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
	public void onDestroy() {
		super.onDestroy();
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
}
