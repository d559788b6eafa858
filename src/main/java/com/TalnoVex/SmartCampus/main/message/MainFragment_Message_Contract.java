package com.TalnoVex.SmartCampus.main.message;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface MainFragment_Message_Contract {

    interface View extends BaseView<Presenter> {

        void setMessageGroup(JSONObject response);
    }

    interface Presenter extends BasePresenter {
        /**
         * startLoading shows the loading indicator before fetching; getMessageGroup only fetches.
         */
        void startLoading();

        void getMessageGroup();
    }
}
