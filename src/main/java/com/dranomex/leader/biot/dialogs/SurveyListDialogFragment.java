/*
 * Lists every survey that has questions in an alert dialog for one meeting, whose internal id
 * comes from the arguments. Picking a survey starts SurveyActivity for a result through the host
 * activity, passing the meeting's internal id and the survey id, and then dismisses. The calls run
 * in this order: onAttach sets mContext, onCreate loads the database and the meeting, and
 * onCreateDialog builds the list and fills it. onActivityCreated then runs init again, which
 * reloads the surveys and replaces the adapter on the same list view.
 */
package com.dranomex.leader.biot.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.leader.biot.MeetExtActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.SurveyActivity;
import com.dranomex.leader.biot.providers.ManagerMeet;
import com.dranomex.leader.biot.providers.ManagerMeetProvider;
import com.dranomex.leader.biot.providers.Survey;
import com.dranomex.leader.biot.providers.SurveyProvider;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

public class SurveyListDialogFragment extends DialogFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "SurveyListFragment";

    private Context mContext;
    private DatabaseManager mDatabaseManager;
    private ManagerMeet mManagerMeet;


    private ListView mSurveysListView;

    public static SurveyListDialogFragment newInstance(Bundle args) {

        SurveyListDialogFragment fragment = new SurveyListDialogFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0 is used when there are no arguments or the key is absent.
        long internalMeetId = 0;

        if(getArguments() != null) {
            internalMeetId = getArguments().getLong("INTERNAL_MEET_ID",0);
        }

        // mContext is already set because onAttach runs before onCreate.
        DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
        mDatabaseManager = databaseManager;
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(databaseManager.getDb());
        mManagerMeet = managerMeetProvider.selectByInternalId(internalMeetId);

        // A missing meeting dismisses the dialog; the click handler checks for null again before
        // using it.
        if (mManagerMeet == null) {
            dismiss();
        }

    }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

      View v = inflater.inflate(R.layout.fragment_surveys_list, container, false);

       return v;
   }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without a context the custom layout cannot be built, so the base dialog is returned.
        if(mContext == null){
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View fragView = inflater.inflate(R.layout.fragment_surveys_list, null);

        mSurveysListView =  fragView.findViewById(R.id.surveysListView);

        builder.setView(fragView);

        // init needs mSurveysListView, so it must run after the lookup above.
        init();

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();
    }

    private void init() {


        loadData();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();

    }

    private void loadData() {

        SurveyProvider surveyProvider = new SurveyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        // The list does not depend on the meeting; the meeting only matters when a survey is
        // picked.
        ArrayList<Survey> surveys = surveyProvider.getAllSurveysWithQuestions();

        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return surveys.size();
            }

            @Override
            public Object getItem(int i) {
                return surveys.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The survey id becomes the item id, which the click listener receives as l.
                return surveys.get(i).getId();
            }

            // Recycles the given row view when there is one. Titles are parsed as HTML and
            // numbered from 1 with Locale.US digits, so index 0 with title "<b>Intro</b>" shows
            // "1. Intro".
            @Override
            public View getView(int i, View view, ViewGroup parent) {

                View v = view;
                if (v == null) {
                    v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                ((TextView)v.findViewById(android.R.id.text1)).setText(String.format(Locale.US, "%d. %s", i+1, Html.fromHtml(((Survey) getItem(i)).getLocalizedTitle())));

                return v;

            }


        };

        mSurveysListView.setAdapter(baseAdapter);

        mSurveysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (mManagerMeet != null) {

                    Bundle bundle = new Bundle();
                    bundle.putLong("internal_meet_id", mManagerMeet.getInternalId());
                    // l is the survey id returned by getItemId.
                    bundle.putLong("survey_id", l);
                    final Intent intent = new Intent(mContext, SurveyActivity.class);
                    intent.putExtras(bundle);

                    Activity activity = SurveyListDialogFragment.this.getActivity();
                    if (activity != null) {
                        // Started from the activity so the result reaches the activity with
                        // SURVEY_ACTIVITY_CODE rather than this short-lived dialog.
                        activity.startActivityForResult(intent, MeetExtActivity.SURVEY_ACTIVITY_CODE);
                    }

                }

                // The dialog closes after any pick, whether or not an activity was started.
                dismiss();

            }
        });

    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public SurveyListDialogFragment() {

    }

   @Override
    public void onResume() {
        super.onResume();

   }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onCreate, onCreateDialog and the adapter all depend on this context.
        mContext = context;
    }

    private void showError(boolean b) {

    }


}
