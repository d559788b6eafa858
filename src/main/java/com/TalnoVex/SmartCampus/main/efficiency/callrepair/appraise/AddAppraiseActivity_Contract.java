/*
 * Pairs the appraisal screen with its presenter. The presenter loads repair details by order id
 * and submits the rating, comment and photo paths. It then hands each successful server reply back
 * to the view's matching show method.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface AddAppraiseActivity_Contract {
    interface View extends BaseView<AddAppraiseActivity_Contract.Presenter>{
        void showRepairInfo(JSONObject object);

        void showUpdata(JSONObject object);
    }
    interface Presenter extends BasePresenter{
        void getRepairInfo(String orderid);

        void getUpdata(ArrayList<Map<String, String>> photoList, String orderid, String repairerStaffId, String statusId, int level, String describe);
    }
}
