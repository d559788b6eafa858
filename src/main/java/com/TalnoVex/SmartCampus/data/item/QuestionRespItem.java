/*
 * Holds one answer as three strings, the question's id, its type and the given value, each set and
 * read through its own setter and getter; nothing is checked or converted.
 */
package com.TalnoVex.SmartCampus.data.item;

/**
 * One answer of a questionnaire being filled in.
 */
public class QuestionRespItem {
    private String questionId;
    private String questionType;
    private String questionVal;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionVal() {
        return questionVal;
    }

    public void setQuestionVal(String questionVal) {
        this.questionVal = questionVal;
    }
}
