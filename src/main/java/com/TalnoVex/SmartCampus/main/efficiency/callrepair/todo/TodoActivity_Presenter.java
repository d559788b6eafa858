package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo;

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

import org.json.JSONException;
import org.json.JSONObject;

public class TodoActivity_Presenter implements TodoActivity_Contract.Presenter {
    private static final String TAG = "[FMP]"+TodoActivity_Presenter.class.getSimpleName();
    /**
     * Request body shared by the request methods; each call replaces it with a fresh token object
     * before filling it, so it holds only the latest request's fields.
     */
    private JSONObject jsonObject;
    private Context mContext;
    private TodoActivity mView;
    /**
     * Page number sent as page; it changes only through setPage, so loadMoreData re-sends whatever
     * page the caller last set.
     */
    private int mPage;
    private Handler mainHandler;
    /**
     * Date filters where empty means no bound is sent; a non-empty value d is sent as d plus
     * 00:00:00 for the start and d plus 23:59:59 for the end, so both end days are covered whole.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Selects the list endpoint in getOrderList: 1 to-do, 2 ongoing, 3 done; the default 0 or any
     * other value falls back to the ongoing list.
     */
    private int module;

    TodoActivity_Presenter(Context mContext, TodoActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        // Handler on the main looper, used to move network callbacks onto the UI thread before
        // touching mView or showing toasts.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The spinner is turned on only for a fresh load; loadMoreData goes straight to
        // getOrderList without it.
        mView.setLoadingIndicator(true);
        getOrderList();
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getOrderList();
    }

    @Override
    public void getOrderList() {
        // The default URL covers module values other than 1, 2 or 3; for example module 0 posts to
        // API_GET_ONGOING.
        String url = ApiConstants.API_GET_ONGOING;
        if (module == 1) {
            //待我审核
            url = ApiConstants.API_GET_TODO;
        } else if (module == 2) {
            //进行中
            url = ApiConstants.API_GET_ONGOING;
        } else if (module == 3) {
            //已完成
            url = ApiConstants.API_GET_DONE;
        }
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page",mPage);
            // Fixed page size of 10 rows per request.
            jsonObject.put("pageRow",10);
            jsonObject.put("staffId", PreferencesUtil.getStaffId(mContext));
            jsonObject.put("identity", PreferencesUtil.getRepairIdentity(mContext));
            if (!startTime.isEmpty()){
                jsonObject.put("startTime",startTime + " 00:00:00");
            }
            if (!endTime.isEmpty()){
                jsonObject.put("endTime",endTime + " 23:59:59");
            }
            Log.d(TAG,"上传信息 "+jsonObject.toString());
        } catch (JSONException e) {
            // A JSONException here is only printed; the post below still goes out with whatever
            // fields were put before the failure.
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(url, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                // View work is posted to mainHandler so it runs on the main thread; the log after
                // this post runs on the callback's own thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadComplete ends the list's load state and the spinner is hidden, so a
                        // failed request does not leave the view waiting.
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail)+
                                mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            // Only status 1 counts as success; the whole reply object goes to
                            // setOrderList, which reads the payload itself.
                            if (status ==1 ){
                                Log.d(TAG, "获取列表成功 " + result);
                                mView.setOrderList(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // Any other status is handed to NetworkSupplementUtils with a
                                // Refresh hook; if it calls refreshData, start() reloads with the
                                // spinner on, using the current page, module and dates.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject,mContext,
                                        mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // Unparseable reply or missing status: loading ends and the
                            // fetch-failed plus try-again toast is shown.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts one action on an order, where operation picks the endpoint and extra fields: 1
     * dispatch with repairerStaffId, 2 receipt with receipt, 3 arrival with refuse fixed at 0, 4
     * repair finish, 5 complete with finish. Each of these also sends taskId and orderId, and
     * staffId and identity are added on every call. For example operation 2 with receipt 1 posts
     * taskId, orderId, receipt 1, staffId and identity to API_GET_RECEIPT.
     */
    @Override
    public void getProcess(int finish, int receipt, int reserved, String orderId,
                           String repairerStaffId,String taskId,int operation) {
        // The spinner is turned on here, and each callback path below turns it off again.
        mView.setLoadingIndicator(true);
        String url="";
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            //待我审核
            if (operation == 1){
                url = ApiConstants.API_GET_DISPATCH;
                jsonObject.put("taskId", taskId);
                jsonObject.put("orderId", orderId);
                jsonObject.put("repairerStaffId",repairerStaffId);
            }

            //开始响应
            if (operation == 2){
                url = ApiConstants.API_GET_RECEIPT;
                jsonObject.put("taskId", taskId);
                jsonObject.put("orderId", orderId);
                jsonObject.put("receipt", receipt);
            }

            //确定到位
            if (operation == 3){
                url = ApiConstants.API_GET_ARRIVAL;
                jsonObject.put("taskId", taskId);
                jsonObject.put("orderId", orderId);
                jsonObject.put("refuse", 0);
            }

            //维修完成
            if (operation == 4){
                url = ApiConstants.API_GET_REPAIR_FINISH;
                jsonObject.put("taskId", taskId);
                jsonObject.put("orderId", orderId);
            }

            //确认完成
            if (operation==5){
                url = ApiConstants.API_GET_COMPLETE;
                jsonObject.put("taskId", taskId);
                jsonObject.put("orderId", orderId);
                jsonObject.put("finish", finish);
            }

            jsonObject.put("staffId", PreferencesUtil.getStaffId(mContext));
            jsonObject.put("identity", PreferencesUtil.getRepairIdentity(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(url, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail)+
                                mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status ==1 ){
                                Log.d(TAG, "获取列表成功 " + result);
                                // Success hands the full reply to setProcess for the view to act
                                // on.
                                mView.setProcess(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject,mContext,
                                        mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // The retry repeats the same action with the same
                                                // captured arguments.
                                                getProcess(finish, receipt, reserved, orderId, repairerStaffId, taskId, operation);
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts to API_GET_REMINDER for one order, naming the repairer, the current user as
     * applicantStaffId and the caller's statusId; unlike the other requests it does not turn the
     * spinner on first, though its callbacks turn it off.
     */
    @Override
    public void getPush(String orderId,String repairerStaffId,String statusId) {
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("repairerStaffId",repairerStaffId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("applicantStaffId",PreferencesUtil.getStaffId(mContext));
            jsonObject.put("statusId", statusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_REMINDER,
                jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail)+
                                mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status ==1 ){
                                Log.d(TAG, "获取列表成功 " + result);
                                mView.setPush(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject,mContext,
                                        mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // The retry re-sends the same push with the captured
                                                // arguments.
                                                getPush(orderId, repairerStaffId, statusId);
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * These setters only store values; they take effect on the next getOrderList call.
     */
    @Override
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public void setModule(int module) {
        this.module = module;
    }

}
