package com.TalnoVex.SmartCampus.main.mine.teamlist;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import org.json.JSONArray;

/**
 * Contract between the team list screen and its presenter.
 */
public interface FMTeamListActivity_Contract {

    interface Presenter extends BasePresenter {

        void getOrganizationList();
    }

    interface View extends BaseView<Presenter> {

        void setOrganizationList(JSONArray orgList);
    }
}
