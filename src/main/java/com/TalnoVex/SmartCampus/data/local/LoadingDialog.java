package com.TalnoVex.SmartCampus.data.local;

import android.app.ProgressDialog;
import android.content.Context;

import com.TalnoVex.SmartCampus.R;

/**
 * The loading indicator shown while a screen waits for its server.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.network_loading));
        setCancelable(false);
    }
}
