/*
 * Pairs the appraisal list view with its presenter: the view receives the raw JSON response, and
 * the presenter takes a page number, then fetches that page either fresh or as more.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information.myappraise;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface MyAppraiseFragment_Contract {

    interface View extends BaseView<Presenter> {
        void setAppraiseList(JSONObject object);
    }

    interface Presenter extends BasePresenter {
        void startLoading();

        void loadMoreData();

        void setPage(int page);

        void getAppraiseList();
    }
}
