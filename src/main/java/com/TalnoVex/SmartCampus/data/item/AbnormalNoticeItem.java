package com.TalnoVex.SmartCampus.data.item;

/**
 * One row of an abnormal-notice list: a date header when sDate is not empty, else a notice.
 * type "3" shows content without level or health; "4" also shows health. step "1"-"3" is the
 * level, status "0"-"3" the handling state.
 */
public class AbnormalNoticeItem {
    public String sDate = "";
    public String abnormalNewsCode;
    public String staffName;
    public String staffId;
    public String orgName;
    public String fDate;
    public String abnormalType;
    public String content;
    public String health;
    public String step;
    public String status;
}
