package com.TalnoVex.SmartCampus.data.item;

import java.util.ArrayList;

/**
 * One group of the abnormal list: a date header when buildDate is not empty, else a person with
 * the abnormal records in abnormalitems.
 */
public class AbnormalList {
    public String buildDate = "";
    public String name;
    public String staffId;
    public String hour;
    public String BU;
    public String place;
    public ArrayList<AbnormalNoticeItem> abnormalitems = new ArrayList<>();
}
