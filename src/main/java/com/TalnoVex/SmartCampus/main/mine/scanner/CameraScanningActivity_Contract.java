package com.TalnoVex.SmartCampus.main.mine.scanner;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Contract between the scan screen and its presenter.
 */
public interface CameraScanningActivity_Contract {

    interface Presenter extends BasePresenter {

        void getOrganizationInfo(int flag, String orgCode);

        /**
         * Entries by index: the invited team's code, the inviting team's code.
         */
        void setOrganization(ArrayList<String> arrayList);

        void setOrgStaff(String orgCode);

        void getStaffInfo(String acdId);

        /**
         * Entries by index: the team's code, a JSON array text of the staff codes.
         */
        void setStaff(ArrayList<String> arrayList);
    }

    interface View extends BaseView<Presenter> {

        void setQRInfoSuccess(int flag, JSONObject object);

        void setAddInfoSuccess(int flag, JSONObject object);
    }
}
