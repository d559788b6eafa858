/*
 * Wraps one shared OkHttpClient in a lazily created singleton and offers two kinds of POST: a JSON
 * body and a multipart form with files. Both build a request and hand it to enqueue(). enqueue()
 * runs it asynchronously and calls the caller's OkCallback on OkHttp's background thread with
 * either the body text or an exception.
 */
package com.TalnoVex.SmartCampus.plug_in.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one HTTP client. Replies come back on OkHttp's thread; callers post them to the main looper.
 */
public class OkHttpUtil {
    private static final String TAG = "[FMP]" + OkHttpUtil.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");
    private static OkHttpUtil instance;
    private final OkHttpClient client = new OkHttpClient();

    public interface OkCallback {
        void onFailure(Exception e);

        void onResponse(String result);
    }

    /**
     * Synchronized so that two threads calling at the same moment still get one instance, and so
     * one client.
     */
    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    /** Posts the object as a JSON body. */
    public void doPost(String url, JSONObject object, OkCallback callback) {
        Log.d(TAG, "doPost " + url);
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, object.toString())).build(), callback);
    }

    /** Posts a multipart form: every key of the object as a field, every file under fileField. */
    public void doPostPicturesAndParm(String url, JSONObject object, List<String> filePaths, String fileField, OkCallback callback) {
        Log.d(TAG, "doPostPicturesAndParm " + url);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is sent as its string form: numbers as digits, and nested objects or
            // arrays as their JSON text.
            builder.addFormDataPart(key, String.valueOf(object.opt(key)));
        }
        for (String path : filePaths) {
            File file = new File(path);
            // Every file uses the same field name, so the server sees repeated parts under
            // fileField. Each part is typed as raw bytes and carries the file's own name.
            builder.addFormDataPart(fileField, file.getName(), RequestBody.create(FILE, file));
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private void enqueue(Request request, final OkCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status check so a non-2xx reply's text goes into
                    // the failure message, for example "HTTP 500 " followed by the page.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        callback.onFailure(new IOException("HTTP " + response.code() + " " + body));
                        return;
                    }
                    callback.onResponse(body);
                } finally {
                    // Closing in finally releases the response on both the success path and the
                    // failure path.
                    response.close();
                }
            }
        });
    }
}
