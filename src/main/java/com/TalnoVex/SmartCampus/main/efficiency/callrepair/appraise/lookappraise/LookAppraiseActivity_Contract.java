/*
 * Pairs the appraisal view with its presenter. The view asks getAppraiseInfo for an order id, and
 * the presenter answers through showAppraiseInfo with the server's JSON reply.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.appraise.lookappraise;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface LookAppraiseActivity_Contract {

    interface View extends BaseView<Presenter> {

        void showAppraiseInfo(JSONObject jsonObject);
        void showUpdata(JSONObject jsonObject);

    }

    interface Presenter extends BasePresenter {

        void getAppraiseInfo(String orderId);

    }
}
