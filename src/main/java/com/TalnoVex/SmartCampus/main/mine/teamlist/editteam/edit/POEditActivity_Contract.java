/*
 * Pairs a presenter that loads and saves an organization with a view that supplies the
 * organization code and receives the load and save responses.
 */
package com.TalnoVex.SmartCampus.main.mine.teamlist.editteam.edit;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface POEditActivity_Contract {

  interface Presenter extends BasePresenter {

    void startLoading();

    void getOrganizationInfo();

    void setOrganization(ArrayList< String > list);

  }

  interface View extends BaseView< Presenter > {

    String getOrganizationCode();

    void getOrganizationInfo(JSONObject object);

    void setOrganizationInfo(JSONObject object);

  }

}
