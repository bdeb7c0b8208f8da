package com.dranomex.leader.biot.surveys.entities;

/**
 * The values the "type" column of Survey_questions carries, spelled as the server sends them:
 * select (one answer), multiselect (several answers), selectSearch (one answer picked through
 * search), text (free text) and formname (a form whose sub-questions are answered together).
 */
public enum QuestionType {
    select,
    multiselect,
    selectSearch,
    text,
    formname
}
