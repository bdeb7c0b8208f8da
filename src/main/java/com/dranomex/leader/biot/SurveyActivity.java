/*
 * Runs one survey for a meeting record and saves its answers. onCreate takes the meeting and
 * survey ids from the launching intent or the saved state, then loads the meeting, the survey and
 * its questions through providers on the database. It finishes at once unless the meeting has a
 * card guid. The Back and Next buttons and the side question list all move mQuestionNumber, the
 * shared index that every navigation method and the list adapter read. Forward and backward moves
 * skip questions whose mapping rule depends on another question's selected answer. At the end,
 * each answer becomes a survey_answers row, an HTML summary is stored as a meeting extension
 * record, an upload command goes to ServiceDranomexApi, and the activity returns RESULT_OK.
 */
package com.dranomex.leader.biot;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Slide;

import com.dranomex.leader.biot.fragments.SurveyQuestionFragment;
import com.dranomex.leader.biot.providers.ManagerMeet;
import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.providers.ManagerMeetExtProvider;
import com.dranomex.leader.biot.providers.ManagerMeetProvider;
import com.dranomex.leader.biot.providers.Survey;
import com.dranomex.leader.biot.providers.SurveyProvider;
import com.dranomex.leader.biot.providers.SurveyQuestion;
import com.dranomex.leader.biot.providers.SurveyQuestionProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.surveys.entities.MappingRule;
import com.dranomex.leader.biot.surveys.entities.QuestionDirection;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;
import com.dranomex.leader.biot.utils.MeetViewPagerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the fragment's interface by supplying getSurveyQuestion, which returns a question
 * from the shared list at the current index.
 */
public class SurveyActivity extends LocalizedActivity implements SurveyQuestionFragment.SurveyQuestionInterface {


    /**
     * Keys used both for the launching intent and for the saved-instance bundle. The meet and
     * survey ids are read from both, with saved state taking precedence. The question number and
     * the parcelled question list are only read from saved state.
     */
    public static final String SURVEY_ID_BUNDLE_KEY = "survey_id";
    public static final String QUESITON_NUMBER_BUNDLE_KEY = "question_number";
    public static final String INTERNAL_MEET_ID_BUNDLE_KEY = "internal_meet_id";
    public static final String QUESITONS_BUNDLE_KEY = "questions";

    /**
     * Loaded by id in onCreate; its id goes into every answer row and its localized title heads
     * the HTML summary.
     */
    private Survey mSurvey;
    /**
     * Ordered questions that also carry the user's current selections, which is why the list
     * itself is parcelled on save instead of being reloaded.
     */
    private ArrayList<SurveyQuestion> mSurveyQuestions;


    private TextView mQuestionsCountTextView;
    /**
     * Zero-based index of the shown question. It is null until restored or defaulted in
     * showRelevantQuestion, and getForwardQuestion may set it to -1 just before the survey is
     * closed.
     */
    private Integer mQuestionNumber;
    private TextView mQuestionTitleTextView;
    private Button mBackButton;
    private Button mNextButton;
    private TextView mQuestionNumberTextView;
    private FloatingActionButton mListFloatingActionButton;
    private FrameLayout mFragmentContainerFrameLayout;
    private ListView mSurveyQuestionsListView;
    private DatabaseManager mDatabaseManager;
    /**
     * Source of the expo id, company id, card guid and internal id written with the answers.
     */
    private ManagerMeet mManagerMeet;
    private MeetViewPagerAdapter mAdapter;


    /**
     * Reads the question at mQuestionNumber from the shared list; null is returned only when the
     * list size is below that index.
     */
    @Override
    public SurveyQuestion getSurveyQuestion() {
        if (mSurveyQuestions.size() >= mQuestionNumber)
            return mSurveyQuestions.get(mQuestionNumber);
        else
            return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        mQuestionTitleTextView = (TextView) findViewById(R.id.questionTitleTextView);
        mBackButton = (Button) findViewById(R.id.backButton);
        mNextButton = (Button) findViewById(R.id.nextButton);
        mQuestionNumberTextView = (TextView) findViewById(R.id.questionNumberTextView);
        mQuestionsCountTextView = (TextView) findViewById(R.id.questionsCountTextView);
        mListFloatingActionButton = (FloatingActionButton) findViewById(R.id.listFloatingActionButton);

        // Back is a no-op on the first question because routeQuestion checks the index.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routeQuestion(QuestionDirection.backward);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Forward navigation needs the current question to report that it has a usable
                // answer; otherwise only a hint is shown. A survey without questions closes.
                if (mSurveyQuestions.isEmpty() || mSurveyQuestions.get(mQuestionNumber).canMoveToNext()) {
                    routeQuestion(QuestionDirection.forward);
                } else
                    Toast.makeText(SurveyActivity.this, getResources().getString(R.string.fragment_anket_question_select_something), Toast.LENGTH_SHORT).show();

            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Non-null here because the toolbar was installed as the support action bar just above.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_activity_meet_ext);



        Intent intent = getIntent();

        // Both ids stay 0 when neither the intent nor saved state supplies them, and the lookups
        // below then run with 0.
        long internalMeetId = 0;
        long surveyId = 0;

        if (intent != null) {
            if (intent.hasExtra(INTERNAL_MEET_ID_BUNDLE_KEY))
                internalMeetId = intent.getLongExtra(INTERNAL_MEET_ID_BUNDLE_KEY, 0);

            if (intent.hasExtra(SURVEY_ID_BUNDLE_KEY))
                surveyId = intent.getLongExtra(SURVEY_ID_BUNDLE_KEY, 0);

        }

        // Read after the intent so values from a recreated activity override the launching extras.
        // Restoring the question list keeps answers chosen before recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(INTERNAL_MEET_ID_BUNDLE_KEY))
                internalMeetId = savedInstanceState.getLong(INTERNAL_MEET_ID_BUNDLE_KEY);

            if (savedInstanceState.containsKey(SURVEY_ID_BUNDLE_KEY))
                surveyId = savedInstanceState.getLong(SURVEY_ID_BUNDLE_KEY);

            if (savedInstanceState.containsKey(QUESITON_NUMBER_BUNDLE_KEY))
                mQuestionNumber = savedInstanceState.getInt(QUESITON_NUMBER_BUNDLE_KEY);

            if (savedInstanceState.containsKey(QUESITONS_BUNDLE_KEY))
                mSurveyQuestions = savedInstanceState.getParcelableArrayList(QUESITONS_BUNDLE_KEY);
        }


        // Provider lookups below all share the database returned for the current profile's user
        // guid.
        mDatabaseManager = DatabaseManager.getInstance(SurveyActivity.this, mUserProfile.getUserGuid());

        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
        SurveyProvider surveyProvider = new SurveyProvider(mDatabaseManager.getDb(), mDesiredLanguage);
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(mDatabaseManager.getDb(), mDesiredLanguage);

        mManagerMeet = managerMeetProvider.selectByInternalId(internalMeetId);
        // The long survey id is narrowed with intValue, so values outside the int range wrap.
        mSurvey = surveyProvider.select(Long.valueOf(surveyId).intValue());

        // Questions come from the database only when none were restored, so restored selections
        // are not overwritten.
        if (mSurveyQuestions == null || mSurveyQuestions.size() == 0)
            mSurveyQuestions = surveyQuestionProvider.selectBySurveyId(Long.valueOf(surveyId).intValue());

        // Continues only when the meeting exists and has a card guid, the value stored as card_key
        // in every answer row; otherwise the activity closes without setting a result.
        if (mManagerMeet != null && mManagerMeet.getCartGuid() != null) {

            String meetTime = SystemUtils.dateLongToString(mManagerMeet.getDate(), "HH:mm");
            String meetNum = mManagerMeet.getMeetNum();

            // The list and container must be set up before showRelevantQuestion, because
            // showQuestion notifies the list adapter and replaceFragment uses the container's id.
            setupQuestionsListView();
            setupFragmentContainerFrameLayout();

            mQuestionsCountTextView.setText(String.valueOf(mSurveyQuestions.size()));

            showRelevantQuestion();

        } else {
            finish();
        }
    }

    /**
     * Steps one question back, then applies that question's mapping rule. The rule names a
     * controlling question id and an answer code, and it matches when the code is among that
     * question's selected answers or equals its other-answer text ignoring case. A skipped
     * question makes the method recurse further back. Example: from index 3, where index 2 has a
     * show rule whose code was not selected and index 1 has no rule, the result is 1. Index 0 is
     * returned as is, so it is the lowest possible result.
     */
    private int getBackwardQuestionNumber(int currentQuestionNumber) {

        int result;

        boolean answerMatched = false;

        if (currentQuestionNumber > 0) {
            result = currentQuestionNumber - 1;

            if (mSurveyQuestions.get(result).getMappingRule() != null) {
                MappingRule mappingRule = mSurveyQuestions.get(result).getMappingRule();

                Integer questionId = mappingRule.getQuestionId();
                String answerCode = mappingRule.getQuestionAnswer();

                for (SurveyQuestion surveyQuestion : mSurveyQuestions) {
                    if (surveyQuestion.getId().equals(questionId)) {
                        // If no question has the rule's id, answerMatched stays false, so a show
                        // rule skips the question and any other action keeps it.
                        if (surveyQuestion.getSelectedAnswers().contains(answerCode) || (surveyQuestion.getSelectedOtherAnswer() != null && surveyQuestion.getSelectedOtherAnswer().equalsIgnoreCase(answerCode))) {
                            answerMatched = true;
                        }
                        break;
                    }
                }

                //a "show" rule keeps the question only if the answer matched,
                //any other rule drops it if the answer matched
                if (mappingRule.getAction() == MappingRule.Action.show) {
                    if (!answerMatched)
                        result = getBackwardQuestionNumber(result);
                } else {
                    if (answerMatched)
                        result = getBackwardQuestionNumber(result);
                }

            } else {
                return result;
            }

        } else {
            result = currentQuestionNumber;
        }


        return result;
    }

    /**
     * Forward counterpart of getBackwardQuestionNumber: it tries index + 1 and recurses past
     * questions whose rule skips them. Example with five questions: from index 2, if index 3 has a
     * non-show rule that matches and index 4 has no rule, the result is 4. If index 4 were skipped
     * too, the result is -1. At the last index the current index is returned unchanged.
     */
    private int getForwardQuestionNumber(int currentQuestionNumber) {

        int result;

        boolean answerMatched = false;

        if (currentQuestionNumber < mSurveyQuestions.size() - 1) {
            result = currentQuestionNumber + 1;

            //without a mapping rule the next question is shown as is
            if (mSurveyQuestions.get(result).getMappingRule() != null) {
                MappingRule mappingRule = mSurveyQuestions.get(result).getMappingRule();

                Integer questionId = mappingRule.getQuestionId();
                String answerCode = mappingRule.getQuestionAnswer();

                for (SurveyQuestion surveyQuestion : mSurveyQuestions) {
                    if (surveyQuestion.getId().equals(questionId)) {

                        if (surveyQuestion.getSelectedAnswers().contains(answerCode)
                                || (surveyQuestion.getSelectedOtherAnswer() != null && surveyQuestion.getSelectedOtherAnswer().equalsIgnoreCase(answerCode))
                                ) {
                            answerMatched = true;
                        }
                        break;
                    }
                }

                //a "show" rule keeps the question only if the answer matched,
                //any other rule drops it if the answer matched; -1 means no question is left
                if (mappingRule.getAction() == MappingRule.Action.show) {
                    // The else belongs to the inner if: a skipped question that is also the last
                    // one yields -1, meaning no question is left.
                    if (!answerMatched)
                        if (result < mSurveyQuestions.size() - 1)
                            result = getForwardQuestionNumber(result);
                        else
                            result = -1;
                } else {
                    if (answerMatched)
                        if (result < mSurveyQuestions.size() - 1)
                            result = getForwardQuestionNumber(result);
                        else
                            result = -1;
                }

            } else {
                return result;
            }

        } else {
            result = currentQuestionNumber;
        }


        return result;
    }

    /**
     * Stores the new index before reading the question so the number label and list highlight
     * follow it.
     */
    private SurveyQuestion getBackwardQuestion() {
        mQuestionNumber = getBackwardQuestionNumber(mQuestionNumber);
        return mSurveyQuestions.get(mQuestionNumber);
    }

    /**
     * A result of -1 becomes null, which routeQuestion treats as the end of the survey.
     */
    private SurveyQuestion getForwardQuestion() {
        mQuestionNumber = getForwardQuestionNumber(mQuestionNumber);

        if (mQuestionNumber != -1)
            return mSurveyQuestions.get(mQuestionNumber);
        else
            return null;

    }

    /**
     * Backward does nothing at index 0. Forward from the last index ends the survey without moving
     * the index; otherwise it shows the next visible question, or ends the survey when none
     * remains.
     */
    private void routeQuestion(QuestionDirection direction) {


        if (direction == QuestionDirection.backward) {
            if (mQuestionNumber >= 1)
                showQuestion(getBackwardQuestion(), QuestionDirection.backward);

        } else if (direction == QuestionDirection.forward) {

            if (mQuestionNumber >= mSurveyQuestions.size() - 1) {
                onLastQuestionAnswered();

            } else {

                SurveyQuestion surveyQuestion = getForwardQuestion();

                if (surveyQuestion != null) {
                    showQuestion(surveyQuestion, QuestionDirection.forward);
                } else {
                    onLastQuestionAnswered();
                }
            }
        }


    }

    /**
     * Answers are written first, then the upload command is started, then the activity finishes
     * with RESULT_OK for the caller.
     */
    private void onLastQuestionAnswered() {
        addAnswersToDb();

        startService(new Intent(SurveyActivity.this, ServiceDranomexApi.class)
                .putExtra("COMMAND_NAME", "UPLOAD_DATA"));

        setResult(RESULT_OK);
        finish();
    }


    /**
     * Walks every question in list order, including ones the mapping rules skipped, and builds an
     * HTML summary. The summary has a title header, then numbered entries with selected answers
     * joined by "; " and any other-answer text appended after a space. Example: answers A and B
     * with other text x give "A; B x". A formname question is expanded into sub-entries numbered
     * like 2.1 and 2.2, and only its sub-questions get database rows; any other question gets one
     * row.
     */
    private void addAnswersToDb() {

        Iterator<SurveyQuestion> iterator = mSurveyQuestions.iterator();
        // Seconds since the epoch, shared by every row of this submission.
        long currentTime = System.currentTimeMillis() / 1000;

        StringBuilder answersHtml = new StringBuilder();

        int questionNumber = 1;

        answersHtml.append(String.format(Locale.US, "<h4>%s</h4><br/>", mSurvey.getLocalizedTitle()));

        while (iterator.hasNext()) {

            try {

                SurveyQuestion surveyQuestion = iterator.next();
                List questionAnswers = surveyQuestion.getSelectedAnswers();
                String questionAnswersString = TextUtils.join("; ", questionAnswers);

                if (surveyQuestion.getSelectedOtherAnswer() != null && surveyQuestion.getSelectedOtherAnswer().length() > 0)
                    questionAnswersString += " " + surveyQuestion.getSelectedOtherAnswer();

                answersHtml.append(String.format(Locale.US, "%d. %s<br/><b>%s</b><br/><br/>", questionNumber, surveyQuestion.getLocalizedTitle(mDesiredLanguage), questionAnswersString));

                // The type is matched by enum name ignoring case.
                if (surveyQuestion.getQuestionType().name().equalsIgnoreCase("formname")) {
                    int subQuestionNumber = 1;
                    Iterator<SurveyQuestion> subQuestionsIterator = surveyQuestion.getSubQuestions().iterator();

                    while (subQuestionsIterator.hasNext()) {
                        SurveyQuestion subQuestion = subQuestionsIterator.next();

                        List subQuestionAnswers = subQuestion.getSelectedAnswers();
                        String subQuestionAnswerString = TextUtils.join("; ", subQuestionAnswers);

                        if (subQuestion.getSelectedOtherAnswer() != null && subQuestion.getSelectedOtherAnswer().length() > 0)
                            subQuestionAnswerString += " " + subQuestion.getSelectedOtherAnswer();

                        answersHtml.append(String.format(Locale.US, "%d.%d %s<br/><b>%s</b><br/><br/>", questionNumber, subQuestionNumber, subQuestion.getLocalizedTitle(mDesiredLanguage), subQuestionAnswerString));

                        subQuestionNumber++;

                        fillAnswers(mDatabaseManager.getDb(), subQuestion, currentTime);
                    }

                } else {

                    fillAnswers(mDatabaseManager.getDb(), surveyQuestion, currentTime);

                }

            } catch (Exception e) {
                // A failing question is logged and skipped while the rest continue, and the
                // numbering still advances past it.
                e.printStackTrace();
            }
            questionNumber++;
        }

        // Stores the summary as one extension record linked to the meeting's internal id.
        // dateCheck is in milliseconds, unlike the seconds timestamp on the answer rows.
        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(mDatabaseManager.getDb(), mDesiredLanguage);
        ManagerMeetExt meetExt = new ManagerMeetExt();


        meetExt.setMsg(answersHtml.toString());
        meetExt.setDateCheck(new Date().getTime());
        meetExt.setDateCreated(0L);
        meetExt.setInternalMeetId(mManagerMeet.getInternalId());
        meetExt.setType(5L);


        managerMeetExtProvider.insert(meetExt);

    }

    /**
     * Inserts one survey_answers row per question. A null value or the literal text "null" in
     * either answer field is stored as an empty string. manager_id and meet_num are written as
     * explicit nulls, and transferred starts at 0. A failed insert returns -1 and only shows a
     * toast and a log line, so the caller keeps going.
     */
    private void fillAnswers(SQLiteDatabase db, SurveyQuestion surveyQuestion, long currentTime) {

        ContentValues values = new ContentValues();
        String answerValues = surveyQuestion.getSelectedAnswersString();
        String answerValueOther = surveyQuestion.getSelectedOtherAnswer();

        if (answerValues == null || answerValues.equalsIgnoreCase("null")) answerValues = "";
        if (answerValueOther == null || answerValueOther.equalsIgnoreCase("null"))
            answerValueOther = "";

        values.clear();
        values.put("expo_id", mManagerMeet.getExpositionId());
        values.put("company_id", mManagerMeet.getCompanyId());
        values.put("survey_id", mSurvey.getId());
        values.put("card_key", mManagerMeet.getCartGuid());
        values.put("question_id", surveyQuestion.getId());
        values.put("answer_values", answerValues);
        values.put("answer_value_other", answerValueOther);
        values.put("timestamp", currentTime);
        values.put("transferred", 0);
        values.put("lang", mDesiredLanguage);
        values.put("manager_id", (Integer) null);
        values.put("meet_num", (String) null);


        if (-1 == db.insert("survey_answers", null, values)) {
            Toast.makeText(this, "Failed to insert answers into database!", Toast.LENGTH_LONG).show();
            DranomexHelper.logVerbose("LOG_TAG", "Ошибка добавления ответа в базу");
        }


    }


    /**
     * Keeps a restored index and defaults to 0 otherwise. With an empty list nothing is shown, and
     * Next then ends the survey: index 0 is at least size - 1, which is -1, so
     * onLastQuestionAnswered runs.
     */
    private void showRelevantQuestion() {

//Если у приложения нет индекса вопроса, то показать самый первый
        mQuestionNumber = (mQuestionNumber == null) ? 0 : mQuestionNumber;


        if (mSurveyQuestions.size() == 0)
            return;

// Отображаем вопрос
        showQuestion(mSurveyQuestions.get(mQuestionNumber), null);


    }

    /**
     * Picks the transition from the direction: forward slides in from the right, backward from the
     * left, and null (first display or list jump) fades in. The fragment's class name is its tag,
     * so the check compares against whichever fragment currently holds that tag.
     * commitAllowingStateLoss lets the commit run even after state was saved, at the risk of
     * losing it on recreation.
     */
    private void replaceFragment(Fragment fragment, QuestionDirection questionDirection) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (questionDirection != null) {

            if (questionDirection == QuestionDirection.forward) {
                fragment.setEnterTransition(new Slide(Gravity.RIGHT));
                fragment.setExitTransition(new Fade());

            } else {
                fragment.setEnterTransition(new Slide(Gravity.LEFT));
                fragment.setExitTransition(new Fade());
            }
        } else {
            fragment.setEnterTransition(new Fade());

        }

        if (getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName()) != fragment) {

            transaction.replace(mFragmentContainerFrameLayout.getId(), fragment, fragment.getClass().getName());
            transaction.commitAllowingStateLoss();

        } else {
            transaction.attach(fragment);
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Expects mQuestionNumber to be set already. It drives the Back button (disabled on index 0),
     * the one-based number label and the list highlight.
     */
    private void showQuestion(SurveyQuestion surveyQuestion, QuestionDirection questionDirection) {

        mQuestionTitleTextView.setText(surveyQuestion.getLocalizedTitle(mDesiredLanguage));
        mBackButton.setEnabled(mQuestionNumber != 0);

        mQuestionNumberTextView.setText(String.valueOf(mQuestionNumber + 1));


        ((BaseAdapter) mSurveyQuestionsListView.getAdapter()).notifyDataSetChanged();

        SurveyQuestionFragment surveyQuestionFragment = SurveyQuestionFragment.newInstance(surveyQuestion);
        replaceFragment(surveyQuestionFragment, questionDirection);


    }


    private void setupFragmentContainerFrameLayout() {
        mFragmentContainerFrameLayout = (FrameLayout) findViewById(R.id.fragmentContainerFrameLayout);
    }

    /**
     * The adapter reads mSurveyQuestions and mQuestionNumber directly, so any change to the index
     * needs notifyDataSetChanged to move the highlight. Item ids are question ids.
     */
    private void setupQuestionsListView() {
        mSurveyQuestionsListView = (ListView) findViewById(R.id.surveyQuestionsListView);


        mSurveyQuestionsListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mSurveyQuestions.size();
            }

            @Override
            public Object getItem(int i) {
                return mSurveyQuestions.get(i);
            }

            @Override
            public long getItemId(int i) {
                return mSurveyQuestions.get(i).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Views are inflated only when no recycled view is given. Every branch below
                    // sets typeface, color, padding and text, so reused rows show no stale
                    // styling.
                    convertView = LayoutInflater.from(SurveyActivity.this)
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                }
// Установка нужного текста на TextView

                if (mQuestionNumber == position) {
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(Typeface.DEFAULT_BOLD);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(Typeface.DEFAULT);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.parseColor("#cccccc"));
                }

                ((TextView) convertView.findViewById(android.R.id.text1)).setPadding(0, Float.valueOf(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()))
                        .intValue(), 0,
                        Float.valueOf(TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()))
                                .intValue());

                ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.format(Locale.US, "%d. %s", position + 1, ((SurveyQuestion) getItem(position)).getLocalizedTitle(mDesiredLanguage)));


                return convertView;
            }
        });

        // Gradient divider running right to left from dark grey to white, drawn one pixel high.
        GradientDrawable dividerDrawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0xff333333, 0xffffffff, 0xffffffff}
        );

        mSurveyQuestionsListView.setDivider(dividerDrawable);
        mSurveyQuestionsListView.setDividerHeight(1);

        // Jumping from the list ignores mapping rules and the canMoveToNext check, and uses a fade
        // because the direction is null.
        mSurveyQuestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mQuestionNumber = position;
                showQuestion(mSurveyQuestions.get(position), null);

                ((BaseAdapter) mSurveyQuestionsListView.getAdapter()).notifyDataSetChanged();
            }
        });


    }


    /**
     * Home closes the activity without saving answers or setting a result. True is returned for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }


        return true;
    }

    /**
     * The question list is always saved, and the index and ids only when set. The meet id comes
     * from the loaded meeting, so the recreated activity reloads the same record.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {


        outState.putParcelableArrayList(QUESITONS_BUNDLE_KEY, mSurveyQuestions);


        if (mQuestionNumber != null)
            outState.putInt(QUESITON_NUMBER_BUNDLE_KEY, mQuestionNumber);


        if (mManagerMeet != null)
            outState.putLong(INTERNAL_MEET_ID_BUNDLE_KEY, mManagerMeet.getInternalId());

        if (mSurvey != null)
            outState.putLong(SURVEY_ID_BUNDLE_KEY, mSurvey.getId());


        super.onSaveInstanceState(outState);
    }

    /**
     * Public mutable pair of an integer id and a title.
     */
    public static class Status {
        public int id;
        public String title;

        public Status(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
