/*
 * Binds each sub-question of a form question to a grid cell holding its localized title and a text
 * box, and writes each edit straight back as that sub-question's selected other answer. Each view
 * holder attaches one TextWatcher when it is created; the watcher follows whichever sub-question
 * is currently bound through mSubQuestion.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.SurveyQuestion;
import com.dranomex.leader.biot.utils.AuxManager;

import java.util.List;

/**
 * A form question: one field per sub-question, its title over a text box; the typed text is the
 * sub-question's answer (kept as its "other" answer).
 */
public class FormQuestionAnswersViewAdapter extends RecyclerView.Adapter<FormQuestionAnswersViewAdapter.ViewHolder> {

    private final GridLayoutManager mGridLayoutManager;
    private final List<SurveyQuestion> mSubQuestions;
    private final Context mContext;
    private final String mLanguage;

    public FormQuestionAnswersViewAdapter(GridLayoutManager gridLayoutManager, SurveyQuestion surveyQuestion, Context context) {
        mGridLayoutManager = gridLayoutManager;
        // The sub-question list is read once here; item count and binding both use it.
        mSubQuestions = surveyQuestion.getSubQuestions();
        mContext = context;
        mLanguage = AuxManager.getInstance(context).getDesiredLanguage();
    }

    @Override
    public int getItemCount() {
        return mSubQuestions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_form_field, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SurveyQuestion subQuestion = mSubQuestions.get(position);
        // Cleared before setText, because the watcher fires on that change too and would otherwise
        // write the new text into the sub-question this recycled holder showed before.
        holder.mSubQuestion = null;
        holder.mTitleTextView.setText(subQuestion.getLocalizedTitle(mLanguage));
        holder.mEditText.setText(subQuestion.getSelectedOtherAnswer());
        holder.mSubQuestion = subQuestion;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitleTextView;
        final EditText mEditText;
        /**
         * Null while rebinding; the watcher writes only when it is set.
         */
        SurveyQuestion mSubQuestion;

        ViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.fieldTitleTextView);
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
                    if (mSubQuestion != null) {
                        // Each change stores the whole current text, so an emptied box stores an
                        // empty string.
                        mSubQuestion.setSelectedOtherAnswer(s.toString());
                    }
                }
            });
        }
    }
}
