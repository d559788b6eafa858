/*
 * Pairs a view that receives the identity, order-count and latest-order replies as JSON with a
 * presenter that issues those three requests.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.information;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface Fragment_WorkCenter_Contract {
    interface View extends BaseView<Presenter> {
        void showIdentity(JSONObject jsonObject);
        void showOrderCount(JSONObject jsonObject);
        void showLatestOrder(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {
        void getIdentity();
        void getOrderCount();
        void getLatestOrder();
    }
}
