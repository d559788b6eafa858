/*
 * Defines the dispatch screen's view and presenter. The presenter takes paging and order settings,
 * loads repairers page by page, and receives getProcess when a staff row is chosen. The view
 * receives the repairer lists and the dispatch reply.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.dispatch;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface DispatchActivity_Contract {
    interface View extends BaseView<Presenter> {

        void setRepairerList(JSONObject jsonObject);
        void setProcess(JSONObject jsonObject);

    }

    interface Presenter extends BasePresenter {

        void getRepairerList();

        void startLoading();//加载

        void loadMoreData();//加载更多

        void setPage(int pageIndex);

        void setOrderId(String orderId);
        void setAppId(String appId);

        void getProcess(String staffid, String taskId, String orderId);
    }
}
