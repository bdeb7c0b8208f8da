package com.dranomex.leader.biot.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dranomex.leader.biot.surveys.entities.MappingRule;
import com.dranomex.leader.biot.surveys.entities.QuestionType;
import com.dranomex.leader.biot.utils.DranomexHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One survey question (row of Survey_questions) together with the answers chosen for it while the
 * survey is filled in. question_values and question_values_en hold the answer texts as a JSON
 * array, e.g. ["Yes","No"]; mapping_rules holds a MappingRule as JSON or nothing. A question of
 * type formname is a form: its sub-questions are the rows whose sr_formid is its id
 * (SurveyQuestionProvider attaches them).
 */
public class SurveyQuestion implements Parcelable {

    private Integer mId;
    private int mSurveyId;
    private String mTitle;
    private String mTitleEn;
    private String mValues;
    private String mValuesEn;
    private boolean mAnswerOther;
    private int mOrder;
    private boolean mRequired;
    private String mMappingRules;
    private String mType;
    private boolean mAutoNext;
    private int mFormId;

    private MappingRule mMappingRule;
    private ArrayList<SurveyQuestion> mSubQuestions = new ArrayList<>();
    private ArrayList<String> mSelectedAnswers = new ArrayList<>();
    private String mSelectedOtherAnswer;

    public SurveyQuestion() {
        Clear();
    }

    public void Clear() {
        mId = -1;
        mSurveyId = 0;
        mTitle = "";
        mTitleEn = "";
        mValues = "";
        mValuesEn = "";
        mAnswerOther = false;
        mOrder = 0;
        mRequired = false;
        setMappingRules(null);
        mType = "";
        mAutoNext = false;
        mFormId = 0;
        mSubQuestions.clear();
        mSelectedAnswers.clear();
        mSelectedOtherAnswer = null;
    }

    public String getLocalizedTitle(String lang) {
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, lang);
    }

    /**
     * The answer texts in the base language; a chosen answer is kept as one of these.
     */
    public ArrayList<String> getValuesList() {
        return parseValues(mValues);
    }

    /**
     * The answer texts to show, in the same order as getValuesList: the English ones for "en"
     * when there are as many of them, the base ones otherwise.
     */
    public ArrayList<String> getLocalizedValuesList(String lang) {
        ArrayList<String> values = getValuesList();
        if (lang != null && lang.equalsIgnoreCase("en")) {
            ArrayList<String> valuesEn = parseValues(mValuesEn);
            if (valuesEn.size() == values.size()) {
                return valuesEn;
            }
        }
        return values;
    }

    /**
     * null for a type this app does not know.
     */
    public QuestionType getQuestionType() {
        try {
            return QuestionType.valueOf(mType);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * null when the question is always shown.
     */
    public MappingRule getMappingRule() {
        return mMappingRule;
    }

    public List<SurveyQuestion> getSubQuestions() {
        return mSubQuestions;
    }

    /**
     * The chosen answers; the answer views add to and remove from this list.
     */
    public List<String> getSelectedAnswers() {
        return mSelectedAnswers;
    }

    /**
     * The chosen answers as stored in survey_answers.answer_values: a JSON array.
     */
    public String getSelectedAnswersString() {
        return new JSONArray(mSelectedAnswers).toString();
    }

    /**
     * The free text given as the "other" answer, or null.
     */
    public String getSelectedOtherAnswer() {
        return mSelectedOtherAnswer;
    }

    public void setSelectedOtherAnswer(String selectedOtherAnswer) {
        mSelectedOtherAnswer = selectedOtherAnswer;
    }

    /**
     * A question that is not required can always be left; a required one needs a chosen answer or
     * a non-empty other answer; a form needs this of each of its sub-questions.
     */
    public boolean canMoveToNext() {
        if (getQuestionType() == QuestionType.formname) {
            for (SurveyQuestion subQuestion : mSubQuestions) {
                if (!subQuestion.canMoveToNext()) {
                    return false;
                }
            }
            return true;
        }

        return !mRequired
                || !mSelectedAnswers.isEmpty()
                || !TextUtils.isEmpty(mSelectedOtherAnswer);
    }

    private static ArrayList<String> parseValues(String values) {
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(values)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(values);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public int getSurveyId() {
        return mSurveyId;
    }

    public void setSurveyId(int surveyId) {
        mSurveyId = surveyId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public String getValues() {
        return mValues;
    }

    public void setValues(String values) {
        mValues = values;
    }

    public String getValuesEn() {
        return mValuesEn;
    }

    public void setValuesEn(String valuesEn) {
        mValuesEn = valuesEn;
    }

    /**
     * True when a free-text "other" answer is offered.
     */
    public boolean isAnswerOther() {
        return mAnswerOther;
    }

    public void setAnswerOther(boolean answerOther) {
        mAnswerOther = answerOther;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    public String getMappingRules() {
        return mMappingRules;
    }

    /**
     * A rule text that cannot be read counts as no rule.
     */
    public void setMappingRules(String mappingRules) {
        mMappingRules = mappingRules;
        try {
            mMappingRule = MappingRule.fromJSON(mappingRules);
        } catch (Exception e) {
            mMappingRule = null;
        }
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public boolean isAutoNext() {
        return mAutoNext;
    }

    public void setAutoNext(boolean autoNext) {
        mAutoNext = autoNext;
    }

    /**
     * The id of the form question this one belongs to, 0 for a question of its own.
     */
    public int getFormId() {
        return mFormId;
    }

    public void setFormId(int formId) {
        mFormId = formId;
    }

    protected SurveyQuestion(Parcel in) {
        mId = (Integer) in.readValue(Integer.class.getClassLoader());
        mSurveyId = in.readInt();
        mTitle = in.readString();
        mTitleEn = in.readString();
        mValues = in.readString();
        mValuesEn = in.readString();
        mAnswerOther = in.readInt() == 1;
        mOrder = in.readInt();
        mRequired = in.readInt() == 1;
        setMappingRules(in.readString());
        mType = in.readString();
        mAutoNext = in.readInt() == 1;
        mFormId = in.readInt();
        in.readTypedList(mSubQuestions, CREATOR);
        in.readStringList(mSelectedAnswers);
        mSelectedOtherAnswer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeInt(mSurveyId);
        dest.writeString(mTitle);
        dest.writeString(mTitleEn);
        dest.writeString(mValues);
        dest.writeString(mValuesEn);
        dest.writeInt(mAnswerOther ? 1 : 0);
        dest.writeInt(mOrder);
        dest.writeInt(mRequired ? 1 : 0);
        dest.writeString(mMappingRules);
        dest.writeString(mType);
        dest.writeInt(mAutoNext ? 1 : 0);
        dest.writeInt(mFormId);
        dest.writeTypedList(mSubQuestions);
        dest.writeStringList(mSelectedAnswers);
        dest.writeString(mSelectedOtherAnswer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SurveyQuestion> CREATOR = new Creator<SurveyQuestion>() {
        @Override
        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };
}
