/*
 * Stores a five-question survey through SurveyQuestionProvider and reads it back as top-level
 * questions, with the form's sub-questions attached to it. It then drives the answer checks that
 * gate moving on. The list is round-tripped through a Parcel to confirm that answers, mapping
 * rules and localized text survive. Finally it deletes one sub-question and then the whole survey.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.biot.surveys.entities.MappingRule;
import com.dranomex.leader.biot.surveys.entities.QuestionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SurveyQuestionTest {

    /**
     * Every question belongs to survey 5, is required, and carries Russian and English titles plus
     * JSON-array value lists. The English title embeds the id, which the localized-title check
     * later relies on.
     */
    private static SurveyQuestion question(int id, String type, int order, int formId) {
        SurveyQuestion question = new SurveyQuestion();
        question.setId(id);
        question.setSurveyId(5);
        question.setTitle("Вопрос " + id);
        question.setTitleEn("Question " + id);
        question.setValues("[\"Да\",\"Нет\"]");
        question.setValuesEn("[\"Yes\",\"No\"]");
        question.setType(type);
        question.setOrder(order);
        question.setFormId(formId);
        question.setRequired(true);
        return question;
    }

    @Test
    public void storedSurveyComesBackWithFormsAndSurvivesParcelWithItsAnswers() {
        DranomexDatabaseOpenHelper helper = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "survey_user");
        SurveyQuestionProvider provider = new SurveyQuestionProvider(helper.getWritableDatabase(), "ru");

        // Questions 10, 11 and 20 have form id 0 and come back as list entries. Questions 21 and
        // 22 name 20, a formname question, as their form, so they become its sub-questions
        // instead.
        SurveyQuestion interest = question(10, "multiselect", 1, 0);
        interest.setAnswerOther(true);
        SurveyQuestion followUp = question(11, "select", 2, 0);
        // The mapping rule is stored as a JSON string and later parsed into a question id, an
        // answer and an action.
        followUp.setMappingRules("{\"question_id\":10,\"answer\":\"Да\",\"action\":\"show\"}");
        provider.insertOrReplace(interest);
        provider.insertOrReplace(followUp);
        provider.insertOrReplace(question(20, "formname", 3, 0));
        provider.insertOrReplace(question(21, "text", 1, 20));
        provider.insertOrReplace(question(22, "text", 2, 20));

        // Only the three top-level rows come back, sorted by order: 10, 11, 20. A shorter list
        // fails on get with an index error before the size check runs.
        ArrayList<SurveyQuestion> questions = provider.selectBySurveyId(5);
        assertEquals(Arrays.asList(10, 11, 20), Arrays.asList(questions.get(0).getId(), questions.get(1).getId(), questions.get(2).getId()));
        assertEquals(3, questions.size());
        assertEquals(QuestionType.formname, questions.get(2).getQuestionType());
        assertEquals(2, questions.get(2).getSubQuestions().size());
        // The English values come from the valuesEn JSON array, decoded into a list.
        assertEquals(Arrays.asList("Yes", "No"), questions.get(0).getLocalizedValuesList("en"));
        // The id list also counts sub-questions: 3 top-level plus 2 under the form gives 5.
        assertEquals(5, provider.getQuestionsIdsBySurveyId(5).size());

        // Required questions hold the survey until something is chosen.
        SurveyQuestion first = questions.get(0);
        assertFalse(first.canMoveToNext());
        first.getSelectedAnswers().add("Да");
        first.setSelectedOtherAnswer("ещё");
        assertTrue(first.canMoveToNext());
        // With one of its two required sub-questions answered, the form still blocks; answering
        // the second lets it pass.
        SurveyQuestion form = questions.get(2);
        form.getSubQuestions().get(0).setSelectedOtherAnswer("Анна");
        assertFalse(form.canMoveToNext());
        form.getSubQuestions().get(1).setSelectedOtherAnswer("Ромашка");
        assertTrue(form.canMoveToNext());

        // SurveyActivity keeps the list across recreation as a parcelable list.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(questions);
        // Rewinds the parcel so that reading starts from the first written item. The parcel is
        // recycled only after the list has been rebuilt.
        parcel.setDataPosition(0);
        ArrayList<SurveyQuestion> restored = parcel.createTypedArrayList(SurveyQuestion.CREATOR);
        parcel.recycle();

        assertEquals(Integer.valueOf(10), restored.get(0).getId());
        assertEquals(Arrays.asList("Да"), restored.get(0).getSelectedAnswers());
        assertEquals("ещё", restored.get(0).getSelectedOtherAnswer());
        // The selected answers serialise back to a JSON array string, here with a single element.
        assertEquals("[\"Да\"]", restored.get(0).getSelectedAnswersString());
        // Question 10 has no mapping rule string, so getMappingRule yields null.
        assertNull(restored.get(0).getMappingRule());
        MappingRule rule = restored.get(1).getMappingRule();
        assertEquals(Integer.valueOf(10), rule.getQuestionId());
        assertEquals("Да", rule.getQuestionAnswer());
        assertEquals(MappingRule.Action.show, rule.getAction());
        assertEquals("Question 11", restored.get(1).getLocalizedTitle("en"));
        // Sub-question answers travel inside the parcel with their form, so the restored form
        // still passes canMoveToNext.
        assertEquals("Ромашка", restored.get(2).getSubQuestions().get(1).getSelectedOtherAnswer());
        assertTrue(restored.get(2).canMoveToNext());

        // Deletes by survey and question id; afterwards the form reports only sub-question 21.
        provider.deleteByQuestionId(5, 22);
        assertEquals(1, provider.selectBySurveyId(5).get(2).getSubQuestions().size());
        provider.deleteBySurveyId(5);
        assertTrue(provider.selectBySurveyId(5).isEmpty());
        // Closed here because this test opens its own helper instead of using a setUp method.
        helper.close();
    }
}
