/*
 * Login screen that reads an account and password, hands them to LoginActivity_Presenter, and
 * opens the registration or password-recovery screens, whose returned account refills the account
 * field. On creation it builds the presenter and a LocationClient, fills in the saved username,
 * and on Android 6.0 and later asks only for the runtime permissions not yet granted. Location
 * lookup and the version check by VersionUtil start either at once or from
 * onRequestPermissionsResult, depending on which permissions were missing. The LocationClient is
 * stopped in onDestroy.
 */
package com.TalnoVex.SmartCampus.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.login.forgetpassword.ForgetPasswordActivity;
import com.TalnoVex.SmartCampus.login.register.RegisterActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.LocationUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.VersionUtil;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends MainApplication implements LoginActivity_Contract.View {

    private static final String TAG = "[FMP]" + LoginActivity.class.getSimpleName();

    private EditText account_edit, password_edit;
    private LoginActivity_Contract.Presenter mPresenter;
    /**
     * Created in onCreate before any LocationUtil is built, because each LocationUtil is given
     * this client; onDestroy stops it.
     */
    public LocationClient mLocationClient;

    /**
     * One listener serves all three clickable views and dispatches on view id. Register and
     * forgot-password both use request code 0, so onActivityResult handles their results alike.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_register://注册
                    startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 0);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                case R.id.login_button://登录
                    // Raw field text is passed as typed; the presenter rejects empty values.
                    mPresenter.login(account_edit.getText().toString(), password_edit.getText().toString());
                    break;
                case R.id.login_question://忘记密码
                    startActivityForResult(new Intent(LoginActivity.this, ForgetPasswordActivity.class), 0);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the LocationUtil calls below or in onRequestPermissionsResult, which
        // all pass this client.
        mLocationClient = new LocationClient(getApplicationContext());
        setContentView(R.layout.activity_login);

        setPresenter(new LoginActivity_Presenter(this, this));

        account_edit = findViewById(R.id.login_account);
        password_edit = findViewById(R.id.login_password);
        Button login_button = findViewById(R.id.login_button);
        TextView login_question = findViewById(R.id.login_question);
        TextView login_register = findViewById(R.id.login_register);
        login_question.getPaint().setFlags(login_question.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        login_register.getPaint().setFlags(login_register.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        login_button.setOnClickListener(listener);
        login_question.setOnClickListener(listener);
        login_register.setOnClickListener(listener);

        // Prefills the account field with the username that PreferencesUtil returns.
        account_edit.setText(PreferencesUtil.getUsername(this));
        //动态申请权限
        List<String> permissionList = new ArrayList<>();
        // SDK_INT above LOLLIPOP_MR1 means API 23 or later, where permissions are granted at run
        // time; on older systems the list stays empty and the else branch runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // REQUEST_INSTALL_PACKAGES is asked together with storage, but its answer is ignored
            // when onRequestPermissionsResult decides whether location may start.
            permissionList.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        }
        if (!permissionList.isEmpty() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
            // Storage already allowed: the version check does not wait for the answer.
            if (!permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new VersionUtil(LoginActivity.this, 1).GetVersion();
            }
        } else {
            // Nothing needs asking, so location lookup and the version check start immediately.
            new LocationUtil(mLocationClient, LoginActivity.this).requestLocation();
            new VersionUtil(LoginActivity.this, 1).GetVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from either child screen supplies the account under the "account" extra.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            account_edit.setText(data.getStringExtra("account"));
        }
    }

    @Override
    public void onRequestPermissionsResult
            (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the missing permissions were asked: each answer is read by the permission it answers.
                boolean success = grantResults.length > 0;
                boolean storageGranted = false;
                // Example: asked location, storage and install; answers granted, granted, denied
                // give success true, because install is skipped, and storageGranted true, so both
                // helpers run. An empty result array, as when the request is cancelled, leaves
                // both false.
                for (int i = 0; i < grantResults.length; i++) {
                    boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (!permissions[i].equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                        success &= granted;
                    }
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        storageGranted = granted;
                    }
                }
                // Location is requested only when every permission asked, other than install, was
                // granted.
                if (success) {
                    //授予权限
                    new LocationUtil(mLocationClient, LoginActivity.this).requestLocation();
                }
                if (storageGranted) {
                    new VersionUtil(LoginActivity.this, 1).GetVersion();
                }
                break;
            default:
        }
    }

    @Override
    public void setPresenter(LoginActivity_Contract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }
}
