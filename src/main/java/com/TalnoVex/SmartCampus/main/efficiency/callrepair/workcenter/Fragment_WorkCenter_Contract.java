/*
 * Contract between the work-center view and its presenter: each presenter fetch returns its JSON
 * result through the matching show method.
 */
package com.TalnoVex.SmartCampus.main.efficiency.callrepair.workcenter;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

//维修工作中心的合同
public interface Fragment_WorkCenter_Contract {
    //View的接口
    interface View extends BaseView<Presenter> {
        //显示身份
        void showIdentity(JSONObject result);
        //显示各个工单的数量
        void showOrderCount(JSONObject result);
        //显示最近的几条数据
        void showLatestOrder(JSONObject result);
    }

    //Presenter的接口
    interface Presenter extends BasePresenter {
        /**
         * The fragment calls this first; its showIdentity then calls the other two fetches.
         */
        void getIdentity();

        void getOrderCount();

        void getLatestOrder();
    }
}
