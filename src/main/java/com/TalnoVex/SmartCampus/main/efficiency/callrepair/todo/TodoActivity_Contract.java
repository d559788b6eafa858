/*
 * Pairs the repair-order list screen with its presenter. The view receives the raw JSON replies
 * for the order list, process actions and pushes. The presenter takes the page, date range and
 * module settings, then issues the list, load-more, process and push requests.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.todo;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface TodoActivity_Contract {
    interface View extends BaseView<Presenter> {
        void setOrderList(JSONObject response);
        void setProcess(JSONObject response);
        void setPush(JSONObject response);
    }

    interface Presenter extends BasePresenter {
        void startLoading();
        void loadMoreData();
        void setPage(int page);
        void setStartTime(String dateTime);
        void setEndTime(String dateTime);
        void getOrderList();
        void getProcess(int finish, int receipt, int reserved, String orderId, String repairerStaffId, String taskId, int operation);
        void getPush(String orderId, String repairerStaffId, String statusId);
        void setModule(int module);
    }
}
