/*
 * Binds a survey question's answer options to a grid list and writes each choice back into the
 * same SurveyQuestion object, so the question holds the answers without a separate save. Positions
 * below the value count are checkbox rows; each one pairs a base-language value with the localized
 * label at the same index. An optional final row is a text field. A checkbox click goes through
 * onAnswerClicked, which updates the selected-answers list and then rebinds every row so the check
 * marks follow that list. The text row copies each edit into the question, except while the
 * adapter itself is filling in the field.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.SurveyQuestion;
import com.dranomex.leader.biot.surveys.entities.QuestionType;
import com.dranomex.leader.biot.utils.AuxManager;

import java.util.ArrayList;

/**
 * The answers of a question, written straight into the question: one row per answer value (select
 * keeps one chosen, multiselect any number; the chosen answers are the values in the base
 * language, which the mapping rules compare), then a text row for the "other" answer when the
 * question offers one. A text question has only the text row.
 */
public class QuestionAnswersViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ANSWER = 0;
    private static final int VIEW_TYPE_TEXT = 1;

    private final GridLayoutManager mGridLayoutManager;
    private final SurveyQuestion mSurveyQuestion;
    private final Context mContext;
    /**
     * mValues and mLocalizedValues are read by the same position, so they must have the same
     * length and order; both are empty for a text question.
     */
    private final ArrayList<String> mValues;
    private final ArrayList<String> mLocalizedValues;
    private final boolean mHasTextRow;

    public QuestionAnswersViewAdapter(GridLayoutManager gridLayoutManager, SurveyQuestion surveyQuestion, Context context) {
        mGridLayoutManager = gridLayoutManager;
        mSurveyQuestion = surveyQuestion;
        mContext = context;
        if (surveyQuestion.getQuestionType() == QuestionType.text) {
            mValues = new ArrayList<>();
            mLocalizedValues = new ArrayList<>();
            mHasTextRow = true;
        } else {
            mValues = surveyQuestion.getValuesList();
            mLocalizedValues = surveyQuestion.getLocalizedValuesList(AuxManager.getInstance(context).getDesiredLanguage());
            // For select and multiselect questions, the text row exists only when the question
            // offers an "other" answer.
            mHasTextRow = surveyQuestion.isAnswerOther();
        }
    }

    @Override
    public int getItemCount() {
        // With three values and an "other" answer this gives 4 rows: answers at 0 to 2 and the
        // text row at 3. A text question gives 1 row.
        return mValues.size() + (mHasTextRow ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the value count is the text row; getItemCount allows at most
        // one.
        return position < mValues.size() ? VIEW_TYPE_ANSWER : VIEW_TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_ANSWER) {
            return new AnswerViewHolder(inflater.inflate(R.layout.grid_cell_answer, parent, false));
        }
        return new TextViewHolder(inflater.inflate(R.layout.grid_cell_answer_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AnswerViewHolder) {
            CheckBox checkBox = ((AnswerViewHolder) holder).mCheckBox;
            // The label is the localized value, but the checked state compares the base-language
            // value with the selected answers, so switching language keeps the choices.
            checkBox.setText(mLocalizedValues.get(position));
            checkBox.setChecked(mSurveyQuestion.getSelectedAnswers().contains(mValues.get(position)));
        } else {
            EditText editText = ((TextViewHolder) holder).mEditText;
            // A text question uses the text hint; any other question uses the "other" hint.
            editText.setHint(mSurveyQuestion.getQuestionType() == QuestionType.text
                    ? R.string.survey_answer_text_hint : R.string.survey_answer_other_hint);
            ((TextViewHolder) holder).mBinding = true;
            // setText fires the text watcher, so mBinding is set around it to keep the watcher
            // from writing the bound text back into the question.
            editText.setText(mSurveyQuestion.getSelectedOtherAnswer());
            ((TextViewHolder) holder).mBinding = false;
        }
    }

    private void onAnswerClicked(int position, boolean checked) {
        // The base-language value is stored, never the label.
        String value = mValues.get(position);
        // Multiselect adds a value only if it is not already present, so no duplicates occur, and
        // removes it on uncheck. Every other type first clears the list, so it holds at most one
        // value, and unchecking leaves it empty.
        if (mSurveyQuestion.getQuestionType() == QuestionType.multiselect) {
            if (checked) {
                if (!mSurveyQuestion.getSelectedAnswers().contains(value)) {
                    mSurveyQuestion.getSelectedAnswers().add(value);
                }
            } else {
                mSurveyQuestion.getSelectedAnswers().remove(value);
            }
        } else {
            mSurveyQuestion.getSelectedAnswers().clear();
            if (checked) {
                mSurveyQuestion.getSelectedAnswers().add(value);
            }
        }
        // A full refresh is needed because one click can change other rows: in a select question,
        // picking B after A leaves the list as [B], and A's row rebinds unchecked.
        notifyDataSetChanged();
    }

    private class AnswerViewHolder extends RecyclerView.ViewHolder {
        final CheckBox mCheckBox;

        AnswerViewHolder(View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.answerCheckBox);
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder is no longer tied to a row, for example during
                    // a layout change, so the click is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onAnswerClicked(position, mCheckBox.isChecked());
                    }
                }
            });
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        final EditText mEditText;
        /**
         * True only while onBindViewHolder fills in the field; user edits always see false.
         */
        boolean mBinding;

        TextViewHolder(View itemView) {
            super(itemView);
            mEditText = itemView.findViewById(R.id.answerEditText);
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each keystroke stores the full current text as the "other" answer; clearing
                    // the field stores an empty string.
                    if (!mBinding) {
                        mSurveyQuestion.setSelectedOtherAnswer(s.toString());
                    }
                }
            });
        }
    }
}
