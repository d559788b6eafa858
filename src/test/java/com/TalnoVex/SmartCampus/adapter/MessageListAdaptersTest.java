/*
 * Drives the app's list adapters directly, without any list view, by calling getView, getGroupView
 * and getChildView and reading the inflated rows' text, text colour and visibility by resource id.
 * Each test builds its items in code, so each row can show only fields the test set. The tests
 * cover abnormal-notice rows and nested abnormal lists, questionnaire groups, the fill-in adapter
 * whose questionRespItems collect answers as its widgets change, and the appraise, popup-grid and
 * portrait-field adapters. Several tests pass an earlier row back as convertView to check that a
 * reused row shows and writes only the new position's data.
 */
package com.TalnoVex.SmartCampus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.TalnoVex.SmartCampus.AppTest;
import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.data.item.AbnormalList;
import com.TalnoVex.SmartCampus.data.item.AbnormalNoticeItem;
import com.TalnoVex.SmartCampus.data.item.QuestionListItem;
import com.TalnoVex.SmartCampus.data.item.QuestionnaireItem;
import com.TalnoVex.SmartCampus.data.item.QuestionnaireListItem;
import com.TalnoVex.SmartCampus.data.local.ExpandableListViewForSecondLevel;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListAdaptersTest extends AppTest {

    /**
     * Passed as the parent of every adapter call; the tests read the returned rows themselves, not
     * this layout.
     */
    private final FrameLayout parent = new FrameLayout(context());

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, so ids passed here
     * must be text views.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int colour(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Returns one of View.VISIBLE, INVISIBLE or GONE; the assertions compare against those
     * constants.
     */
    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Staff name, id, org, time and health are fixed, so the rows differ only by code, type, step,
     * status and content. This is why every record row shows the name as "name(id)" with the same
     * values and the time "08:30".
     */
    private static AbnormalNoticeItem notice(String code, String type, String step, String status, String content) {
        AbnormalNoticeItem item = new AbnormalNoticeItem();
        item.abnormalNewsCode = code;
        item.staffName = "Bob";
        item.staffId = "42";
        item.orgName = "IT";
        item.fDate = "08:30";
        item.abnormalType = type;
        item.step = step;
        item.status = status;
        item.content = content;
        item.health = "Fever";
        return item;
    }

    @Test
    public void abnormalNoticeRowsShowHeadersLevelsStatesAndReportTappedReason() {
        // An item with only sDate set sits at position 0, and its row shows that date in the
        // header view.
        AbnormalNoticeItem header = new AbnormalNoticeItem();
        header.sDate = "2024-05-01";
        // Rows 1 to 3 vary type, step and status: (1,2,0), (3,1,2) and (4,3,3). The assertions
        // below show which views each combination shows or hides.
        ArrayList<AbnormalNoticeItem> items = new ArrayList<>(Arrays.asList(header,
                notice("A1", "1", "2", "0", "Late"), notice("A2", "3", "1", "2", "Left early"), notice("A3", "4", "3", "3", "Fever")));
        MyAbnormalNoticeListAdapter adapter = new MyAbnormalNoticeListAdapter(context(), items);
        // One-element array so the listener lambda can write to it; -1 means no tap has been
        // reported yet.
        final int[] tapped = {-1};
        adapter.setOnPositionListener(position -> tapped[0] = position);

        assertEquals("2024-05-01", text(adapter.getView(0, null, parent), R.id.onduty_item_header));

        // Type 1 puts the content in reason1 and hides reason2 and the health text. Step 2 gives
        // "Level 2" in its colour, and status 0 reads "Not handled" in the red shade.
        View late = adapter.getView(1, null, parent);
        assertEquals("A1", text(late, R.id.abnormal_notice_listitem_code));
        assertEquals("Bob(42)", text(late, R.id.abnormal_notice_listitem_staffName));
        assertEquals("Late", text(late, R.id.abnormal_notice_listitem_reason1));
        assertEquals(View.GONE, visibility(late, R.id.abnormal_notice_listitem_reason2));
        assertEquals(View.GONE, visibility(late, R.id.abnormal_notice_listitem_health));
        assertEquals("Level 2", text(late, R.id.abnormal_notice_listitem_level));
        assertEquals(Color.parseColor("#FB7F1B"), colour(late, R.id.abnormal_notice_listitem_level));
        assertEquals("Not handled", text(late, R.id.abnormal_notice_listitem_status));
        assertEquals(Color.parseColor("#D60C0C"), colour(late, R.id.abnormal_notice_listitem_status));
        // Tapping reason1 hands the row's adapter position, 1, to the listener rather than the
        // item.
        late.findViewById(R.id.abnormal_notice_listitem_reason1).performClick();
        assertEquals(1, tapped[0]);

        // Type 3 with step 1: the content moves to reason2, reason1 and the level are hidden, and
        // status 2 reads "Handled".
        View plain = adapter.getView(2, null, parent);
        assertEquals("Left early", text(plain, R.id.abnormal_notice_listitem_reason2));
        assertEquals(View.GONE, visibility(plain, R.id.abnormal_notice_listitem_reason1));
        assertEquals(View.GONE, visibility(plain, R.id.abnormal_notice_listitem_level));
        assertEquals("Handled", text(plain, R.id.abnormal_notice_listitem_status));

        // Type 4 reveals the health view with the item's health text; step 3 gives "Level 3" and
        // status 3 reads "Closed".
        View health = adapter.getView(3, null, parent);
        assertEquals(View.VISIBLE, visibility(health, R.id.abnormal_notice_listitem_health));
        assertEquals("Fever", text(health, R.id.abnormal_notice_listitem_health));
        assertEquals("Level 3", text(health, R.id.abnormal_notice_listitem_level));
        assertEquals("Closed", text(health, R.id.abnormal_notice_listitem_status));
    }

    @Test
    public void abnormalListShowsDateHeadersAndPersonsWithTheirRecordsNested() {
        // As in the notice adapter, an entry with only buildDate set acts as the date header at
        // group 0.
        AbnormalList header = new AbnormalList();
        header.buildDate = "2024-05-01";
        AbnormalList person = new AbnormalList();
        person.name = "Bob";
        person.staffId = "42";
        person.hour = "2h";
        person.BU = "IT";
        person.place = "Gate 3";
        person.abnormalitems.add(notice("A1", "1", "1", "0", "Late"));
        person.abnormalitems.add(notice("A2", "1", "1", "0", "No badge"));
        MyAbnormalExpandableListAdapter2 adapter = new MyAbnormalExpandableListAdapter2(context(), new ArrayList<>(Arrays.asList(header, person)));

        assertEquals("2024-05-01", text(adapter.getGroupView(0, false, null, parent), R.id.onduty_item_header));
        // A header group's child reuses the header layout with the header view hidden, so a header
        // has a placeholder child row.
        assertEquals(View.GONE, visibility(adapter.getChildView(0, 0, true, null, parent), R.id.onduty_item_header));

        // The group row shows the person's name. The staff id is wrapped as "(id)" followed by a
        // dash pair, and the expand label reads "Open" when collapsed.
        View closed = adapter.getGroupView(1, false, null, parent);
        assertEquals("Bob", text(closed, R.id.abnormal_listitem1_name));
        assertEquals("(42)——", text(closed, R.id.abnormal_listitem1_staffId));
        assertEquals("Gate 3", text(closed, R.id.abnormal_listitem1_place));
        assertEquals("Open", text(closed, R.id.abnormal_listitem1_expand));
        // The same group requested with isExpanded true labels the toggle "Close"; the label
        // follows only the isExpanded argument.
        assertEquals("Close", text(adapter.getGroupView(1, true, null, parent), R.id.abnormal_listitem1_expand));

        // A person's child is a nested expandable list whose own adapter has one group per record
        // in abnormalitems, two here.
        ExpandableListViewForSecondLevel nested = (ExpandableListViewForSecondLevel) adapter.getChildView(1, 0, true, null, parent);
        ExpandableListAdapter records = nested.getExpandableListAdapter();
        assertEquals(2, records.getGroupCount());
        // The nested group at index 1 is the second record, showing its time and its content ("No
        // badge").
        View second = records.getGroupView(1, true, null, nested);
        assertEquals("08:30", text(second, R.id.abnormal_listitem2_time));
        assertEquals("No badge", text(second, R.id.abnormal_listitem2_content));
    }

    @Test
    public void questionnaireGroupsShowSenderAndAnswersColouredByStatus() {
        // The third QuestionnaireItem argument is the status that picks the answer colour: "0" for
        // the first answer, "1" for the second.
        QuestionnaireListItem sent = new QuestionnaireListItem("Bob", "42", "2024-05-01", new ArrayList<>(Arrays.asList(
                new QuestionnaireItem("Temperature", "36.5", "0"), new QuestionnaireItem("Cough", "Yes", "1"))));
        MyQusetionExpandableListAdapter adapter = new MyQusetionExpandableListAdapter(context(), new ArrayList<>(Arrays.asList(sent)));

        View group = adapter.getGroupView(0, true, null, parent);
        // The group header joins the sender's name and id as "name(id)" and shows the date beside
        // it.
        assertEquals("Bob(42)", text(group, R.id.special_notice_listitem_staffName));
        assertEquals("2024-05-01", text(group, R.id.special_notice_listitem_date));
        assertEquals(2, adapter.getChildrenCount(0));
        View ordinary = adapter.getChildView(0, 0, false, null, parent);
        assertEquals("Temperature", text(ordinary, R.id.special_notice_listitem_item_question));
        assertEquals("36.5", text(ordinary, R.id.special_notice_listitem_item_answer));
        // Status "0" paints the answer in the grey shade and status "1" in the red shade; the
        // colour does not depend on isLastChild.
        assertEquals(Color.parseColor("#6b6b6b"), colour(ordinary, R.id.special_notice_listitem_item_answer));
        View noticed = adapter.getChildView(0, 1, true, null, parent);
        assertEquals("Yes", text(noticed, R.id.special_notice_listitem_item_answer));
        assertEquals(Color.parseColor("#d60c0c"), colour(noticed, R.id.special_notice_listitem_item_answer));
    }

    /**
     * Each question starts with an empty selection, a "Pick one" placeholder and isMultiFlag "0";
     * only id, type and name vary.
     */
    private static QuestionListItem question(String id, String type, String name) {
        QuestionListItem item = new QuestionListItem();
        item.questionId = id;
        item.questionType = type;
        item.questionName = name;
        item.placeholder = "Pick one";
        item.isMultiFlag = "0";
        item.selection = new ArrayList<>();
        return item;
    }

    @Test
    public void fillInRowsShowTheirInputAndKeepTheAnswers() {
        // Question types 1 to 4 map to a switch, a chooser, a text field and a location block, as
        // the rows below assert.
        ArrayList<QuestionListItem> questions = new ArrayList<>(Arrays.asList(question("q1", "1", "Fever?"),
                question("q2", "2", "Building"), question("q3", "3", "Remarks"), question("q4", "4", "Where are you?")));
        MyQuestionFillinAdapter adapter = new MyQuestionFillinAdapter(context(), questions);
        // The constructor fills questionRespItems at once: the switch question starts at "0", and
        // the text question has no value yet but already carries its id.
        assertEquals("0", adapter.questionRespItems.get(0).getQuestionVal());
        assertNull(adapter.questionRespItems.get(2).getQuestionVal());
        assertEquals("q3", adapter.questionRespItems.get(2).getQuestionId());

        View switchRow = adapter.getView(0, null, parent);
        assertEquals("Fever?", text(switchRow, R.id.special_notice_fillin_listitem_question));
        assertEquals(View.VISIBLE, visibility(switchRow, R.id.special_notice_fillin_listitem_switch));
        assertEquals(View.GONE, visibility(switchRow, R.id.special_notice_fillin_listitem_edittext));
        ((Switch) switchRow.findViewById(R.id.special_notice_fillin_listitem_switch)).performClick();
        // Clicking the switch flips the stored answer of that question from "0" to "1".
        assertEquals("1", adapter.questionRespItems.get(0).getQuestionVal());

        // The chooser listener receives the row position and the question id; the remaining
        // arguments are not checked here.
        final Object[] chosen = new Object[2];
        adapter.setOnChooseListener((position, nameList, multiFlag, textView, questionId, questionType) -> {
            chosen[0] = position;
            chosen[1] = questionId;
        });
        View chooseRow = adapter.getView(1, null, parent);
        // The chooser row shows the question's placeholder as a hint, not as text.
        assertEquals("Pick one", ((TextView) chooseRow.findViewById(R.id.special_notice_fillin_listitem_choose)).getHint().toString());
        chooseRow.findViewById(R.id.special_notice_fillin_listitem_choose).performClick();
        // The chooser click reports position 1 and id "q2", the second question.
        assertEquals(Arrays.asList(1, "q2"), Arrays.asList(chosen));

        View textRow = adapter.getView(2, null, parent);
        assertEquals(View.VISIBLE, visibility(textRow, R.id.special_notice_fillin_listitem_edittext));
        ((EditText) textRow.findViewById(R.id.special_notice_fillin_listitem_edittext)).setText("All fine");
        // Typing into the text field writes straight into that question's response item, with no
        // separate save step.
        assertEquals("All fine", adapter.questionRespItems.get(2).getQuestionVal());

        // The listener stores the MapView it is handed, so the test can check which instance the
        // adapter passed.
        final MapView[] map = new MapView[1];
        adapter.setOnPositionListener((position, mapView, bdAdress, questionId, questionType) -> map[0] = mapView);
        View locationRow = adapter.getView(3, null, parent);
        // A location question shows its own layout and hides the switch.
        assertEquals(View.VISIBLE, visibility(locationRow, R.id.special_notice_fillin_listitem_layout));
        assertEquals(View.GONE, visibility(locationRow, R.id.special_notice_fillin_listitem_switch));
        locationRow.findViewById(R.id.special_notice_fillin_refreshlocation).performClick();
        // The refresh click passes the MapView inside this same row to the listener.
        assertSame(locationRow.findViewById(R.id.special_notice_fillin_map), map[0]);
    }

    /**
     * Reuses a row built for one question when asking for another question of the same type, to
     * check that widget state and listeners do not carry over.
     */
    @Test
    public void reusedFillInRowsShowAndWriteOnlyTheirOwnQuestionsAnswer() {
        ArrayList<QuestionListItem> questions = new ArrayList<>(Arrays.asList(question("q1", "1", "Fever?"),
                question("q2", "3", "Remarks"), question("q3", "1", "Cough?"), question("q4", "3", "Symptoms")));
        MyQuestionFillinAdapter adapter = new MyQuestionFillinAdapter(context(), questions);

        View switchRow = adapter.getView(0, null, parent);
        switchRow.findViewById(R.id.special_notice_fillin_listitem_switch).performClick();
        // The reused switch shows question 3's unanswered state even though the row was switched
        // on for question 1.
        Switch reusedSwitch = adapter.getView(2, switchRow, parent).findViewById(R.id.special_notice_fillin_listitem_switch);
        assertFalse(reusedSwitch.isChecked());

        View textRow = adapter.getView(1, null, parent);
        ((EditText) textRow.findViewById(R.id.special_notice_fillin_listitem_edittext)).setText("All fine");
        // A text row reused for question 4 starts empty instead of keeping question 2's text.
        EditText reused = adapter.getView(3, textRow, parent).findViewById(R.id.special_notice_fillin_listitem_edittext);
        assertEquals("", reused.getText().toString());
        reused.setText("Headache");
        // After the reuse, typing writes only to question 4. Question 2 keeps its earlier answer,
        // so the old text listener no longer writes to question 2's response item.
        assertEquals("All fine", adapter.questionRespItems.get(1).getQuestionVal());
        assertEquals("Headache", adapter.questionRespItems.get(3).getQuestionVal());
        // Reusing the row once more for question 2 restores its stored answer into the field.
        assertEquals("All fine", ((EditText) adapter.getView(1, textRow, parent)
                .findViewById(R.id.special_notice_fillin_listitem_edittext)).getText().toString());
    }

    @Test
    public void reusedAppraiseRowDropsTheLastRecordsMainPicture() {
        // The first record carries two image entries, one marked isMain "1"; the second record has
        // an empty image list.
        List<Map<String, String>> records = Arrays.asList(
                entry("orderId", "R1", "level", "4", "imgUrls", "[{\"url\":\"file:///none/main.png\",\"isMain\":\"1\"},"
                        + "{\"url\":\"file:///none/side.png\",\"isMain\":\"0\"}]"),
                entry("orderId", "R2", "level", "3", "imgUrls", "[]"));
        MyRepairMyAppraiseAdapter adapter = new MyRepairMyAppraiseAdapter(context(), records);

        View row = adapter.getView(0, null, parent);
        ImageView main = row.findViewById(R.id.img_main);
        assertNotNull(main.getDrawable());
        // Passing the row back as convertView returns the same view, so its views are updated in
        // place.
        assertSame(row, adapter.getView(1, row, parent));
        // The second record has no main image, so the reused row's main picture is cleared instead
        // of keeping the first record's.
        assertNull(main.getDrawable());
    }

    /**
     * Reads arguments in key-value pairs; an odd count would make the last key throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> entry(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void popupGridCellsShowNamesAndTheChosenOnesColour() {
        Context context = context();
        // The second entry has no "code" key, which the adapter must tolerate when building its
        // cell.
        List<Map<String, String>> names = Arrays.asList(entry("id", "1", "code", "B1", "name", "Building 1"),
                entry("id", "2", "name", "Building 2"));
        MyPopupGridviewAdapter adapter = new MyPopupGridviewAdapter(context, names);
        // Marks position 1 as chosen before the cells are built, so its cell is drawn in the
        // selected colour.
        adapter.setChose(1, true);

        View first = adapter.getView(0, null, parent);
        assertEquals("Building 1", text(first, R.id.gridview_text));
        assertEquals("B1", text(first, R.id.gridview_code));
        // An unchosen cell uses colorText1; the expected colours come from the app's resources, so
        // changing those colours does not break the test.
        assertEquals(context.getResources().getColor(R.color.colorText1), colour(first, R.id.gridview_text));
        View chosen = adapter.getView(1, null, parent);
        assertEquals("2", text(chosen, R.id.gridview_id));
        // The chosen cell shows its id in the hidden id view and its name in colorTextSelected;
        // getChose reads back the same flag.
        assertEquals(context.getResources().getColor(R.color.colorTextSelected), colour(chosen, R.id.gridview_text));
        assertTrue(adapter.getChose(1));
    }

    @Test
    public void portraitRowsShowEachFieldByItsFlag() {
        // Flag "1" marks a coded value, "2" plain text and "3" a picture; "7" matches none of
        // these and hides both views.
        List<Map<String, String>> fields = Arrays.asList(
                entry("fieldId", "1", "fieldName", "Sex", "flag", "1", "value", "0"),
                entry("fieldId", "2", "fieldName", "Phone", "flag", "2", "value", "5550100"),
                entry("fieldId", "3", "fieldName", "Photo", "flag", "3", "value", ""),
                entry("fieldId", "4", "fieldName", "Hidden", "flag", "7", "value", "x"));
        MyPortraitInfoArrayAdapter adapter = new MyPortraitInfoArrayAdapter(context(), fields);

        View sex = adapter.getView(0, null, parent);
        assertEquals("Sex", text(sex, R.id.portrait_item_fieldName));
        // Value "0" under flag 1 is shown as the word "Female", not the raw code.
        assertEquals("Female", text(sex, R.id.portrait_item_value));
        View phone = adapter.getView(1, null, parent);
        assertEquals("5550100", text(phone, R.id.portrait_item_value));
        assertEquals(View.VISIBLE, visibility(phone, R.id.portrait_item_value));
        View photo = adapter.getView(2, null, parent);
        assertEquals(View.VISIBLE, visibility(photo, R.id.portrait_item_image));
        // A picture field shows the image view and hides the text value, even with an empty value.
        assertEquals(View.GONE, visibility(photo, R.id.portrait_item_value));
        View hidden = adapter.getView(3, null, parent);
        assertEquals(View.GONE, visibility(hidden, R.id.portrait_item_value));
        assertEquals(View.GONE, visibility(hidden, R.id.portrait_item_image));

        // A photo row reused for the sex shows the sex, not the photo.
        View reused = adapter.getView(0, photo, parent);
        // Reuse of the photo row must set both visibilities again, or the image would stay shown
        // over the text.
        assertEquals(View.VISIBLE, visibility(reused, R.id.portrait_item_value));
        assertEquals(View.GONE, visibility(reused, R.id.portrait_item_image));
    }
}
