/*
 * Hub screen for face services: six tiles each open another activity with the same slide-in
 * transition, and the toolbar's home arrow acts as back. Two stored status values steer it: when
 * both the access-control and attendance statuses are "1", the electronic-signature tile is
 * hidden. When one of them is "2", the signature screen is opened with extras choosing its id and
 * pageId. The attendance and access tiles also pass a flag of 1 to their screens.
 */
package com.TalnoVex.SmartCampus.main.efficiency.face;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.TalnoVex.SmartCampus.MainApplication;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.application.FaceApplicationActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.myface.FMFaceActivity;
import com.TalnoVex.SmartCampus.main.efficiency.face.permissionquery.FacePermissionActivity;
import com.TalnoVex.SmartCampus.main.message.signature.FMSignatureActivity;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;


/**
 * 描述：人脸服务界面
 */
public class FEHumanFaceActivity extends MainApplication implements View.OnClickListener {
    private static final String TAG = "[FMP]" + FEHumanFaceActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_humanface);
        initView();
    }

    /**
     * Called from onCreate after setContentView, since every findViewById here needs the inflated
     * layout.
     */
    private void initView() {
        initToolbar();

        findViewById(R.id.face_attendance).setOnClickListener(this);
        findViewById(R.id.face_access).setOnClickListener(this);
        findViewById(R.id.face_application).setOnClickListener(this);
        findViewById(R.id.face_sign).setOnClickListener(this);
        findViewById(R.id.face_permission).setOnClickListener(this);
        findViewById(R.id.face_myface).setOnClickListener(this);

        /*考勤和门禁状态都为"1"时，隐藏电子签名模块*/
        if (PreferencesUtil.getFaceAccessControlStatus(this).equals("1") && PreferencesUtil.getFaceAttendanceControlStatus(this).equals("1")) {
            findViewById(R.id.face_sign_layout).setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //去掉工具栏标题
            actionBar.setTitle("");
            //给左上角图标的左边加上一个返回的图标
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Plain start with no extras followed by the shared transition; the three tiles that need
     * extras build their own Intent instead and repeat the transition themselves.
     */
    private void toActivity(Class activityClass) {
        startActivity(new Intent(this, activityClass));
        // Activity跳转动画
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //相应Toolbar上的Item点击事件
        switch (item.getItemId()) {
            // The up arrow enabled in initToolbar behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.face_attendance:
                //跳转至人脸考勤
                Intent attendanceIntent = new Intent(FEHumanFaceActivity.this, FaceAttendanceActivity.class);
                // attendanceFlag 1 goes to the attendance screen, as accessFlag 1 goes to the
                // access screen below; its meaning is read on the receiving side.
                attendanceIntent.putExtra("attendanceFlag", 1);
                startActivity(attendanceIntent);
                // Activity跳转动画
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.face_access:
                //跳转至人脸门禁
                Intent accessIntent = new Intent(FEHumanFaceActivity.this, FaceAccessControlActivity.class);
                accessIntent.putExtra("accessFlag", 1);
                startActivity(accessIntent);
                // Activity跳转动画
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.face_application:
                //跳转至人脸申请办理
                toActivity(FaceApplicationActivity.class);
                break;
            case R.id.face_sign:
                //跳转至电子签名
                Intent intentF = new Intent(FEHumanFaceActivity.this, FMSignatureActivity.class);
                // Attendance is checked first, so attendance "2" wins even when access is also
                // "2", giving id 2 and pageId 5. Access "2" alone gives id 3 and pageId 7, and
                // with neither at "2" the signature screen opens with no extras.
                if (PreferencesUtil.getFaceAttendanceControlStatus(this).equals("2")) {
                    intentF.putExtra("id", 2);
                    intentF.putExtra("pageId", 5);
                } else if (PreferencesUtil.getFaceAccessControlStatus(this).equals("2")) {
                    intentF.putExtra("id", 3);
                    intentF.putExtra("pageId", 7);
                }
                startActivity(intentF);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.face_permission:
                //跳转查看授权情况
                toActivity(FacePermissionActivity.class);
                break;
            case R.id.face_myface:
                //跳转查看我的人脸
                toActivity(FMFaceActivity.class);
                break;
        }
    }
}
