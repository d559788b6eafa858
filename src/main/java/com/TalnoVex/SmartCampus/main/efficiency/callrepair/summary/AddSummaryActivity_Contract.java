/*
 * Defines the contract for the repair summary screen: the presenter loads an order's info and
 * submits the summary with its photos, and the view receives each successful JSON response through
 * the matching show method.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface AddSummaryActivity_Contract {
    interface View extends BaseView<Presenter> {

        void showRepairInfo(JSONObject object);

        void showUpdata(JSONObject object);
    }

    interface Presenter extends BasePresenter {
        void getRepairInfo(String orderid);
        void getUpdata(ArrayList<Map<String, String>> photoList,String orderId,String statusId,String reason,String solution,String advice);

    }
}
