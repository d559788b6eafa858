/*
 * Sends a code request for the typed phone number and advances the pager when the request reports
 * back. Control goes from the button's click handler to a new CaptchaUtil, whose callback is set
 * before GetCaptcha is called. The callback stores the number in the "register" preferences file
 * and then moves to index 1. Page three later reads "phone" from that same file, so the number
 * must be stored before that page sends its request.
 */
package com.TalnoVex.SmartCampus.login.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.plug_in.utils.CaptchaUtil;

import java.util.Objects;

/**
 * First registration page: asks for a code for the phone number, then records "phone" and "step1" in the
 * "register" preferences and moves to the code page.
 */
public class RegisterFragmentOne extends MainFraApplication {
    private static final String TAG = "[FMP]" + RegisterFragmentOne.class.getSimpleName();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_register_one, container, false);
        final EditText et_phone = root.findViewById(R.id.et_register_phone);
        // Opened once per view creation and captured by the callbacks below; requireNonNull throws
        // if the fragment has no activity at that point.
        final SharedPreferences sp = Objects.requireNonNull(getActivity()).getSharedPreferences("register", Context.MODE_PRIVATE);
        root.findViewById(R.id.btn_register_getcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not at view creation, so the number is whatever the field
                // holds when the button is pressed.
                final String phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getContext(), R.string.login_register_phone_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                CaptchaUtil captchaUtil = new CaptchaUtil(getContext());
                captchaUtil.setCaptchaCallback(new CaptchaUtil.CaptchaCallback() {
                    @Override
                    public void onCaptchaResult(int state) {
                        // Every state the callback reports is stored under step1, and the page
                        // moves to index 1 whatever that state is. apply makes the values visible
                        // to later readers in this process at once, even before the write to disk
                        // finishes.
                        sp.edit().putString("phone", phone).putInt("step1", state).apply();
                        ((RegisterActivity) Objects.requireNonNull(getActivity())).translateToPage(1);
                    }
                });
                captchaUtil.GetCaptcha(phone);
            }
        });
        return root;
    }
}
