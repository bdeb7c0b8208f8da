/*
 * Reads and writes Survey rows in the Surveys table of the given SQLite database, and can also
 * clear Survey_questions. Each survey built from a cursor gets the provider's language, so its
 * getLocalizedTitle follows the language given here. getAllSurveysWithQuestions uses a
 * SurveyQuestionProvider on the same database to keep only surveys that have questions.
 */
package com.dranomex.leader.biot.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

public class SurveyProvider
{
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SurveyProvider(SQLiteDatabase database, String lang)
    {
        mDataBase = database;
        mLang = lang;
    }

    public long insertOrReplace(Survey survey)
    {
        ContentValues values = buildContentValuesFromSurvey(survey);
        return mDataBase.insertWithOnConflict("Surveys", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rewrites id, title and title_en of the row whose id matches; returns the number of rows
     * changed, which is 0 when no row matches.
     */
    public int update(Survey survey)
    {
        return mDataBase.update("Surveys", buildContentValuesFromSurvey(survey), "id = ?", new String[]{String.valueOf(survey.getId())});
    }

    public long replace(Survey survey)
    {
        ContentValues values = buildContentValuesFromSurvey(survey);
        return mDataBase.replace("Surveys", null, values);
    }

    /**
     * Collects every id in the table; an empty table gives an empty set.
     */
    public HashSet<Integer> getSurveyIds()
    {
        Cursor cursor = mDataBase.query("Surveys", new String[]{"id"}, null, null, null, null, null);
        HashSet<Integer> ids = new HashSet<>();
        if (cursor.moveToFirst()) do
        {
            ids.add(cursor.getInt(cursor.getColumnIndex("id")));
        }
        while (cursor.moveToNext());
        cursor.close();
        return ids;
    }

    /**
     * Empties Survey_questions first and then Surveys; the returned count covers only the Surveys
     * rows.
     */
    public int deleteAllSurveysAndQuestions()
    {
        mDataBase.delete("Survey_questions", null, null);
        return mDataBase.delete("Surveys", null, null);
    }

    /**
     * Removes only the Surveys row; Survey_questions is not touched here.
     */
    public void delete(int surveyId)
    {

        mDataBase.delete("Surveys", "id = ?", new String[]{String.valueOf(surveyId)});
    }

    public Survey select(int surveyId)
    {
        Survey survey;
        Cursor cursor = mDataBase.query("Surveys", null, "id = ?", new String[]{String.valueOf(surveyId)}, null, null, "id");
        cursor.moveToFirst();
        survey = buildSurveyFromCursor(cursor);
        cursor.close();
        return survey;
    }


    public ArrayList<Survey> getAllSurveysWithQuestions()
    {
        // The inner join with GROUP BY s.id returns, once each and in id order, every survey that
        // has at least one question row.
        Cursor cursor = mDataBase.rawQuery("SELECT s.* FROM Surveys AS s INNER JOIN Survey_questions AS q ON q.survey_id = s.id GROUP BY s.id ORDER BY s.id", null);
        ArrayList<Survey> surveys = new ArrayList<>();
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(mDataBase, mLang);

        if (cursor.moveToFirst()) do
        {
            Survey survey = buildSurveyFromCursor(cursor);
            ArrayList<SurveyQuestion> questions = surveyQuestionProvider.selectBySurveyId(survey.getId());
            // A second filter on top of the join: the survey is kept only if selectBySurveyId
            // returns a non-empty list, and that list itself is then dropped.
            if (questions.size() > 0)
                surveys.add(survey);
        }
        while (cursor.moveToNext());
        cursor.close();
        return surveys;
    }

    /**
     * Uses the two-argument constructor, which skips Clear, so a null title column leaves that
     * title null.
     */
    private Survey buildSurveyFromCursor(Cursor cursor)
    {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));

        Survey survey = new Survey(mLang, id);
        survey.setTitle(title);
        survey.setTitleEn(titleEn);
        return survey;
    }

    private ContentValues buildContentValuesFromSurvey(Survey survey)
    {
        ContentValues values = new ContentValues();
        values.put("id", survey.getId());
        values.put("title", survey.getTitle());
        values.put("title_en", survey.getTitleEn());
        return values;
    }
}
