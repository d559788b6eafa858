package com.TalnoVex.SmartCampus.main.efficiency.callrepair.tobe;

import com.TalnoVex.SmartCampus.BasePresenter;
import com.TalnoVex.SmartCampus.BaseView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface TobeActivity_Contract {

    interface View extends BaseView<Presenter> {

        void showWorkShop (JSONObject jsonObject);

        void showLineList (JSONObject jsonObject);

        void showDeviceList (JSONObject jsonObject);

        void showApplicationList (JSONObject jsonObject);

        void showFaultType (JSONObject jsonObject);

        void showInfoByMachineId (JSONObject jsonObject);

        void showUpdata(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {
        void getWorkShop();

        void getLineList (String workshopId);

        void getDeviceList (String lineId, String firstClassId);

        void getApplicationList (String parentId);

        void getFaultType (String applicationId);

        void getInfoByMachineId (String machineId);

        void getUpdata (final ArrayList<Map<String, String>> attachments,
                       final String workShopId,
                       final String lineId,
                       final String firstClassId,
                       final String secondClassId,
                       final String applicationId,
                       final String machineId,
                       final String reason,
                       final String advice);
    }
}
