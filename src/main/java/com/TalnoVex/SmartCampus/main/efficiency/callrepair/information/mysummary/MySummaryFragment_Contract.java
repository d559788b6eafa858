/*
 * Defines the summary-list roles: the presenter takes a page number and fetches, and the view
 * receives the successful raw JSON response to display.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.mysummary;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface MySummaryFragment_Contract {
    interface Presenter extends BasePresenter{
        void startLoading();

        void loadMoreData();

        void setPage(int Page);

        void getSummaryList();
    }

    interface View extends BaseView<MySummaryFragment_Contract.Presenter>{
        void setSummaryList(JSONObject object);
    }
}
