package com.TalnoVex.SmartCampus.data.item;

import java.util.ArrayList;
import java.util.Map;

/**
 * One question of a questionnaire to fill in. questionType "1" switch, "2" choice (from selection,
 * several when isMultiFlag says so), "3" text, "4" location.
 */
public class QuestionListItem {
    public String questionId;
    public String questionType;
    public String questionName;
    public String placeholder;
    public ArrayList<Map<String, String>> selection;
    public String isMultiFlag;
}
