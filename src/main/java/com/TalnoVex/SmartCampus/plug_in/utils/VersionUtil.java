/*
 * Checks a server for a newer app build and, if the user agrees, downloads and installs it.
 * GetVersion posts device details and compares the returned versionNo with the installed
 * versionName through compareVersion. On consent it calls showDownloadDialog, which starts
 * downloadAPK on a worker thread. The worker streams the file into a Downloads subfolder and
 * reports progress and completion through mUpdateProgressHandler, whose completion case calls
 * installAPK. GetVersion must set mVersion_name and downloadAPK must set mSavePath before
 * getApkFile can name the file, and flag chooses both the version endpoint and the download path.
 */
package com.TalnoVex.SmartCampus.plug_in.utils;

import com.TalnoVex.SmartCampus.data.ApiConstants;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtil {
    private static final String TAG = "[FMP]" + VersionUtil.class.getSimpleName();

    private Context mContext;
    private String mVersion_name;
    private Handler mainHandler;
    /**
     * Only 1, 2 and 3 pick a download URL in showDownloadDialog; 1 selects API_GET_VERSION and
     * every other value the debug endpoint.
     */
    private int flag; //1-正式版，2-测试版，3-开发版
    /**
     * One builder is reused for the update prompt, so each newer-version response configures and
     * shows a dialog from it.
     */
    private AlertDialog.Builder dialog;
    private ProgressBar mProgressBar;
    private Dialog mDownloadDialog;
    /**
     * Percentage written by the download thread and read by the handler on message 1.
     */
    private int mProgress;
    private String mSavePath;
    /**
     * Set true by the download dialog's cancel button to end the copy loop, and reset to false
     * when the user accepts an update so a later download can run.
     */
    private boolean mIsCancel = false;

    public VersionUtil(Context mContext, int flag) {
        this.mContext = mContext;
        // Bound to the main looper whichever thread builds this object, so network callbacks can
        // reach the UI through it.
        mainHandler = new Handler(this.mContext.getMainLooper());
        dialog = new AlertDialog.Builder(this.mContext);
        this.flag = flag;
    }

    public void GetVersion() {
        Log.d(TAG, "-----------GetVersion()-----------");
        String urlpath;
        if (flag == 1) {
            urlpath = ApiConstants.HOST + ApiConstants.API_GET_VERSION;
        } else {
            urlpath = ApiConstants.HOST + ApiConstants.API_GET_VERSION_Debug;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("osType", 1);
            jsonObject.put("deviceId", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            // The flag sent to the server is one lower than this object's flag: flag 2 sends 1,
            // flag 3 sends 2, and flag 1 sends no flag field.
            if (flag == 2) {
                jsonObject.put("flag", 1);
            } else if (flag == 3) {
                jsonObject.put("flag", 2);
            }
            Log.d(TAG, "获取版本上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still posted with whatever fields were
            // already put.
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(urlpath, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                /**拿到版本失败*/
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.versionutil_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "获取版本失败 " + String.valueOf(e));
                    }
                });
            }

            @Override
            public void onResponse(String result) {
                /**拿到回传数据，运行在子线程中，不能进行UI操作*/
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing errors and a missing success, versionNo or versionContent
                            // key all raise JSONException, caught below, so a malformed reply
                            // shows nothing.
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {    /**success为1即成功*/
                                Log.d(TAG, "获取版本成功 " + result);
                                try {
                                    /**获得当前app版本号*/
                                    PackageInfo info = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                                    String version = info.versionName;
                                    mVersion_name = jsonObject.getString("versionNo");
                                    Log.d(TAG, "当前版本：" + version);
                                    // Only a strictly newer server version prompts; an equal or
                                    // older one does nothing.
                                    if (compareVersion(mVersion_name, version) == 1 ) {
                                    /**判断版本*/
                                            dialog.setTitle(mContext.getString(R.string.versionutil_string1))
                                                    .setMessage(mContext.getString(R.string.versionutil_string2) + mVersion_name + "\n" + mContext.getString(R.string.versionutil_string3) + jsonObject.getString("versionContent") + "\n" + mContext.getString(R.string.versionutil_string4))
                                                    .setPositiveButton(mContext.getString(R.string.versionutil_update), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Reset so that a download cancelled earlier does
                                                            // not stop this one at once.
                                                            mIsCancel = false;
                                                            showDownloadDialog();
                                                        }
                                                    }).setNegativeButton(mContext.getString(R.string.versionutil_notupdate), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    }).show().setCanceledOnTouchOutside(false);

                                        }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {/**返回失败*/
                                // Any success value other than 1 goes to the shared error handler
                                // with the failure text.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.versionutil_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();/**返回数据解析错误*/
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        Log.d(TAG, "-----------showDownloadDialog()-----------");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        /**构造软件下载对话框*/
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_download, null);
        mProgressBar = (ProgressBar) v.findViewById(R.id.download_progressbar);
        builder.setTitle(R.string.versionutil_updating);
        builder.setView(v);
        /**取消更新*/
        builder.setNegativeButton(mContext.getString(R.string.cp_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                /**设置取消状态*/
                mIsCancel = true;
            }
        });
        mDownloadDialog = builder.create();
        // Back and outside taps are blocked, so the only way to abort is the cancel button, which
        // sets mIsCancel.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
        /**下载文件*/
        if (flag == 1) {
            downloadAPK(ApiConstants.DOWNLOAD_HOST + "/SmartCampusDownload/android.apk");
        } else if (flag == 2) {
            downloadAPK(ApiConstants.DOWNLOAD_HOST + "/SmartCampusDownload/test/android.apk");
        } else if (flag == 3) {
            downloadAPK(ApiConstants.DOWNLOAD_HOST + "/SmartCampusDownload/dev/android.apk");
        }
    }

    /**
     * 下载apk文件
     */
    private void downloadAPK(final String urlstr) {
        Log.d(TAG, "-----------downloadAPK()-----------");
        // Runs off the main thread because the connection blocks; UI updates go through
        // mUpdateProgressHandler or mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    /**判断外部存储是否已挂载*/
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        // 获得存储卡的路径
                        String sdpath = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS) + "/";
                        // Kept in a field so that installAPK, through getApkFile, later finds the
                        // same directory.
                        mSavePath = sdpath + "fiiDownload";
                        Log.d(TAG, "存储路径：" + mSavePath);
                        /**判断文件目录是否存在*/
                        File file = new File(mSavePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        URL url = new URL(urlstr);
                        /**创建连接*/
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.connect();
                        /**获取文件大小*/
                        InputStream is = conn.getInputStream();
                        int length = conn.getContentLength();
                        File apkFile = getApkFile();
                        FileOutputStream fos = new FileOutputStream(apkFile);
                        int count = 0;
                        /**缓存*/
                        byte[] buf = new byte[1024];
                        /**写入到文件中*/
                        while (!mIsCancel) {
                            // Each pass reads up to 1024 bytes; at end of stream read returns -1,
                            // which adds 0 to count, then message 2 is sent and the loop exits
                            // before the write.
                            int numread = is.read(buf);
                            count += Math.max(numread, 0);
                            /**计算进度条位置*/
                            mProgress = (int) (((float) count / length) * 100);
                            /**更新进度*/
                            mUpdateProgressHandler.sendEmptyMessage(1);
                            if (numread < 0) {
                                /**下载完成*/
                                mUpdateProgressHandler.sendEmptyMessage(2);
                                /**取消下载对话框显示*/
                                break;
                            }
                            fos.write(buf, 0, numread);
                        }
                        // Reached after completion or cancel; an exception above skips these
                        // closes and goes to the catch.
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a bad URL, an I/O error or a file name rejected by
                    // getApkFile, closes the progress dialog and shows a retry message on the main
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadDialog.dismiss();
                            new AlertDialog.Builder(mContext)
                                    .setMessage(R.string.tryagain)
                                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show().setCanceledOnTouchOutside(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler in a field initializer binds to the looper of the thread that
     * constructs VersionUtil; message 1 refreshes the bar and message 2 ends the download.
     */
    private Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mProgressBar.setProgress(mProgress);
                    break;
                case 2:
                    /**隐藏当前下载对话框*/
                    mDownloadDialog.dismiss();
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /**安装APK文件*/
                            installAPK();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 安装APK文件
     */
    private void installAPK() {
        // Opens the system installer on the downloaded file, returning quietly if the name is
        // rejected or the file is missing.
        Log.d(TAG, "-----------installAPK()-----------");
        File apkfile;
        try {
            apkfile = getApkFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (!apkfile.exists()) {
            return;
        }
        // From Android 7.0 a file URI handed to another app throws, so a FileProvider content URI
        // with a read grant is used; the authority string must match the provider declared in the
        // manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//判读版本是否在7.0以上
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.TalnoVex.SmartCampus.fileprovider", apkfile);
            //通过FileProvider创建一个content类型的Uri
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }

    /**
     * 获取存储目录中的APK文件
     */
    private File getApkFile() throws IOException {
        // The file is named after the server's versionNo inside mSavePath; for example "2.1.0"
        // gives fiiDownload/2.1.0.apk, while "../x" resolves outside the directory and throws.
        File dir = new File(mSavePath);
        File apkFile = new File(dir, mVersion_name + ".apk");
        // The trailing separator stops a sibling such as fiiDownload2 from passing the prefix
        // test.
        String base = dir.getCanonicalPath() + File.separator;
        if (!apkFile.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + mVersion_name);
        }
        return apkFile;
    }

    /**
     * 比较版本(1 最新版本大于已安装版本，-1 最新版本小于已安装版本，0 版本相等)
     * @param serviceVersion 最新版本
     * @param nowVersion 已安装版本
     * @return 比较结果
     */
    public int compareVersion(String serviceVersion, String nowVersion) {
        // Parts are compared numerically from the left and the first difference decides; if the
        // shared parts match, any extra nonzero part decides. For example "1.10" against "1.9"
        // parses hex 16 against 9 and returns 1, while "1.2.0" against "1.2" returns 0 because the
        // extra part is 0.
        if (serviceVersion.equals(nowVersion)) {
            return 0;
        }
        String[] version1Array = serviceVersion.split("\\.");
        String[] version2Array = nowVersion.split("\\.");
        Log.d(TAG,"version1 length:"+version1Array.length);
        Log.d(TAG,"version2 length:"+version2Array.length);
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        int index = 0;
        int diff = 0;
        // 循环判断每位的大小
        for (; index < minLen; index++) {
            diff = versionPart(version1Array[index])
                    - versionPart(version2Array[index]);
            // Stops at the first differing part, leaving index there so the sign of diff decides.
            if (diff != 0) {
                break;
            }
            Log.d(TAG,"version1:"+versionPart(version1Array[index])
                    +" = version2:"+versionPart(version2Array[index]));
        }
        Log.d(TAG,"diff = "+diff);
        // Only the longer array has parts beyond index, so at most one of these loops does any
        // work.
        if (diff == 0) {
            // 如果位数不一致，比较多余位数
            for (int i = index; i < version1Array.length; i++) {
                Log.d(TAG,"  version1:"+versionPart(version1Array[index]));
                if (versionPart(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (int i = index; i < version2Array.length; i++) {
                Log.d(TAG,"  version2:"+versionPart(version2Array[index]));
                if (versionPart(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * 版本号一段的数值：只取开头的十六进制数字，后缀（如"-beta"）不计，没有数字为0
     */
    private int versionPart(String part) {
        // Everything from the first non-hex character on is cut, so "3-rc" gives 3 and "x1" gives
        // an empty string and 0; hex letters count, so "12" is 18, and a part above 7fffffff
        // throws NumberFormatException.
        String digits = part.replaceAll("[^0-9a-fA-F].*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits, 16);
    }

}
