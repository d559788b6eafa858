/*
 * Pairs the order-detail screen with its presenter: the view requests detail and process list by
 * orderId, and the presenter replies through setDetail and setDetailProcessList with raw JSON.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo.tododetail;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface DetailActivity_Contract {

    interface Presenter extends BasePresenter {

        void getDetail(String orderId);

        void getDetailProcessList(String orderId);
    }


    interface View extends BaseView<Presenter> {

        void setDetail(JSONObject response);

        void setDetailProcessList(JSONObject response);

    }
}
