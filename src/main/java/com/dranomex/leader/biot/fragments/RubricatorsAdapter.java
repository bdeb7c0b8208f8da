/*
 * Shows one row per category (Directory), each with a spinner listing that category's child items.
 * Spinner position 0 is a "not selected" placeholder, so child i sits at position i + 1. When the
 * user picks an entry, the chosen child, or null for the placeholder, is stored back into the
 * category object. The listener passed to the constructor is then told, so categories hold the
 * current selection state.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.Directory;
import com.dranomex.leader.biot.utils.AuxManager;

import java.util.ArrayList;
import java.util.Locale;

public class RubricatorsAdapter extends RecyclerView.Adapter<RubricatorViewHolder> {

    private static final String LOG_TAG = "recyclerViewAdapter";


    private RubricatorViewHolder.RubricatorListener mRubricatorListener;
    private final Context mContext;
    /**
     * Held as given; its Directory objects are changed in place whenever a spinner selection
     * changes.
     */
    private ArrayList<Directory> mCategories;


    public RubricatorsAdapter(Context context,
                              ArrayList<Directory> categories,
                              RubricatorViewHolder.RubricatorListener rubricatorListener
                              ) {
        mContext = context;
        mRubricatorListener = rubricatorListener;
        mCategories = categories;
    }

    @Override
    public RubricatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.grid_cell_spinner, parent, false);

        // The holder gets a listener with an empty body; change notifications go through
        // mRubricatorListener in onBindViewHolder.
        RubricatorViewHolder rubricatorViewHolder = new RubricatorViewHolder(view,
                new RubricatorViewHolder.RubricatorListener() {
                    @Override
                    public void onRubricatorChanged() {

                    }
                });

        return rubricatorViewHolder;
    }

    @Override
    public void onBindViewHolder(RubricatorViewHolder holder, int position) {
        Directory model = mCategories.get(position);
        final ArrayList<Directory> rubricatorItems = model.getChildItems();


        final Spinner spinner = holder.mSpinner;


        // adapter for spinner
        BaseAdapter spinnerSubLevelAdapter = new BaseAdapter(){
            @Override
            public int getCount() {
                // Adds one for the placeholder; for example, 3 children give 4 entries.
                return rubricatorItems.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                // Position 0 maps to null, which is how the rest of the code recognises the
                // placeholder.
                if (position > 0)
                    return rubricatorItems.get(position - 1);
                else
                    return null;
            }

            @Override
            public long getItemId(int position) {
                // The placeholder's id is 0; other ids come from the child Directory.
                if (position > 0) {
                    Directory modelItem = rubricatorItems.get(position - 1);
                    return modelItem.getId();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView==null) {
                    convertView  = LayoutInflater.from(mContext).
                            inflate(R.layout.rubricator_item, parent, false);
                }

                // The closed spinner shows the currently selected item, whatever position it is
                // asked for, under the category's title as a hint.
                Directory selectedItem = (Directory)spinner.getSelectedItem();
                TextView titleHintTextView = convertView.findViewById(R.id.titleTextView);
                // The hint is light gray and the value is black.
                titleHintTextView.setTextColor(mContext.getResources().getColor(R.color.lightGrayColor));

                TextView textView = convertView.findViewById(R.id.textView);
                textView.setTextColor(Color.BLACK);
                if (selectedItem != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(selectedItem.
                            getLeveledTitle(AuxManager.getInstance(mContext).getDesiredLanguage()));

                    titleHintTextView.setText(model.getLeveledTitle(AuxManager.getInstance(mContext)
                            .getDesiredLanguage()));
                } else {
                    textView.setVisibility(View.VISIBLE);
                    // With the placeholder selected, the not_selected string is shown between
                    // dashes.
                    textView.setText(String.format(Locale.US,
                            "— %s —", mContext.getResources().getString(R.string.not_selected)));

                    titleHintTextView.setText(model.getLeveledTitle(AuxManager.getInstance(mContext)
                            .getDesiredLanguage()));
                }

                return convertView;
            }


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView==null) {
                    convertView  = LayoutInflater.from(mContext).
                            inflate(R.layout.rubricator_item_dropdown, parent, false);
                }


                // Both branches set visibility and gravity because a recycled convertView may come
                // from the other branch.
                if (position == 0) {
                    TextView titleTextView = convertView.findViewById(R.id.titleTextView);
                    titleTextView.setVisibility(View.GONE);

                    TextView textView = convertView.findViewById(R.id.textView);
                    textView.setText(String.format(Locale.US,
                            "— %s —", mContext.getResources().getString(R.string.not_selected )));
                    textView.setGravity(Gravity.CENTER);
                } else {
                    Directory item = rubricatorItems.get(position - 1);

                    TextView titleHintTextView = convertView.findViewById(R.id.titleTextView);
                    titleHintTextView.setVisibility(View.GONE);

                    TextView textView = convertView.findViewById(R.id.textView);
                    textView.setText(item.
                            getLeveledTitle(AuxManager.getInstance(mContext).getDesiredLanguage()));
                    textView.setGravity(Gravity.START);
                }

                return convertView;
            }
        };

        // A new adapter is made on every bind because the holder may be rebound to another
        // category. The category's chosen item is selected again (the placeholder if none).
        holder.mSpinner.setAdapter(spinnerSubLevelAdapter);
        // indexOf gives -1 when no child is chosen, so the placeholder at 0 is selected; if the
        // second child (index 1) is chosen, position 2 is selected.
        holder.mSpinner.setSelection(rubricatorItems.indexOf(model.getSelectedChildItem()) + 1);

        // Clears the view's selected state only; the spinner's chosen position is unchanged.
        holder.mSpinner.setSelected(false);

        // The listener is attached after setSelection, so restoring the stored choice above does
        // not go through this handler.
        holder.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Null for the placeholder, which clears the category's choice.
                Directory selectedItem = (Directory)spinner.getSelectedItem();
                model.setSelectedChildItem(selectedItem);
                mRubricatorListener.onRubricatorChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                model.setSelectedChildItem(null);
                mRubricatorListener.onRubricatorChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        // One row per category; each row's dropdown size depends on that category's children.
        return mCategories.size();
    }


    public interface RubricatorListener {
        void onRubricatorChanged();
    }

}
