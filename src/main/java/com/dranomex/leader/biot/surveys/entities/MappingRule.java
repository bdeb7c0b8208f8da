/*
 * Holds one show/hide rule tied to an earlier question's id and answer. It converts the rule to
 * and from the JSON text of the column, and to and from a Parcel. fromJSON and toJSON use the same
 * three keys, and the Parcel constructor reads fields in the order writeToParcel writes them, so
 * each pair must change together. SurveyQuestion parses its mapping_rules text through fromJSON
 * and treats any failure as no rule.
 */
package com.dranomex.leader.biot.surveys.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows or hides a survey question depending on an earlier answer. Stored in the mapping_rules
 * column of Survey_questions as JSON: {"question_id": 12, "answer": "A", "action": "show"}.
 */
public class MappingRule implements Parcelable {

    /**
     * The names double as the JSON and Parcel text, and valueOf is case-sensitive, so "Show" is
     * rejected.
     */
    public enum Action {
        show,
        hide
    }

    private Integer mQuestionId;
    private String mQuestionAnswer;
    private Action mAction;

    public MappingRule(Integer questionId, String questionAnswer, Action action) {
        mQuestionId = questionId;
        mQuestionAnswer = questionAnswer;
        mAction = action;
    }

    /** null for an empty text (no rule). */
    public static MappingRule fromJSON(String json) throws JSONException {
        // Null or "" gives no rule. Otherwise malformed text, a missing key or an unknown action
        // throws, and SurveyQuestion.setMappingRules turns that into no rule.
        if (TextUtils.isEmpty(json)) return null;
        JSONObject object = new JSONObject(json);
        return new MappingRule(object.getInt("question_id"), object.getString("answer"),
                Action.valueOf(object.getString("action")));
    }

    public String toJSON() {
        try {
            JSONObject object = new JSONObject();
            object.put("question_id", mQuestionId);
            object.put("answer", mQuestionAnswer);
            object.put("action", mAction.name());
            return object.toString();
        } catch (JSONException e) {
            // Wraps the checked exception so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public Integer getQuestionId() {
        return mQuestionId;
    }

    public String getQuestionAnswer() {
        return mQuestionAnswer;
    }

    public Action getAction() {
        return mAction;
    }

    protected MappingRule(Parcel in) {
        // Reads in the order writeToParcel writes: id, answer, then action name.
        mQuestionId = in.readInt();
        mQuestionAnswer = in.readString();
        mAction = Action.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mQuestionId);
        dest.writeString(mQuestionAnswer);
        // Written by name so the Parcel constructor can restore it through valueOf.
        dest.writeString(mAction.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MappingRule> CREATOR = new Creator<MappingRule>() {
        @Override
        public MappingRule createFromParcel(Parcel in) {
            return new MappingRule(in);
        }

        @Override
        public MappingRule[] newArray(int size) {
            return new MappingRule[size];
        }
    };
}
