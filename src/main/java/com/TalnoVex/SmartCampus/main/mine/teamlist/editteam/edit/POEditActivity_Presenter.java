/*
 * Sends this screen's two network requests through OkHttpUtil: a load keyed by the organization
 * code and an update built from the view's six-entry list. Both bodies start from the token object
 * of TokenJSONObject. Each callback is posted to the main thread before it touches the view.
 * Success hands the parsed response to the view. Other replies go to NetworkSupplementUtils with a
 * refresh that calls start, so after a failed save it reloads the info instead of resending.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist.editteam.edit;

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

public class POEditActivity_Presenter implements POEditActivity_Contract.Presenter {
  private static final String TAG = "[FMP]" + POEditActivity_Presenter.class.getSimpleName();
  private Context mContext;
  private POEditActivity mView;
  private JSONObject objectCondition, objectOrganization;
  /**
   * Bound to the context's main looper, so view updates run on the main thread whatever thread the
   * HTTP callback arrives on.
   */
  private Handler mainHandler;

  POEditActivity_Presenter( Context context, POEditActivity view ) {
    Log.d(TAG, "-----------init()-----------");
    mContext = context;
    mView = view;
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
    // Every path through the load callbacks turns the indicator off again.
    mView.setLoadingIndicator(true);
    getOrganizationInfo();
  }

  @Override
  public void getOrganizationInfo() {
    Log.d(TAG, "-----------getOrganizationInfo()-----------");
    try {
      objectCondition = new TokenJSONObject(mContext).getTokenVersionObject();
      // The server finds the organization by the code at index 0 of the intent list.
      objectCondition.put("orgCode", mView.getOrganizationCode());
      Log.d(TAG, "编辑团队页面上传信息 " + objectCondition.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String link = ApiConstants.HOST + ApiConstants.API_GET_ORGANIZATION_INFO;
    OkHttpUtil.getInstance().doPost(link, objectCondition, new OkHttpUtil.OkCallback() {
      @Override
      public void onFailure( Exception e ) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            mView.setLoadingIndicator(false);
            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
          }
        });
        Log.e(TAG, "获取原团队信息失败：" + e);
      }

      @Override
      public void onResponse( String result ) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            mView.setLoadingIndicator(false);
            try {
              JSONObject data = new JSONObject(result);
              // Only success == 1 counts; anything else, including a missing field that throws, is
              // treated as a failure.
              if (data.getInt("success") == 1) {
                Log.d(TAG, "获取原团队信息成功 " + result);
                mView.getOrganizationInfo(data);
              } else {
                Log.d(TAG, "获取数据失败 " + data.toString());
                NetworkSupplementUtils.Refresh fresh = new NetworkSupplementUtils.Refresh() {
                  @Override
                  public void refreshData() {
                    start();
                  }
                };
                // The refresh callback reruns start, which turns the indicator back on and repeats
                // the load.
                NetworkSupplementUtils.HandlingExceptions(data, mContext, mContext.getString(R.string.all_use_getData_fail), fresh);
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

  @Override
  public void setOrganization( ArrayList< String > updateList ) {
    Log.d(TAG, "-----------setOrganization()-----------");
    try {
      objectOrganization = new TokenJSONObject(mContext).getTokenVersionObject();
      // Reads updateList by index, so it must match the order the view builds in its save branch.
      objectOrganization.put("orgName", updateList.get(0));
      objectOrganization.put("indCode", updateList.get(1));
      // The staff count was already parsed once by the view, which stops zero and values out of
      // int range.
      objectOrganization.put("orgStaffScale", Integer.valueOf(updateList.get(2)));
      // The text "[3, 7]" from locationId becomes a JSON array of ids.
      objectOrganization.put("locationIdArray", new JSONArray(updateList.get(3)));
      objectOrganization.put("orgCode", updateList.get(4));
      // orgType is sent as an integer, so the loaded type string must be numeric.
      objectOrganization.put("orgType", Integer.valueOf(updateList.get(5)));
      Log.d(TAG, "編輯团队页面上传信息 " + objectOrganization.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String link = ApiConstants.HOST + ApiConstants.API_UPDATE_ORGANIZATION_INFO;
    OkHttpUtil.getInstance().doPost(link, objectOrganization, new OkHttpUtil.OkCallback() {
      @Override
      public void onFailure( Exception e ) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            mView.setLoadingIndicator(false);
            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
          }
        });
        Log.e(TAG, "編輯团队失败 " + e);
      }

      @Override
      public void onResponse( String result ) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            mView.setLoadingIndicator(false);
            try {
              JSONObject data = new JSONObject(result);
              if (data.getInt("success") == 1) {
                Log.d(TAG, "編輯团队成功 " + result);
                // The view then opens the create screen with this response.
                mView.setOrganizationInfo(data);
              } else {
                Log.d(TAG, "获取数据失败 " + data.toString());
                NetworkSupplementUtils.Refresh fresh = new NetworkSupplementUtils.Refresh() {
                  @Override
                  public void refreshData() {
                    // Calls start, which reloads the organization rather than resending the
                    // update.
                    start();
                  }
                };
                NetworkSupplementUtils.HandlingExceptions(data, mContext, mContext.getString(R.string.all_use_postData_fail), fresh);
              }
            } catch (JSONException e) {
              e.printStackTrace();
              Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
            }
          }
        });
      }
    });
  }
}
