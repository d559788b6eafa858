/*
 * Pairs the summary screen's view and presenter. The presenter fetches one order's summary by id,
 * and the view renders the raw JSON reply or reports a finished submission.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.summary.looksummary;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface LookSummaryActivity_Contract {
    interface View extends BaseView<Presenter> {

        void showSummaryInfo(JSONObject jsonObject);

        void showUpdata(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {

        void getSummaryInfo(String orderid);
    }

}
