/*
 * Maps each survey record to a Survey built with the "RU" tag and the record id, then sets its two
 * titles.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Survey;

/**
 * Answer of get_surveys: the exhibitor's surveys at an exposition.
 */
public class RawGetSurveys extends RawList<RawGetSurveys.SurveyRecordItem> {

    public static class SurveyRecordItem {
        /**
         * Survey ids are ints, like the surveyId that SurveyQuestionRecordItem.toSurveyQuestion
         * takes.
         */
        public int id;
        public String title;
        public String title_en;

        public Survey toSurvey() {
            Survey survey = new Survey("RU", id);
            survey.setTitle(title);
            survey.setTitleEn(title_en);
            return survey;
        }
    }
}
