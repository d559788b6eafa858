/*
 * Turns scanned codes into server calls for the camera scanning screen: one call loads an
 * organization, one loads a person, and the other three invite an organization, join an
 * organization or invite people. Each public method follows the same steps. It shows the loading
 * indicator, builds a JSON body from TokenJSONObject's token/version object plus its own fields,
 * and POSTs it through the OkHttpUtil singleton. It then posts the outcome to the main looper
 * before touching the view. A response with success equal to 1 goes to setQRInfoSuccess or
 * setAddInfoSuccess with a numeric code. Any other value goes to
 * NetworkSupplementUtils.HandlingExceptions, whose refresh hook calls start(). Request bodies live
 * in two fields: three methods reassign objectOrganization and two reassign objectStaffInfo on
 * every call.
 */
package com.TalnoVex.SmartCampus.main.mine.scanner;

import com.TalnoVex.SmartCampus.data.ApiConstants;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.TokenJSONObject;
import com.TalnoVex.SmartCampus.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.SmartCampus.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraScanningActivity_Presenter implements CameraScanningActivity_Contract.Presenter {

    /**
     * Every log line from this class carries the "[FMP]" prefix plus the simple class name, so one
     * tag filter catches them.
     */
    private static final String TAG = "[FMP]" + CameraScanningActivity_Presenter.class.getSimpleName();

    private Context mContext;
    /**
     * Typed as the concrete activity rather than the contract view, because the callbacks also
     * call its getString for toast text.
     */
    private CameraScanningActivity mView;
    /**
     * Rebuilt from scratch at the start of each request; getOrganizationInfo, setOrganization and
     * setOrgStaff all write objectOrganization, and getStaffInfo and setStaff write
     * objectStaffInfo.
     */
    private JSONObject objectOrganization, objectStaffInfo;
    /**
     * Bound to the context's main looper so that view updates and toasts from network callbacks
     * run on the UI thread, whatever thread OkHttpUtil calls back on.
     */
    private Handler mainHandler;

    CameraScanningActivity_Presenter(Context context, CameraScanningActivity cameraScanningActivity) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = cameraScanningActivity;
        // Must be built after mContext is set, since the looper comes from it.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        // Apart from this log, start() does nothing, and every Refresh hook below calls it, so a
        // retry offered by HandlingExceptions only logs here.
        Log.d(TAG, "-----------start()-----------");

    }

    /**
     * The caller's flag is passed through unchanged to setQRInfoSuccess, unlike getStaffInfo,
     * which always reports 1.
     */
    @Override
    public void getOrganizationInfo(final int flag, String orgCode) {
        Log.d(TAG, "-----------getOrganizationInfo()-----------");
        // Every outcome path turns the indicator off again: the failure callback, and the response
        // callback before it parses.
        mView.setLoadingIndicator(true); // 等待获取网络扫码接口

        try {
            //设置表单
            objectOrganization = new TokenJSONObject(mContext).getTokenVersionObject();
            // If building the body throws a JSONException, it is only printed and the POST below
            // still runs with the object as far as it was filled.
            objectOrganization.put("orgCode", orgCode);
            Log.d(TAG, "扫描页面获取团队信息上传信息 " + objectOrganization.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is ApiConstants.HOST joined to the path constant; the same host-plus-path
        // pattern appears in every method below.
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_ORGANIZATION_INFO, objectOrganization, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Only the UI work is posted to the main thread; the error log after it runs on
                // the callback's own thread, so it may appear before the toast.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                // The toast text joins two string resources, the generic fetch failure and the
                // try-again hint, shared by every failure path in this class.
                Log.e(TAG, "获取团队信息失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before parsing, so a malformed body or a missing "success" key
                        // still hides the indicator. The failure toast then shows.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws a JSONException when "success" is missing or not
                            // numeric. Only the value 1 counts as success, so 0 or 2 both go to
                            // the else branch.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "获取团队信息成功 " + result);
                                // The parsed whole response is handed on, so the view reads
                                // whatever fields it needs.
                                mView.setQRInfoSuccess(flag, jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // HandlingExceptions receives the parsed body, a fallback message
                                // and a Refresh whose refreshData calls start().
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON gets the same toast as a network failure, so the user
                            // cannot tell the two apart.
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    // 邀请组织信息
    @Override
    public void setOrganization(ArrayList<String> arrayList) {
        // Expects arrayList index 0 as the invited organization code and index 1 as the inviting
        // one. A list with fewer than two items throws IndexOutOfBoundsException, which the
        // JSONException catch does not handle.
        Log.d(TAG, "-----------setOrganization()-----------");
        mView.setLoadingIndicator(true); // 等待获取网络扫码接口

        try {
            //设置表单
            objectOrganization = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOrganization.put("orgCode", arrayList.get(0)); // 被邀请的团队
            objectOrganization.put("inviteOrgCode", arrayList.get(1)); // 邀请的团队
            Log.d(TAG, "扫描页面邀请组织上传信息 " + objectOrganization.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_INVITE_ORGANIZATION, objectOrganization, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "邀请组织失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "邀请组织成功 " + result);
                                // The success toast shows the server's "reason" text. If that key
                                // is absent, getString throws and the catch shows the failure
                                // toast instead, and setAddInfoSuccess is never called.
                                Toast.makeText(mContext, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
                                // setAddInfoSuccess codes in this class: 2 for inviting an
                                // organization, 0 for joining one, 1 for inviting people.
                                mView.setAddInfoSuccess(2, jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

    // 加入组织信息
    @Override
    public void setOrgStaff(String orgCode) {
        // Sends only the organization code read from the scan; the token object supplies the rest
        // of the body.
        Log.d(TAG, "-----------setOrgStaff()-----------");
        mView.setLoadingIndicator(true); // 等待获取网络扫码接口

        try {
            //设置表单
            objectOrganization = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOrganization.put("orgCode", orgCode);
            Log.d(TAG, "扫描页面加入组织上传信息 " + objectOrganization.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_ADD_STAFF_ORGANIZATION, objectOrganization, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "加入组织失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "加入组织成功 " + result);
                                // As in setOrganization, a missing "reason" sends a success
                                // response down the failure path.
                                Toast.makeText(mContext, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
                                // Code 0 tells the view that the join request succeeded.
                                mView.setAddInfoSuccess(0, jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    // 获取人员信息
    @Override
    public void getStaffInfo(String acdId) {
        // Looks up a person by the scanned acdId and reports through setQRInfoSuccess with code 1,
        // sharing that callback with getOrganizationInfo.
        Log.d(TAG, "-----------getStaffInfo()-----------");
        mView.setLoadingIndicator(true); // 等待获取网络扫码接口

        try {
            //设置表单
            objectStaffInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            // Written into objectStaffInfo, not objectOrganization, so an organization request in
            // flight keeps its own body field.
            objectStaffInfo.put("acdId", acdId);
            Log.d(TAG, "扫描页面获取人员信息上传信息 " + objectStaffInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_INFO_ACDID, objectStaffInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "获取人员信息失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "获取人员信息成功 " + result);
                                // The code is fixed at 1 here, so callers of getOrganizationInfo
                                // must use other flag values for setQRInfoSuccess to tell the two
                                // apart.
                                mView.setQRInfoSuccess(1, jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    // 邀请人员信息
    @Override
    public void setStaff(ArrayList<String> arrayList) {
        // Expects index 0 as the organization code and index 1 as JSON array text of acdIds.
        Log.d(TAG, "-----------setStaff()-----------");
        mView.setLoadingIndicator(true); // 等待获取网络扫码接口

        try {
            // 设置表单
            objectStaffInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            objectStaffInfo.put("orgCode", arrayList.get(0));
            // Index 1 is parsed as JSON array text, for example ["a1","a2"], which becomes a
            // two-element acdIdArr. Text that is not an array throws a JSONException. That
            // exception is only printed, acdIdArr stays unset, and the POST still goes out.
            objectStaffInfo.put("acdIdArr", new JSONArray(String.valueOf(arrayList.get(1))));
            Log.d(TAG, "扫描页面邀请人员上传信息 " + objectStaffInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 加载链接
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_ADD_ORG_STAFF_BYACDID, objectStaffInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "邀请人员失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "邀请人员成功 " + result);
                                // Unlike the other two add methods, this one shows no "reason"
                                // toast, so success feedback is left to the view.
                                mView.setAddInfoSuccess(1, jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // As everywhere else here, a retry from
                                                // HandlingExceptions reaches the empty start().
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
