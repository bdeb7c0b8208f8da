/*
 * Maps each question record of a survey answer to a SurveyQuestion and ties it to the survey id
 * the caller passes in, because the record itself does not carry one.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.SurveyQuestion;

/**
 * Answer of get_survey_questions: the questions of one survey. question_values are JSON arrays of
 * answer texts, mapping_rules a MappingRule as JSON, sr_formid the form a sub-question belongs to.
 */
public class RawGetSurveyQuestions extends RawList<RawGetSurveyQuestions.SurveyQuestionRecordItem> {

    public static class SurveyQuestionRecordItem {
        public int question_id;
        public String title;
        public String title_en;
        public String question_values;
        public String question_values_en;
        public int answer_other;
        public int ordering;
        public int required;
        public String mapping_rules;
        public String type;
        public int auto_next;
        public int sr_formid;

        /**
         * question_values, question_values_en and mapping_rules are stored as JSON text and are
         * not parsed here; question_id becomes the question's id.
         */
        public SurveyQuestion toSurveyQuestion(int surveyId) {
            SurveyQuestion question = new SurveyQuestion();
            question.setId(question_id);
            question.setSurveyId(surveyId);
            question.setTitle(title);
            question.setTitleEn(title_en);
            question.setValues(question_values);
            question.setValuesEn(question_values_en);
            // answer_other, required and auto_next are true only when they are exactly 1; for
            // example, required 1 and auto_next 0 give required true and auto-next false.
            question.setAnswerOther(answer_other == 1);
            question.setOrder(ordering);
            question.setRequired(required == 1);
            question.setMappingRules(mapping_rules);
            question.setType(type);
            question.setAutoNext(auto_next == 1);
            question.setFormId(sr_formid);
            return question;
        }
    }
}
