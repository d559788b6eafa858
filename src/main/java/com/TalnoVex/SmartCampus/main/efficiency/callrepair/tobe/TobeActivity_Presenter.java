/*
 * Drives the screen that builds a repair request. Each method posts one JSON request to a server
 * endpoint and hands the parsed reply to the view. Every request body starts from the object
 * TokenJSONObject returns from getTokenVersionObject, and the method then adds its own keys. The
 * loading indicator is switched on before sending and switched off on the main thread when either
 * callback fires. A reply with status 1 goes to the matching show method on the view, any other
 * status goes to NetworkSupplementUtils.HandlingExceptions, and a network failure or an unparsable
 * reply ends in a Toast.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.tobe;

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

/**
 * Implements the contract's presenter but holds the concrete TobeActivity, because it also calls
 * getString on the view. It keeps no reply data: each reply is passed straight to the view.
 */
public class TobeActivity_Presenter implements TobeActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + TobeActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private TobeActivity mView;
    /**
     * Request body of the latest call. Each request method assigns a fresh object here before
     * posting. Reply handlers parse into a local of the same name, so they never read this field.
     */
    private JSONObject jsonObject;
    /**
     * Bound to the context's main looper. Every callback posts its view and Toast work through it,
     * so UI calls run on the main thread whichever thread the HTTP callback uses.
     */
    private Handler mainHandler;

    /**
     * The main-looper handler is created here, so the presenter must be constructed with a usable
     * context before any request method runs.
     */
    TobeActivity_Presenter(Context ctx, TobeActivity view) {
        mContext = ctx;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getWorkShop() {
        // Shown before the request goes out. Each of the two callbacks clears it, so every call
        // pairs one true with one false.
        mView.setLoadingIndicator(true);
        jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
        // The body is only the token object, and the whole reply object goes to showWorkShop.
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_WORK_SHOP, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                // Only the UI work is posted; the Log.e below runs directly on the callback
                // thread, so the log line can appear before the Toast.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // The message is the generic fetch-failure text followed by the try-again
                        // text, read through the activity's getString.
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            // Parses into a local that shadows the field. A body that is not JSON,
                            // or that lacks an integer status, throws JSONException and lands in
                            // the catch below.
                            JSONObject jsonObject = new JSONObject(result);
                            // Only status 1 counts as success. For example {"status":1,...}
                            // reaches showWorkShop, while status 0 or 2 goes to HandlingExceptions
                            // with the generic failure text.
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "获取数据成功 " + result);
                                mView.showWorkShop(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // The last argument is null here and in every other reply handler
                                // of this class.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Same text as the network-failure Toast, but read through the context
                            // rather than the activity.
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getLineList(final String workShopId) {
        mView.setLoadingIndicator(true);
        // A JSONException from building the body is only printed. The request is still sent,
        // possibly without the workShopId key.
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("workShopId", workShopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same callback pattern as getWorkShop; a successful reply goes to showLineList.
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_LINE_LIST, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // The log text differs from the other failure logs, but the UI handling is
                // identical.
                Log.e(TAG, "綁定失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "成功 " + result);
                                mView.showLineList(jsonObject);
                            } else {
                                Log.d(TAG, "失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getApplicationList(String workShopId) {
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("workShopId", workShopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_APP_LIST, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "成功 " + result);
                                // A successful reply goes to showApplicationList.
                                mView.showApplicationList(jsonObject);
                            } else {
                                Log.d(TAG, "失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getDeviceList(String appId, String lineId) {
        mView.setLoadingIndicator(true);
        try {
            // Both ids are put as given. With org.json, putting a null value removes the key, so a
            // null appId or lineId is simply absent from the body.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("appId", appId);
            jsonObject.put("lineId", lineId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_DEVICE_LIST, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "成功 " + result);
                                // A successful reply goes to showDeviceList.
                                mView.showDeviceList(jsonObject);
                            } else {
                                Log.d(TAG, "失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getFaultType(String machineTypeId) {
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            // A null machineTypeId likewise leaves the key out of the body rather than sending an
            // empty value.
            jsonObject.put("machineTypeId", machineTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the requested id before sending, so it can be matched with the reply log below.
        Log.d(TAG, "repair " + machineTypeId);
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_FAULT_TYPE_LIST, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "成功repair " + result);
                                // A successful reply goes to showFaultType.
                                mView.showFaultType(jsonObject);
                            } else {
                                Log.d(TAG, "失败repair " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getInfoByMachineId(String machineId) {
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            // only the first 20 characters form the machine id
            if (machineId.length() >= 20) {
                jsonObject.put("machineId", machineId.substring(0, 20));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full input, not the 20-character value that was sent.
        Log.d(TAG, "repair " + machineId);
        OkHttpUtil.getInstance().doPost(ApiConstants.API_GET_MACHINE, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "repair " + result);
                                // A successful reply goes to showInfoByMachineId.
                                mView.showInfoByMachineId(jsonObject);
                            } else {
                                Log.d(TAG, "失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getUpdata(ArrayList<Map<String, String>> list, String applicationId, String machineId, String faultTypeId, String occurTime, String location, String description, String backupName, String backupPhone) {
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("applicationId", applicationId);
            jsonObject.put("machineId", machineId);
            jsonObject.put("faultTypeId", faultTypeId);
            jsonObject.put("occurTime", occurTime);
            jsonObject.put("location", location);
            jsonObject.put("description", description);
            // The applicant is not passed in but read from PreferencesUtil at submit time, so the
            // staff id must already be stored.
            jsonObject.put("applicantStaffId", PreferencesUtil.getStaffId(mContext));
            jsonObject.put("backupName", backupName);
            jsonObject.put("backupPhone", backupPhone);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Collects each map's portrait entry in list order. A map without that key adds null, and
        // an empty list gives an empty picture list.
        ArrayList<String> portraitList = new ArrayList<>();
        for (Map<String, String> hashMap : list) {
            portraitList.add(hashMap.get("portrait"));
        }

        Log.e(TAG, "xxxxxxxxxxxxxxxxxxxx " + applicationId);
        // The picture list is sent under the field name files, alongside the token and form fields
        // in jsonObject.
        OkHttpUtil.getInstance().doPostPicturesAndParm(ApiConstants.API_GET_SUBMIT_PROCESS, jsonObject, portraitList, "files", new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before parsing, so the indicator goes off even when parsing
                        // fails.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 1) {
                                Log.d(TAG, "成功 " + result);
                                // A successful reply goes to showUpdata.
                                mView.showUpdata(jsonObject);
                            } else {
                                Log.d(TAG, "失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }


    @Override
    public void start() {

    }
}
