/*
 * Fills meeting surveys through SurveyActivity, checking validation, show rules, back navigation,
 * local storage and upload. Each test syncs as a manager, opens the card of the meeting with
 * meet_id 1, and picks a survey in the card's dialog. It then builds SurveyActivity from the
 * intent the card started for a result. Helpers read the question title, lay out and click answer
 * rows, press Next, and print survey_answers as one string per row, so stored answers are compared
 * as text. The three fields keep the card, the intent and the survey screen, so a test can rebuild
 * the survey or send its result back.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.service.ServiceDranomexApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A survey filled for a meeting, picked on the meeting card. Survey 1 of the stand-in: 1 "Интересует
 * продукция?" (select, required), 2 "Какая продукция?" (multiselect with other, required, shown
 * only when 1 is "Да"), 3 "Комментарий" (text).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Kept so a test can hand the survey's result back to this same card.
     */
    private MeetExtActivity mMeetExtActivity;
    /**
     * The intent as the card started it, reused to rebuild SurveyActivity.
     */
    private Intent mSurveyIntent;
    private SurveyActivity mActivity;

    @Before
    public void syncAsManager() throws Exception {
        backend.syncAsManager();
    }

    private void openSurveyOfTheMeetingWithAnna(int survey) {
        long internalMeetId;
        // The card takes ManagerMeets' own _id as INTERNAL_MEET_ID, so meet_id 1 is mapped to that
        // id first. The assert fails when the sync stored no such meeting.
        try (Cursor cursor = backend.db().rawQuery("SELECT _id FROM ManagerMeets WHERE meet_id = 1", null)) {
            assertTrue(cursor.moveToFirst());
            internalMeetId = cursor.getLong(0);
        }
        mMeetExtActivity = Robolectric.buildActivity(MeetExtActivity.class,
                new Intent(backend.context(), MeetExtActivity.class).putExtra(MeetExtActivity.INTERNAL_MEET_ID, internalMeetId))
                .setup().get();
        idle();

        // The survey menu item shows a dialog listing both surveys; survey picks one by position,
        // 0 or 1.
        shadowOf(mMeetExtActivity).clickMenuItem(R.id.action_survey);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView surveys = dialog.findViewById(R.id.surveysListView);
        assertEquals(2, surveys.getAdapter().getCount());
        shadowOf(surveys).performItemClick(survey);
        idle();

        // The card starts SurveyActivity for a result with SURVEY_ACTIVITY_CODE. Robolectric only
        // records that start, so the intent is kept and the activity is built from it.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(mMeetExtActivity).getNextStartedActivityForResult();
        assertEquals(MeetExtActivity.SURVEY_ACTIVITY_CODE, started.requestCode);
        mSurveyIntent = started.intent;
        mActivity = Robolectric.buildActivity(SurveyActivity.class, mSurveyIntent).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String questionTitle() {
        return ((TextView) mActivity.findViewById(R.id.questionTitleTextView)).getText().toString();
    }

    /** The rows of the question shown: answers to choose, then the text box, if any. */
    private List<View> answerRows() {
        RecyclerView recyclerView = mActivity.findViewById(R.id.answersRecyclerView);
        // Exact 720 by 4000 specs plus a layout make the RecyclerView bind every row of the
        // question. Rows that are not laid out are not children and would be missed.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(recyclerView.getChildAt(i));
        }
        return rows;
    }

    private void choose(String answer) {
        for (View row : answerRows()) {
            // Only CheckBox rows are answer choices. The first one whose text matches is clicked;
            // if none matches, the method throws, so a misspelt or hidden answer fails the test.
            if (row instanceof CheckBox && ((CheckBox) row).getText().toString().equals(answer)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No answer " + answer);
    }

    private void next() {
        mActivity.findViewById(R.id.nextButton).performClick();
        idle();
    }

    /** answer_values of each stored answer row, by question id. */
    private List<String> storedAnswers() {
        List<String> answers = new ArrayList<>();
        // Each row becomes question id, values, other text and card key, joined by single spaces
        // and ordered by question id. An empty other text leaves two spaces in a row, and a NULL
        // column prints as null.
        try (Cursor cursor = backend.db().rawQuery(
                "SELECT question_id, answer_values, answer_value_other, card_key FROM survey_answers ORDER BY question_id", null)) {
            while (cursor.moveToNext()) {
                answers.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
            }
        }
        return answers;
    }

    @Test
    public void surveyFilledToTheEndStoresUploadsAndAddsTheSummaryToTheMeeting() {
        openSurveyOfTheMeetingWithAnna(0);
        assertEquals("Интересует продукция?", questionTitle());
        // Next is refused while the required question has no answer.
        next();
        // Next on an unanswered required question shows a toast and keeps the same question.
        assertEquals("Выберите или введите ответ", ShadowToast.getTextOfLatestToast());
        assertEquals("Интересует продукция?", questionTitle());

        // One answer only: the second choice replaces the first.
        choose("Да");
        choose("Нет");
        next();
        // "Какая продукция?" is shown only for "Да".
        assertEquals("Комментарий", questionTitle());
        // The number shown is the question's place in the survey, 3, even though only two
        // questions were shown.
        assertEquals("3", ((TextView) mActivity.findViewById(R.id.questionNumberTextView)).getText().toString());
        ((EditText) answerRows().get(0)).setText("Позвонить в марте");
        next();

        // The last Next stores the answers, sets RESULT_OK and finishes. The skipped question 2 is
        // still stored with empty values, and every row carries the same card key.
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals(List.of("1 [\"Нет\"]  2000000000015-1", "2 []  2000000000015-1",
                "3 [] Позвонить в марте 2000000000015-1"), storedAnswers());
        assertEquals(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA,
                shadowOf(mActivity).getNextStartedService().getStringExtra(ServiceDranomexApi.COMMAND_NAME));
        // The upload sends one add_survey_answer per stored row, here three with survey 1 and
        // company 11, then empties survey_answers. It also sends one add_meet_ext entry of type 5
        // whose message shows the chosen answer in bold.
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);

        List<Map<String, String>> answers = backend.server().received("add_survey_answer");
        assertEquals(3, answers.size());
        assertEquals("1", answers.get(0).get("survey_id"));
        assertEquals("11", answers.get(0).get("company_id"));
        assertEquals(0, backend.count("survey_answers"));
        List<Map<String, String>> entries = backend.server().received("add_meet_ext");
        assertEquals(1, entries.size());
        assertEquals("5", entries.get(0).get("type"));
        assertTrue(entries.get(0).get("msg"), entries.get(0).get("msg").contains("<b>Нет</b>"));

        // The meeting card shows the summary when the survey comes back.
        shadowOf(mMeetExtActivity).receiveResult(mSurveyIntent, Activity.RESULT_OK, null);
        idle();
        RecyclerView entriesView = mMeetExtActivity.findViewById(R.id.meetExtRecyclerView);
        // receiveResult delivers the survey's RESULT_OK to the card, whose list then holds four
        // entries, the summary among them.
        assertEquals(4, entriesView.getAdapter().getItemCount());
    }

    @Test
    public void showRuleShowsTheDependentQuestionWhichNeedsAnAnswer() {
        openSurveyOfTheMeetingWithAnna(0);
        choose("Да");
        next();
        assertEquals("Какая продукция?", questionTitle());
        // The multiselect question shows its two choice rows and then the text box for another
        // answer, three rows in all.
        List<View> rows = answerRows();
        assertEquals(3, rows.size());
        assertTrue(rows.get(2) instanceof EditText);

        // Next with nothing chosen keeps the question, which is required once shown.
        next();
        assertEquals("Какая продукция?", questionTitle());
        choose("Мониторы");
        choose("Анализаторы");
        ((EditText) answerRows().get(2)).setText("Дефибрилляторы");
        next();
        assertEquals("Комментарий", questionTitle());

        // Back to the first question, whose answer is kept.
        mActivity.findViewById(R.id.backButton).performClick();
        idle();
        // Two presses of Back go from question 3 past question 2 to question 1.
        mActivity.findViewById(R.id.backButton).performClick();
        idle();
        assertEquals("Интересует продукция?", questionTitle());
        assertTrue(((CheckBox) answerRows().get(0)).isChecked());
        // Three presses of Next pass all three questions without answering again, which shows the
        // answers were kept; the third press finishes.
        next();
        next();
        next();
        assertTrue(mActivity.isFinishing());
        // Row 1 is question 2: both choices as a JSON array in the order they were clicked, then
        // the other text.
        assertEquals("2 [\"Мониторы\",\"Анализаторы\"] Дефибрилляторы 2000000000015-1", storedAnswers().get(1));
    }

    @Test
    public void aSurveyLeftWithoutQuestionsClosesOnNext() {
        openSurveyOfTheMeetingWithAnna(0);
        // The questions are deleted after the survey opened, and a new SurveyActivity built from
        // the same intent loads the emptied survey. One Next closes it and stores nothing.
        backend.db().delete("Survey_questions", "survey_id = 1", null);
        mActivity = Robolectric.buildActivity(SurveyActivity.class, mSurveyIntent).setup().get();
        next();
        assertTrue(mActivity.isFinishing());
        assertEquals(List.of(), storedAnswers());
    }

    @Test
    public void searchSelectQuestionShowsItsOwnAnswers() {
        // Position 1 is the second survey, with a rating, a city picked by search, and a contact
        // text question. Its answers are stored under its own question ids, 4 and 5.
        openSurveyOfTheMeetingWithAnna(1);
        assertEquals("Оцените стенд", questionTitle());
        choose("4");
        next();
        assertEquals("Город", questionTitle());
        choose("Казань");
        next();
        // In this question the text box sits inside the row under answerEditText, rather than
        // being the row itself as in survey 1.
        assertEquals("Контактные данные", questionTitle());
        ((EditText) answerRows().get(0).findViewById(R.id.answerEditText)).setText("Анна");
        next();

        assertTrue(mActivity.isFinishing());
        List<String> stored = storedAnswers();
        assertEquals("4 [\"4\"]  2000000000015-1", stored.get(0));
        assertEquals("5 [\"Казань\"]  2000000000015-1", stored.get(1));
        // The upload sends the question 5 answer with the chosen city in its answer_values.
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        assertTrue(backend.server().received("add_survey_answer").stream()
                .anyMatch(answer -> "5".equals(answer.get("question_id")) && answer.get("answer_values").contains("Казань")));
    }
}
