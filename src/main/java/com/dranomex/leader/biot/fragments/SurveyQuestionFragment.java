/*
 * Shows the answer choices of one survey question in a single-column grid. onAttach takes the
 * hosting activity as a SurveyQuestionInterface, and the question comes from it. The list is built
 * in onActivityCreated, after onCreateView has found the recycler view. Questions of type formname
 * get a FormQuestionAnswersViewAdapter, and every other type gets a QuestionAnswersViewAdapter.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.SurveyQuestion;
import com.dranomex.leader.biot.surveys.entities.QuestionType;

public class SurveyQuestionFragment extends Fragment {
    private static final String TAG = "SurveyQuestionFragment";
    /**
     * Bundle key under which newInstance stores the question as a Parcelable.
     */
    protected static final String QUESTION_BUNDLE_KEY = "question";

    private SurveyQuestionInterface mCallbackListener;
    private Context mContext;

    private RecyclerView mAnswersRecyclerView;

    public static SurveyQuestionFragment newInstance(SurveyQuestion question) {

        Bundle args = new Bundle();
        // SurveyQuestion must be Parcelable to go into the arguments bundle.
        args.putParcelable(QUESTION_BUNDLE_KEY, question);

        SurveyQuestionFragment surveyQuestionFragment = new SurveyQuestionFragment();
        surveyQuestionFragment.setArguments(args);

        return surveyQuestionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getLong("INTERNAL_MEET_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_question, container, false);
        mAnswersRecyclerView = view.findViewById(R.id.answersRecyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach and onCreateView, so both the callback listener and the recycler
        // view are set when the list is built.
        setupRecyclerView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;

        try {
            // The host must implement SurveyQuestionInterface, or attaching fails with a
            // ClassCastException.
            mCallbackListener = (SurveyQuestionInterface) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement SettingsFragmentInterface");
        }
    }

    private void setupRecyclerView() {
        // Size can change with content, so the RecyclerView re-measures when the adapter's items
        // change.
        mAnswersRecyclerView.setHasFixedSize(false);
        // One span makes the grid a single column; both adapters also receive this layout manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1);
        mAnswersRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                int position = parent.getChildAdapterPosition(view); // item position

                // This is the adapter's item count, not a column count.
                int spanCount = parent.getAdapter().getItemCount();

                int size = 8;
                int sizeBottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, mContext.getResources().getDisplayMetrics())).intValue();

                // Every row gets an 8dp bottom gap and the first row also gets an 8dp top gap.
                // With three answers, there is 8dp above the first and below each one; the
                // last-row check below sets the same value again.
                outRect.bottom = sizeBottom;

                if (position == 0) {
                    outRect.top = sizeBottom;
                }

                if (position == spanCount - 1) {
                    outRect.bottom = sizeBottom;
                }
            }

        });
        mAnswersRecyclerView.setLayoutManager(gridLayoutManager);

        SurveyQuestion surveyQuestion = mCallbackListener.getSurveyQuestion();
        // formname selects the form adapter; every other QuestionType falls through to the general
        // answers adapter.
        if (surveyQuestion.getQuestionType() == QuestionType.formname) {
            FormQuestionAnswersViewAdapter adapter = new FormQuestionAnswersViewAdapter(gridLayoutManager, surveyQuestion, mContext);
            mAnswersRecyclerView.setAdapter(adapter);
        } else {
            QuestionAnswersViewAdapter adapter = new QuestionAnswersViewAdapter(gridLayoutManager, surveyQuestion, mContext);
            mAnswersRecyclerView.setAdapter(adapter);
        }

    }

    public interface SurveyQuestionInterface {
        SurveyQuestion getSurveyQuestion();
    }
}
