/*
 * Gathers the endpoint strings for the app's servers as public static final fields. Three base
 * addresses are read from JVM system properties once, when the class is initialised, and each
 * falls back to a built-in default, so setting a property after that has no effect. Most entries
 * are relative paths of the form /Group/action with no host, so a base address has to be joined to
 * them before a request. The repair-order entries instead concatenate REPAIR_HOST with their path
 * and are already complete URLs.
 */
package com.TalnoVex.SmartCampus.data;

/**
 * Holds fields only, with no methods and no instance state, so nothing needs creating; static
 * initialisation in declaration order sets every value.
 */
public class ApiConstants {
    // Each server's address is a setting (JVM system property); the defaults are the production servers.
    public final static String HOST = System.getProperty("smartcampus.host", "https://iot.campus-service.example/FII_smart_campus/Home");
    //维修单
    public final static String REPAIR_HOST = System.getProperty("smartcampus.repair_host", "http://203.0.113.10:3325");
    //APK下载
    public final static String DOWNLOAD_HOST = System.getProperty("smartcampus.download_host", "https://updates.campus.example");
    //   手机号注册
    public final static String API_GET_REGISTER_CAPTCHA = "/Register/getPhoneCaptcha";
    /**
     * Relative paths such as this are string literals, which makes them compile-time constants
     * that javac copies into each class reading them; after changing one, every caller must be
     * recompiled, unlike the REPAIR_HOST URLs further down.
     */
    public final static String API_VERIFY_REGISTER_CAPTCHA = "/Register/verifyPhoneCaptcha";
    /**
     * Each relative path has two segments: the first names the server-side group, such as Register
     * or Operator, and the second names the action; the constants are grouped here by feature, not
     * by that first segment.
     */
    public final static String API_SET_REGISTER_INFO = "/Register/registerByPhone";
    //设置密码
    public final static String API_CREATE_PASSWORD = "/Register/createPassword";
    public final static String API_UPDATE_STAFF_PHONE = "/Register/updatePhone";
    //信息查询
    public final static String API_GET_STAFF_INFO = "/Operator/getStaffInfo";
    public final static String API_UPDATE_STAFF_INFO = "/Operator/updateStaffInfo";
    /**
     * The verify and update password paths sit under /Register/ although they are declared beside
     * the /Operator/ staff lookups; the path value, not its place in the class, decides which
     * group receives the call.
     */
    public final static String API_VERIFY_STAFF_PASSWORD = "/Register/verifyPassword";
    public final static String API_UPDATE_STAFF_PASSWORD = "/Register/updatePassword";
    // 账号登录
    public final static String API_LOGIN = "/Login/login";
    //Token更新
    public final static String API_REFRESH = "/Login/refreshToken";
    //    登出
    public final static String API_LOGOUT = "/Login/logout";
    //版本查询
    public final static String API_GET_VERSION = "/Version/getVersionInfo";
    /**
     * Differs from API_GET_VERSION only by the Debug suffix on the action segment; the class
     * offers both and leaves the choice to the code that reads them.
     */
    public final static String API_GET_VERSION_Debug = "/Version/getVersionInfoDebug";
    //    组织tree
    public final static String API_GET_CARE_LIST = "/Home/getSitCareList";
    public final static String API_GET_PLACE_LIST = "/Home/getPlaceList";
    public final static String API_ADD_PLACE_LIST = "/Home/addPlaceList";
    /**
     * Resolves to /Home/getOperatorList, a different endpoint from API_GET_OPERATOR_LIST at
     * /Operator/getOperatorListTest despite the similar names, so swapping one for the other
     * changes which server group answers.
     */
    public final static String API_FOOTPRINT_GET_OPERATOR_LIST = "/Home/getOperatorList";
    //    足迹设置
    public final static String API_GET_OPFOOTPRINT_SUBSCRIPTION_LIST = "/Footprint/getOpFootprintSubscriptionList";
    public final static String API_DELETE_FOORPRINT_SUBSCRIPTION_STAFF = "/Footprint/deleteFootprintSubscriptionStaff";
    public final static String API_ADD_FOOTPRINT_SUBSCRIPTION_STAFF = "/Footprint/addFootprintSubscriptionStaff";
    public final static String API_GET_FILTER_OPFOOTPRINT_SUBSCRIPTIONLIST = "/Footprint/getFilterOpFootprintSubscriptionList";
    //    人员展示
    public final static String API_GET_OPERATOR_LIST = "/Operator/getOperatorListTest";
    /**
     * Despite the GET in its name, the action segment is createCheckResult, while the list read is
     * the next constant; go by the path when choosing between them.
     */
    public final static String API_GET_CHECK_RESULT = "/Check/createCheckResult";
    public final static String API_GET_CHECK_RESULT_LIST = "/Check/getCheckResultList";
    public final static String API_GET_OPERATOR_GROUP = "/Operator/getOperatorGroupListTest";
    public final static String API_GET_OPERATOR_DETAIL = "/Operator/getOperatorDetail";
    //日志
    public final static String API_GET_LOCATION_INFO = "/WorkStory/getBgLocationInfo";
    /**
     * Bluetooth setup reads and updates share the /GoodsTrack/ group with the goods-tracking
     * endpoints further down, not the /WorkStory/ group of the line above.
     */
    public final static String API_GET_BLUETOOTH_SETUPINFO = "/GoodsTrack/getBlueToothSetupInfo";
    public final static String API_UPDATE_BLUETOOTH_SETUPINFO = "/GoodsTrack/updateBlueToothSetupInfo";

    /**
     * Has the same action segment as API_GET_LOCATION_INFO but sits under /Home/ instead of
     * /WorkStory/, so the two constants reach different endpoints.
     */
    public final static String API_GET_BG_LOCATION_INFO = "/Home/getBgLocationInfo";
    public final static String API_GET_OP_BG_ELEC = "/Home/getOpBgElec";
    /////////////////////////////////////////考勤
    public final static String API_CREATE_FACE_ATTENDANCE_APPLICATION = "/Face/createFaceAttendanceApplication";
    public final static String API_CANCLE_FACE_AUTH = "/Face/cancelFaceAuth";
    public final static String API_GET_FACE_ATTENDANCE_AUTH_LIST = "/Face/getFaceAttendanceAuthList";
    public final static String API_GET_FACE_ATTENDANCE_APPLICATION_LIST = "/Face/getFaceAttendanceApplicationList";
    public final static String API_GET_FACE_ATTENDANCE_APPLICATION_DETAIL = "/Face/getFaceAttendanceApplicationDetail";
    /**
     * Attendance info is under /Attendance/, outside the /Face/ group used by the application and
     * authorisation constants around it.
     */
    public final static String API_GET_ATTENDANCE_INFO = "/Attendance/getOpAttendanceInfo";
    //////////////////////////////////////门禁

    public final static String API_CREATE_FACE_ACCESSCONTROL_APPLICATION = "/Face/createFaceAccessControlApplication";
    /**
     * The access-control set repeats the attendance set's create, list, detail and auth-list
     * actions under /Face/, with AccessControl in place of Attendance in each action name.
     */
    public final static String API_GET_FACE_ACCESSCONTROL_APPLICATION_LIST = "/Face/getFaceAccessControlApplicationList";
    public final static String API_GET_FACE_ACCESSCONTROL_APPLICATION_DETAIL = "/Face/getFaceAccessControlApplicationDetail";
    public final static String API_GET_FACE_ACCESSCONTROL_AUTH_LIST = "/Face/getFaceAccessControlAuthList";
    public final static String API_GET_FACE_CAMERA_LIST = "/Face/getFaceCameraList";
    /////////////////////////////////////上传人脸
    public final static String API_UPLOAD_FACE_PIC = "/Operator/uploadFacePic";
    /**
     * The picture upload goes to /Operator/ while the application for it goes to /Face/; they are
     * separate endpoints, not two names for one.
     */
    public final static String API_CREATE_FACEPIC_APPLICATION = "/Face/createFacePicApplication";
    public final static String API_GET_FACE_INFO = "/Operator/getFaceInfo";

    //    获取信息
    public final static String API_GET_ONOFFLINE_SORT = "/Ranking/getOpOnOffLineTop";
    /**
     * Both ranking constants are under /Ranking/, separate from the /Operator/ online and offline
     * lists declared further down.
     */
    public final static String API_GET_OPERATOR_SORT = "/Ranking/getOpClockStatusTopTest";
    //通知
    public final static String API_GET_MESSAGE_GROUP = "/Message/getNewsGroupList";
    public final static String API_GET_MESSAGE_LIST = "/Message/getNewsList";
    /**
     * Each /Message/ list constant reaches one category of message through its own action name
     * rather than through a shared list path.
     */
    public final static String API_GET_EVENT_NEWS_LIST = "/Message/getEventNewsList";
    public final static String API_GET_LEAVEOUT_LIST = "/Message/getLeaveoutList";
    public final static String API_GET_ABNORMAL_NEWS_LIST = "/Message/getAbnormalNewsList";
    public final static String API_GET_FOOTPRINT_NEWS_LIST = "/Message/getFootprintNewsList";
    public final static String API_GET_BROKE_INTO_LIST = "/Message/getBrokeIntoList";
    public final static String API_GET_SPECIAL_ALARM_LIST = "/Message/getSpecialAlarmList";
    //PC相关接口
    //通知/设置CC
    public final static String API_GET_NOTIFICATION_FLAG = "/Notification/getNotificationControlFlag";
    /**
     * The notification flag has a get and a set action, and the control list has a get and an
     * update action, all under /Notification/.
     */
    public final static String API_GET_NOTIFICATION_CONTROL = "/Notification/getNotificationControlList";
    public final static String API_SET_NOTIFICATION_FLAG = "/Notification/setNotificationControlFlag";
    public final static String API_SET_NOTIFICATION_PUSH = "/Notification/pushNotification";
    public final static String API_UPDATE_NOTIFICATION_CONTROL ="/Notification/updateNotificationControlStatus";
    public final static String API_PUSH_REMIND_NOTIFICATION = "/Notification/pushRemindNotification";
    public final static String API_PUSH_SPECIAL_ALARM_REMIND_NOTIFICATION = "/Notification/pushSpecialAlarmRemindNotification";
    //console相关接口
    public final static String API_GET_OFFLINE_LIST = "/Operator/getOpOfflineList";
    public final static String API_GET_ONLINE_LIST = "/Operator/getOpOnlineList";
    public final static String API_GET_ONOFFLINE_DETAIL = "/Operator/getOpOnOfflineDetail";
    //////////工厂经营管理平台相关接口
    //维修
    public final static String API_GET_MACHINE = REPAIR_HOST+"/callRepairStart/getInfoByMachineId";
    /**
     * Unlike the relative paths, each REPAIR_HOST entry is a full URL concatenated at class
     * initialisation; because REPAIR_HOST comes from System.getProperty, these are not
     * compile-time constants and are read from this class at runtime. They must stay below
     * REPAIR_HOST, since a plain forward reference to it in an initialiser is a compile error. A
     * smartcampus.repair_host value ending in a slash would put two slashes before
     * callRepairStart, because every path here starts with one.
     */
    public final static String API_GET_WORK_SHOP = REPAIR_HOST+"/callRepairStart/getWorkShop";
    public final static String API_GET_LINE_LIST = REPAIR_HOST+"/callRepairStart/getLineListByShopID";
    public final static String API_GET_FAULT_TYPE_LIST = REPAIR_HOST+"/callRepairStart/getFaultTypeByAppID";
    public final static String API_GET_DEVICE_LIST = REPAIR_HOST+"/callRepairStart/getDeviceListByID";
    public final static String API_GET_REMINDER = REPAIR_HOST+"/messagePush/reminderPush";
    public final static String API_GET_SUBMIT_PROCESS = REPAIR_HOST+"/callRepairStart/submitAndStartProcess";
    public final static String API_GET_APP_LIST = REPAIR_HOST+"/callRepairStart/getApplicationList";
    /**
     * The three order lists differ only in the last segment (getOnGoingOrder, getToDoOrder,
     * getCompletedOrder), all under /repairOrder/.
     */
    public final static String API_GET_ONGOING = REPAIR_HOST+"/repairOrder/getOnGoingOrder";
    public final static String API_GET_TODO = REPAIR_HOST+"/repairOrder/getToDoOrder";
    public final static String API_GET_DONE = REPAIR_HOST+"/repairOrder/getCompletedOrder";
    public final static String API_GET_ORDER_DETAIL = REPAIR_HOST+"/repairOrder/getOrderDetails";
    public final static String API_GET_ORDER_DETAIL_PROCESS = REPAIR_HOST+"/repairOrder/getOrderProcess";
    public final static String API_GET_ORDER_COUNT = REPAIR_HOST+"/repairOrder/getOrderCount";
    public final static String API_GET_LATEST_ORDER = REPAIR_HOST+"/repairOrder/getLatestOrder";

    /**
     * Every constant in the REPAIR_HOST block carries the API_GET_ prefix, even where the action
     * is a dispatch, receipt or confirmation, so the path is what says what the endpoint does. The
     * five /activiti/ steps are declared as dispatch, receipt, arrival, finish, complete, but the
     * class enforces no call order between them.
     */
    public final static String API_GET_DISPATCH = REPAIR_HOST+"/activiti/dispatch";
    public final static String API_GET_RECEIPT = REPAIR_HOST+"/activiti/receipt";
    public final static String API_GET_ARRIVAL = REPAIR_HOST+"/activiti/confirmArrival";
    public final static String API_GET_REPAIR_FINISH = REPAIR_HOST+"/activiti/repairFinish";
    public final static String API_GET_COMPLETE = REPAIR_HOST+"/activiti/confirmComplete";

    //////////////////////评价
    public final static String API_GET_REPAIRINFO = REPAIR_HOST+"/appraise/getRepairerInfoByOrderId";
    /**
     * For the two appraisal lists, getAppraiseOfMyOrderList is held by the TO_ME name and
     * getMyAppraiseList by the TO_OTHER name.
     */
    public final static String API_GET_SAVE_APPRAISE = REPAIR_HOST+"/appraise/saveOrderAppraiseInfo";
    public final static String API_GET_APPRAISE_DETAIL = REPAIR_HOST+"/appraise/getAppraiseDetailByOrderId";
    public final static String API_GET_APPRAISE_TO_ME = REPAIR_HOST+"/appraise/getAppraiseOfMyOrderList";
    public final static String API_GET_APPRAISE_TO_OTHER = REPAIR_HOST+"/appraise/getMyAppraiseList";
    //////////////////////工单总结
    public final static String API_GET_SUMMARY_DETAIL = REPAIR_HOST+"/repairSummary/getRepairSummary";
    public final static String API_GET_SAVE_SUAMARY = REPAIR_HOST+"/repairSummary/saveRepairSummaryInfo";
    /**
     * The summary lists follow the same TO_ME and TO_OTHER naming as the appraisal lists, mapped
     * to getMyOrderSummaryList and getMySummaryToOrderList respectively.
     */
    public final static String API_GET_SUMMARY_TO_ME = REPAIR_HOST+"/repairSummary/getMyOrderSummaryList";
    public final static String API_GET_SUMMARY_TO_OTHER = REPAIR_HOST+"/repairSummary/getMySummaryToOrderList";
    /**
     * Although declared in the summary block, the repairer list is under its own /repairer/ group
     * on REPAIR_HOST.
     */
    public final static String API_GET_REPAIRER_LIST = REPAIR_HOST+"/repairer/getRepairerList";

      ////////////////////第一次注册验证身份
    public final static String API_GET_IDENTITY = REPAIR_HOST+"/identity/getIdentity";


    //通知
    public final static String API_SET_NOTIFICATION_TOKEN = "/Notification/setNotificationToken";
    //////////操作员信息搜索
    public final static String API_SEARCH = "/Operator/getFilterOperatorList";
    public final static String API_GET_INFO_ACDID = "/Operator/getStaffInfoByAcdId";
    /**
     * Holds the same path as API_GET_INFO_ACDID, so either name reaches
     * /Operator/getStaffInfoByAcdId; changing one leaves the other as it was.
     */
    public final static String API_GET_STAFF_INFO_BYACDID = "/Operator/getStaffInfoByAcdId";

    /**
     * The signature status update and the visit application here target three different groups,
     * /Signature/, /Visitor/ and /Application/, although they are declared together.
     */
    public final static String API_UPDATE_SIGNATURE_STATUS = "/Signature/updateSignatureStatus";
    public final static String API_CREATE_VISIT_APPLICATION = "/Visitor/createVisitApplication";
    public final static String API_UPLOAD_ATTACHMENT = "/Application/uploadAttachment";
    public final static String API_GET_MANAGER_LIST = "/Application/getSignatureManagerList";
    
    
    /**
     * The questionnaire response is posted under /Message/, the same group as the message lists.
     */
    public final static String API_CREATE_QUESTIONNAIRE_RESP = "/Message/createQuestionnaireResp";


    //工作现场总结
    public final static String API_CREATE_WORKSTORY="/WorkStory/createWorkStory";
    /**
     * Work-story create, list, delete and attachment upload all go to /WorkStory/, and so do its
     * org-staff and op-org lists, one declared here and one among the visitor constants.
     */
    public final static String API_GET_WORKSTORY_LIST="/WorkStory/getWorkStoryList";
    public final static String API_DELETE_WORKSTORY="/WorkStory/deleteWorkStory";
    public final static String API_UPLOAD_WORKSTORY_ATTACHMENT="/WorkStory/uploadWorkStoryAttachment";
    public final static String API_GET_WORKSTORY_FILTERLIST=  "/WorkStory/getWorkStoryFilterList";
    public final static String API_GET_WORKSTORY_ORGSTAFF_LIST=  "/WorkStory/getWorkStoryOrgStaffList";
    //工作现场签字
    public final static String API_CREATE_WORKFIELD_APPLICATION=  "/Application/createWorkFieldApplication";
    /**
     * Work-field applications are created and listed under /Application/, while their signature
     * list and detail go to /Signature/.
     */
    public final static String API_GET_WORKFIELD_APPLICATIONLIST=  "/Application/getWorkFieldApplicationList";
    public final static String API_GET_WORKFIELD_APPLICATION_DETAIL= "/Application/getWorkFieldApplicationDetail";
    public final static String API_GET_WORKFIELD_SIGNATURE_LIST=  "/Signature/getWorkFieldSignatureList";
    public final static String API_GET_WORKFIELD_SIGNATURE_DETAIL="/Signature/getWorkFieldSignatureDetail";
    //四情
    public final static  String API_GET_ABNORMAL_STATISTICS_LIST="/Statistics/getAbnormalStatisticsList";
    public final static  String API_GET_ABNORMAL_STATISTICS_INFO="/Statistics/getAbnormalStatisticsInfo";

    /**
     * Statistics detail, index and the by-week and by-day tendency reads all use /Statistics/; the
     * two tendency constants differ only in their ByWeek or ByDay suffix.
     */
    public final static  String API_GET_STATISTICS_DETAIL_LIST="/Statistics/getStatisticsDetailList";
    public final static  String API_GET_STATISTICS_INDEX_INFO="/Statistics/getStatisticsIndexInfo";
    public final static  String API_GET_ABNORMAL_STATISTICS_TENDENCY_BY_WEEK="/Statistics/getAbnormalStatisticsTendencyByWeek";
    public final static  String API_GET_ABNORMAL_STATISTICS_TENDENCY_BY_DAY="/Statistics/getAbnormalStatisticsTendencyByDay";
    /**
     * API_GET_EFFICIENCY_ADVERTISEMENT resolves to /Performance/getPerformanceIndexInfo, the only
     * /Performance/ path in the class.
     */
    public final static  String API_GET_EFFICIENCY_ADVERTISEMENT="/Performance/getPerformanceIndexInfo";
/////////////////////////////////////系统设置
    public final static String API_CREATE_WORKFIELD_CLOCK= "/Application/createWorkFieldClock";
    public final static String API_GET_COUNTRY_LIST= "/Home/getCountryDistrictList";
    public final static String API_GET_COUNTRY_VERSION= "/Home/getCountryVersionInfo";
    public final static String API_GET_COMMON_QUESTION_LIST= "/Home/getCommonQuestionList";
    //仓
    public final static  String API_GET_GOODS_INFO="/GoodsTrack/getGoodsInfo";
    public final static  String API_UPDATE_GOODS_INFO="/GoodsTrack/updateGoodsInfo";
    public final static  String API_UPLOAD_GOODS_ATTACHMENT="/GoodsTrack/uploadGoodsAttachment";
    public final static  String API_DELETE_GOODS_ATTACHMENT="/GoodsTrack/deleteGoodsAttachment";
    /**
     * Binding an e-tag to goods is one more /GoodsTrack/ action; the visitor e-tag binding is a
     * separate endpoint under /Visitor/.
     */
    public final static  String API_BIND_GOODS_ETAG="/GoodsTrack/bindGoodsEtag";
    public final static String API_GET_GOODSTRACK_LIST="/GoodsTrack/getGoodsTrackList";
    public final static String API_GET_FILTER_GOODSLIST="/GoodsTrack/getFilterGoodsList";
    public final static String API_GET_GOODS_CATEGORY_FILTER_LIST="/GoodsTrack/getGoodsCategoryFilterList";
    public final static String API_GET_GOODS_TRACKDETAIL="/GoodsTrack/getGoodsTrackDetail";

    //风险事件
    public final static String API_GET_SPECIAL_ALARM_DEFAULT_INFO = "/Message/getSpecialAlarmDefaultInfo";
    /**
     * These special-alarm reads join API_GET_SPECIAL_ALARM_LIST and the special-alarm reply list
     * under /Message/, while the special-alarm push goes to /Notification/.
     */
    public final static String API_GET_SPECIAL_ALARM_STATISTICS_LIST = "/Message/getSpecialAlarmStatisticsList";
    public final static String API_GET_SPECIAL_ALARM_STATISTICS_DETAIL = "/Message/getSpecialAlarmStatisticsDetail";
    //突发事件
    public final static String API_GET_SPECIAL_ALARM_REPLY_OP_LIST = "/Message/getSpecialAlarmReplyOpList";
    public final static String API_GET_ABNORMAL_NEWS_DETAIL = "/Message/getAbnormalNewsDetail";
    public final static String API_UPDATE_ABNORMAL_NEWS_DETAIL = "/Message/updateAbnormalNewsDetail";
    //////////////////////VISITOR
    public final static String API_GET_VISIT_APPLICATION_LIST = "/Visitor/getVisitApplicationList";
    /**
     * The status update is under /Application/, not /Visitor/, though it sits in the visitor
     * block.
     */
    public final static String API_UPDATE_APPLICATION_STATUS = "/Application/updateApplicationStatus";

    public final static String API_GET_VISIT_LIST = "/Visitor/getVisitList";
    public final static String API_GET_VISITOR_INFO = "/Visitor/getVisitorInfo";
    public final static String API_UPDATE_VISITOR_SIGNATURE_STATUS = "/Signature/updateVisitorSignatureStatus";
    public final static String API_EDIT_VISITOR_ETAGBAND = "/Visitor/editVisitorEtagBind";
    public final static String API_UPLOAD_APP_VISITOR_PIC = "/Visitor/uploadAppVisitorPic";

    /**
     * getActiveOperatorList is an /Operator/ read; the default info, visitor list and application
     * detail beside it are /Visitor/ reads.
     */
    public final static String API_GET_ACTIVE_OPERATOR_LIST = "/Operator/getActiveOperatorList";
    public final static String API_GET_APPLICATION_DEFAULT_INFO = "/Visitor/getApplicationDefaultInfo";
    public final static String API_GET_VISITOR_LIST = "/Visitor/getVisitorList";
    public final static String API_GET_VISITOR_APPLICATION_DETAIL = "/Visitor/getVisitorApplicationDetail";
    public final static String API_GET_VISITOR_SIGNATURE_LIST = "/Signature/getVisitorSignatureList";
    public final static String API_GET_WORKSTORY_OPORG_LIST = "/WorkStory/getWorkStoryOpOrgList";
    //////////////////////签字
    public final static String API_GET_FACE_ATTENDANCE_SIGNATURE_LIST = "/Signature/getFaceAttendanceSignatureList";
    /**
     * Signature lists are split per application type: face attendance, face access control and
     * face picture each have their own /Signature/ list action, and a single
     * updateFaceSignatureStatus action follows them.
     */
    public final static String API_GET_FACE_ACCESSCONTROL_SIGNATURE_LIST = "/Signature/getFaceAccessControlSignatureList";
    public final static String API_GET_FACEPIC_SIGNATURE_LIST = "/Signature/getFacePicSignatureList";
    public final static String API_GET_FACEPIC_SIGNATURE_DETAIL = "/Signature/getFacePicSignatureDetail";
    public final static String API_UPDATE_FACE_SIGNATURE_STATUS = "/Signature/updateFaceSignatureStatus";

    public final static String API_GET_OP_OVERTIME_STATISTICS_INFO = "/Statistics/getOpOvertimeStatisticsInfo";

    //////////////////////Organization
    public final static String API_CREATE_ORGANIZATION = "/Organization/createOrganize";
    /**
     * Organisation actions all use the /Organization/ group but spell Organize in the action
     * names, such as createOrganize and inviteOrganize.
     */
    public final static String API_INVITE_ORGANIZATION = "/Organization/inviteOrganize";
    public final static String API_DELETE_ORGANIZATION = "/Organization/deleteOrganize";
    public final static String API_LEAVE_ORGANIZATION = "/Organization/leaveOrganize";
    public final static String API_UNBIND_ORGANIZATION = "/Organization/unbindOrganize";
    public final static String API_UPDATE_ORGANIZATION_INFO = "/Organization/updateOrganize";
    public final static String API_GET_ORGANIZATION_INFO = "/Organization/getOrganizeInfo";
    public final static String API_GET_ORGANIZATION_LIST = "/Organization/getManageOrganizeList";
    public final static String API_GET_ORGANIZATION_STAFFINFO = "/Organization/getOrgStaffInfo";
    /**
     * requestAddOrgStaff, addOrgStaff and addOrgStaffByAcdId are three distinct actions;
     * API_ADD_STAFF_ORGANIZATION and API_ADD_ORGANIZATION_STAFF differ only in word order, so
     * check the path when picking one.
     */
    public final static String API_ADD_STAFF_ORGANIZATION = "/Organization/requestAddOrgStaff";
    public final static String API_ADD_ORGANIZATION_STAFF = "/Organization/addOrgStaff";
    public final static String API_ADD_ORG_STAFF_BYACDID = "/Organization/addOrgStaffByAcdId";
    public final static String API_DELETE_ORGANIZATION_STAFF = "/Organization/deleteOrgStaff";
    public final static String API_ADD_ORGANIZATION_SYSTEMINFO = "/Organization/addOrgSystemInfo";
    public final static String API_GET_ORGANIZATION_SETUPINFO = "/Organization/getOrganizeSetupInfo";

    /**
     * Named UPDATE, but the action is uploadStaffPic, an endpoint separate from uploadFacePic in
     * the face group.
     */
    public final static String API_UPDATE_STAFF_PICTURE = "/Operator/uploadStaffPic";
    public final static String API_GET_OPERATOR_ATTLIST = "/Operator/getOperatorAttendanceList";
}
