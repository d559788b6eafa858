/*
 * Pairs the efficiency tab's view, which receives the server's advertisement JSON, with a
 * presenter that fetches it, either behind a loading indicator or without one.
 */
package com.TalnoVex.SmartCampus.main.efficiency;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONObject;

public interface MainFragment_Efficiency_Contract {

    interface View extends BaseView<Presenter> {

        void setAdvertisementInfo(JSONObject response);
    }

    interface Presenter extends BasePresenter {
        /**
         * startLoading shows the loading indicator before fetching; getAdvertisement only fetches.
         */
        void startLoading();

        void getAdvertisement();
    }
}
