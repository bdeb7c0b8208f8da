/*
 * Stores survey questions in Survey_questions and reads a survey back as a two-level tree.
 * buildContentValuesFromSurveyQuestion writes every column and buildSurveyQuestionFromCursor reads
 * them, so the two must list the same columns. selectBySurveyId reads all rows of a survey in
 * order and collects its form questions. It then hangs each row whose sr_formid names one of those
 * forms under that form, and leaves the rest at top level.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.surveys.entities.QuestionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Maps SurveyQuestion objects to rows of Survey_questions.
 */
public class SurveyQuestionProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public SurveyQuestionProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * A question with the same id replaces the old row.
     */
    public long insertOrReplace(SurveyQuestion question) {
        ContentValues values = buildContentValuesFromSurveyQuestion(question);
        // Returns the row id of the written row, or -1 on error. Every column is overwritten, so
        // fields never set are stored with their Clear defaults.
        return mDataBase.insertWithOnConflict("Survey_questions", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteByQuestionId(int surveyId, int questionId) {
        // Removes only that question's row. Rows whose sr_formid points to it stay, and with their
        // form gone, selectBySurveyId returns them at top level.
        return mDataBase.delete("Survey_questions", "survey_id = ? AND question_id = ?",
                new String[]{String.valueOf(surveyId), String.valueOf(questionId)});
    }

    public int deleteBySurveyId(int surveyId) {
        // Removes every row with that survey_id, whether it is a form, a sub-question or a plain
        // question.
        return mDataBase.delete("Survey_questions", "survey_id = ?",
                new String[]{String.valueOf(surveyId)});
    }

    /**
     * Ids of every stored question of the survey, sub-questions included.
     */
    public HashSet<Integer> getQuestionsIdsBySurveyId(int surveyId) {
        Cursor cursor = mDataBase.query("Survey_questions", new String[]{"question_id"},
                "survey_id = ?", new String[]{String.valueOf(surveyId)}, null, null, null);

        // A set, so a question id stored twice is counted once; an unknown survey gives an empty
        // set.
        HashSet<Integer> ids = new HashSet<>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * The questions of the survey in their order. The rows that belong to a form question of the
     * survey (sr_formid = its id) come as that form's sub-questions, not in the list itself.
     */
    public ArrayList<SurveyQuestion> selectBySurveyId(int surveyId) {
        // Sorting by ordering and then by question_id fixes the order of questions with equal
        // ordering, and sub-questions keep this order inside their form.
        Cursor cursor = mDataBase.query("Survey_questions", null, "survey_id = ?",
                new String[]{String.valueOf(surveyId)}, null, null, "ordering, question_id");

        ArrayList<SurveyQuestion> rows = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                rows.add(buildSurveyQuestionFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Forms are collected in a first pass over all rows, because a sub-question may sort
        // before its form.
        LinkedHashMap<Integer, SurveyQuestion> forms = new LinkedHashMap<>();
        for (SurveyQuestion question : rows) {
            if (question.getQuestionType() == QuestionType.formname) {
                forms.put(question.getId(), question);
            }
        }

        ArrayList<SurveyQuestion> questions = new ArrayList<>();
        for (SurveyQuestion question : rows) {
            // For example, a form 10, a question 11 with sr_formid 10 and a question 12 with
            // sr_formid 0 give the list [10, 12], with 11 as the sub-question of 10.
            SurveyQuestion form = forms.get(question.getFormId());
            // The > 0 check keeps a row with sr_formid 0 at top level even if some form has id 0.
            // form != question keeps a form that names itself from becoming its own sub-question.
            // A row whose form is absent or not of type formname also stays at top level.
            if (question.getFormId() > 0 && form != null && form != question) {
                // Each call builds fresh objects whose sub-question lists start empty, so repeated
                // calls never add a sub-question twice.
                form.getSubQuestions().add(question);
            } else {
                questions.add(question);
            }
        }
        return questions;
    }

    private SurveyQuestion buildSurveyQuestionFromCursor(Cursor cursor) {
        SurveyQuestion question = new SurveyQuestion();
        question.setId(cursor.getInt(cursor.getColumnIndex("question_id")));
        question.setSurveyId(cursor.getInt(cursor.getColumnIndex("survey_id")));
        question.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        question.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        question.setValues(cursor.getString(cursor.getColumnIndex("question_values")));
        question.setValuesEn(cursor.getString(cursor.getColumnIndex("question_values_en")));
        // Booleans are stored as 1 and 0, and any other value reads as false.
        question.setAnswerOther(cursor.getInt(cursor.getColumnIndex("answer_other")) == 1);
        question.setOrder(cursor.getInt(cursor.getColumnIndex("ordering")));
        question.setRequired(cursor.getInt(cursor.getColumnIndex("required")) == 1);
        // setMappingRules also parses the rule, so unreadable text becomes no rule here.
        question.setMappingRules(cursor.getString(cursor.getColumnIndex("mapping_rules")));
        question.setType(cursor.getString(cursor.getColumnIndex("type")));
        question.setAutoNext(cursor.getInt(cursor.getColumnIndex("auto_next")) == 1);
        question.setFormId(cursor.getInt(cursor.getColumnIndex("sr_formid")));
        return question;
    }

    private ContentValues buildContentValuesFromSurveyQuestion(SurveyQuestion question) {
        ContentValues values = new ContentValues();
        values.put("question_id", question.getId());
        values.put("survey_id", question.getSurveyId());
        values.put("title", question.getTitle());
        values.put("title_en", question.getTitleEn());
        values.put("question_values", question.getValues());
        values.put("question_values_en", question.getValuesEn());
        values.put("answer_other", question.isAnswerOther() ? 1 : 0);
        values.put("ordering", question.getOrder());
        values.put("required", question.isRequired() ? 1 : 0);
        values.put("mapping_rules", question.getMappingRules());
        values.put("type", question.getType());
        values.put("auto_next", question.isAutoNext() ? 1 : 0);
        values.put("sr_formid", question.getFormId());
        return values;
    }
}
