/*
 * Checks the verification code typed on the second registration page. onCreateView opens the
 * "register" preferences, inflates the layout once and wires the confirm button. A click reads the
 * "step1" flag left by the earlier page. With a non-empty code, it has CaptchaUtil verify it
 * against the stored phone number. On success it records "step2" and asks the parent
 * RegisterActivity, supplied through setParent, to move to page 2.
 */
package com.TalnoVex.SmartCampus.login.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.MainFraApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.plug_in.utils.CaptchaUtil;

import java.util.Objects;

public class RegisterFragmentTwo extends MainFraApplication {

    /* 定义控件对象 */
    private View root;
    private EditText et_checkNum;
    /**
     * Parent used for page moves; it is nulled after the move to page 2, so any later callback
     * cannot navigate again.
     */
    private RegisterActivity registerActivity;
    private SharedPreferences sp;

    public void setParent(RegisterActivity fragmentParent) {
        Log.d(TAG, "-----------setParent()-----------");
        this.registerActivity = fragmentParent;
    }

    /* 定义TAG */
    private static final String TAG = "[FMP]" + RegisterFragmentTwo.class.getSimpleName();


    /* 创建View */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener reads these preferences, so clicks rely on onCreateView having run first.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("register", Context.MODE_PRIVATE);
        // The root view is kept across view recreation and inflated only the first time.
        if (root == null) {
            root = inflater.inflate(R.layout.activity_register_two, container, false);
        }

        this.et_checkNum = root.findViewById(R.id.et_register_code);
        Button btn_ok = root.findViewById(R.id.btn_register_ok);
        /* 确认按钮事件监听 */
        btn_ok.setOnClickListener(listener);
        return root;
    }


    /* 点击事件监听 */
    @SuppressLint("CommitPrefEdits")
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_register_ok) {
                // The default of 10 stands for "no step1 stored", which sends the user back to
                // page 0. A value of 1 allows verification, and any other value makes the click do
                // nothing.
                int step1 = sp.getInt("step1", 10);
                if (step1 == 1) {
                    if (et_checkNum.getText().toString().equals("")) {
                        Toast.makeText(getContext(), getString(R.string.portrait_phone_warnEmpty2), Toast.LENGTH_SHORT).show();
                    } else {
                        CaptchaUtil captchaUtil = new CaptchaUtil(getContext());
                        // The code is checked together with the phone stored under "phone", or an
                        // empty string if none is stored.
                        captchaUtil.VerifyCaptcha(et_checkNum.getText().toString(), sp.getString("phone", ""));
                        captchaUtil.setCaptchaCallback(new CaptchaUtil.CaptchaCallback() {
                            @Override
                            public void onCaptchaResult(int state) {
                                // Only state 1 counts as success; any other state leaves the user
                                // on this page with nothing saved.
                                if (state == 1) {
                                    sp.edit().putInt("step2", state).apply();
                                    if (registerActivity != null) {
                                        registerActivity.translateToPage(2);
                                        registerActivity = null;
                                    }
                                }
                            }
                        });
                    }
                } else if (step1 == 10) {
                    // Step one was never recorded, so after the warning the parent is sent back to
                    // page 0 when it is set.
                    Toast.makeText(getContext(), getString(R.string.portrait_phone_warnEmpty), Toast.LENGTH_SHORT).show();
                    if (registerActivity != null) {
                        registerActivity.translateToPage(0);
                    }
                }
            }
        }
    };

}
