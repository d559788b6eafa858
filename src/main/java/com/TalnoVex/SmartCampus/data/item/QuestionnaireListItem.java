/*
 * Set once through the constructor, with no setters; getQuestionnaireList hands back the same list
 * object that was passed in, so changes made to it through either reference are shared.
 */
package com.TalnoVex.SmartCampus.data.item;

import java.util.ArrayList;

/**
 * One submitted questionnaire: who sent it, when, and the answered questions.
 */
public class QuestionnaireListItem {
    private String staffName;
    private String staffId;
    private String date;
    private ArrayList<QuestionnaireItem> questionnaireList;

    public QuestionnaireListItem(String staffName, String staffId, String date, ArrayList<QuestionnaireItem> questionnaireList) {
        this.staffName = staffName;
        this.staffId = staffId;
        this.date = date;
        this.questionnaireList = questionnaireList;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<QuestionnaireItem> getQuestionnaireList() {
        return questionnaireList;
    }
}
