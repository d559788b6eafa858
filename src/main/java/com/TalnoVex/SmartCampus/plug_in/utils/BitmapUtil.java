package com.TalnoVex.SmartCampus.plug_in.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files for upload: the camera writes into a file made here (in the app's pictures
 * folder, which the FileProvider serves), a gallery pick is copied into one.
 */
public class BitmapUtil {
    private static final String TAG = "[FMP]" + BitmapUtil.class.getSimpleName();

    /**
     * A new empty image file in the app's pictures folder.
     */
    public static File createImageFile(Context context) throws IOException {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            throw new IOException("no external files dir");
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * The file the camera wrote at path, or null if it wrote nothing.
     */
    public static File getPictureByCamera2(Context context, String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            Log.d(TAG, "相机未写入照片 " + path);
            return null;
        }
        return file;
    }

    /**
     * The picked gallery image (the result intent's data uri) copied to a new image file, or null.
     */
    public static File getPictureByPhoto2(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        File file = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            file = createImageFile(context);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "读取相册图片失败 " + uri + " " + e);
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }
}
