package com.TalnoVex.SmartCampus.data.item;

/**
 * One answered question; status "0" is an ordinary answer, any other one to be noticed.
 */
public class QuestionnaireItem {
    private String questionName;
    private String questionVal;
    private String status;

    public QuestionnaireItem(String questionName, String questionVal, String status) {
        this.questionName = questionName;
        this.questionVal = questionVal;
        this.status = status;
    }

    public String getQuestionName() {
        return questionName;
    }

    public String getQuestionVal() {
        return questionVal;
    }

    public String getStatus() {
        return status;
    }
}
