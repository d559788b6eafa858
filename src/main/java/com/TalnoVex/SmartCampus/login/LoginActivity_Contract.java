/*
 * Pairs the login view, which only receives its presenter, with a presenter offering login, the
 * loading display and the fetch of organization conditions.
 */
package com.TalnoVex.SmartCampus.login;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

public interface LoginActivity_Contract {
    interface View extends BaseView<Presenter>{}

    interface Presenter extends BasePresenter{
        void login(String account, String password);
        void startLoading();
        void setCondition();//设置组织条件
    }
}
