/*
 * Carries out the appraisal screen's two server calls: loading the repair info for an order and
 * posting the appraisal with its photos. Each call shows the loading indicator, builds a JSON body
 * starting from TokenJSONObject's getTokenVersionObject and sends it through OkHttpUtil. Every
 * callback hides the indicator on the main thread. A reply whose status is 1 goes to the view's
 * show method; any other status goes to NetworkSupplementUtils, and a failed request or an
 * unparsable reply becomes a toast.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise;

import com.TalnoVex.SmartCampus.data.ApiConstants;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.SmartCampus.plug_in.utils.OkHttpUtil;
import com.TalnoVex.SmartCampus.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAppraiseActivity_Presenter implements AddAppraiseActivity_Contract.Presenter {
    private final static String TAG = "[FMP]"+ AddAppraiseActivity_Presenter.class.getSimpleName();

    private Context mContext;
    /**
     * Typed as the concrete activity rather than the contract view, because the callbacks also
     * call getString on it.
     */
    private AddAppraiseActivity mView;
    /**
     * Request body shared by both calls and rebuilt at the start of each, so a later call replaces
     * the body built by the earlier one.
     */
    private JSONObject object;
    private Handler mainHandler;

    AddAppraiseActivity_Presenter(Context mContext, AddAppraiseActivity mView){
        //初始化构造方法
        this.mContext = mContext;
        this.mView = mView;
        // Bound to the context's main looper, so each callback's view and Toast work runs on the
        // UI thread whatever thread OkHttpUtil calls back on.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {

    }

    /**
     * 获取报修人员信息
     */
    @Override
    public void getRepairInfo(String orderid) {
        mView.setLoadingIndicator(true);

        //获取从AddAppraiseActivity传过来的orderId，用于请求json解析
        try {
            // If building the body throws, the exception is only printed, and the request is still
            // sent with whatever fields were put so far.
            object = new TokenJSONObject(mContext).getTokenVersionObject();
            object.put("orderId", orderid);
        }  catch (JSONException e) {
            e.printStackTrace();
        }

        //okHttp调用doPost方法
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_REPAIRINFO, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                // Logged outside the posted Runnable, so this line runs on the callback's own
                // thread.
                Log.e(TAG, "获取数据失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);

                        JSONObject js_obj = null;
                        try {
                            js_obj = new JSONObject(result);
                            // Status 1 is the only success value; other statuses go to
                            // NetworkSupplementUtils with the generic fetch-failed message. A
                            // reply that is not JSON or lacks "status" makes getInt or the
                            // constructor throw, which lands in the catch and shows a toast.
                            if (js_obj.getInt("status") == 1){
                                Log.d(TAG, "获取数据成功 " + result);
                                mView.showRepairInfo(js_obj);
                            }else {
                                Log.d(TAG, "获取数据失败 " + js_obj.toString());
                                NetworkSupplementUtils.HandlingExceptions(js_obj, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 提交评价信息
     */
    @Override
    public void getUpdata(ArrayList<Map<String, String>> photoList, String orderid, String repairerStaffId, String statusId, int level, String describe) {
        mView.setLoadingIndicator(true);

        //获取从AddAppraiseActivity传过来的orderId和staffId，用于请求json解析
        try {
            object = new TokenJSONObject(mContext).getTokenVersionObject();
            object.put("orderId", orderid);
            // staffId is the id stored in preferences, while repairerStaffId is the id the view
            // took from the repair info reply; it is null if that reply never arrived.
            object.put("staffId", PreferencesUtil.getStaffId(mContext));
            object.put("repairerStaffId", repairerStaffId);
            object.put("statusId", statusId);
            object.put("level", level);//level评星
            object.put("comment", describe);//comment评价
        }  catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> fileFullPath = new ArrayList<>();

        // Only the "portrait" path of each map is collected, so an empty photo list gives an empty
        // path list.
        for (Map<String, String> map : photoList){
            fileFullPath.add(map.get("portrait"));
        }
        //okHttp调用doPostPicturesAndParm方法，上传参数和图片
        OkHttpUtil.getInstance().doPostPicturesAndParm(ApiConstants.API_GET_SAVE_APPRAISE, object, fileFullPath, "files", new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);

                        JSONObject js_obj = null;
                        try {
                            js_obj = new JSONObject(result);
                            // Success hands the reply to showUpdata, which closes the screen;
                            // every other outcome leaves the user on the form with their input
                            // kept.
                            if (js_obj.getInt("status") == 1){
                                Log.d(TAG, "成功 " + result);
                                mView.showUpdata(js_obj);
                            }else {
                                Log.d(TAG, "失败 " + js_obj.toString());
                                NetworkSupplementUtils.HandlingExceptions(js_obj, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
