/*
 * Contract for a repair request form. The presenter loads option lists: workshops, then lines and
 * applications for a workshop, devices for an application and line, fault types for a machine
 * type, and details for a single machine. It also submits the finished request. Each presenter
 * query has a matching view method that receives the raw JSON reply.
 */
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

        void getDeviceList (String appId, String lineId);

        void getApplicationList (String workShopId);

        void getFaultType (String machineTypeId);

        void getInfoByMachineId (String machineId);

        /**
         * Submits the request: attachments as a list of string maps plus the chosen ids, time,
         * place, description and backup contact, with the reply going to `showUpdata`.
         */
        void getUpdata (final ArrayList<Map<String, String>> attachments,
                       final String applicationId,
                       final String machineId,
                       final String faultTypeId,
                       final String occurTime,
                       final String location,
                       final String description,
                       final String backupName,
                       final String backupPhone);
    }
}
