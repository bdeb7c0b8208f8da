/*
 * Feeds exposition short names to a spinner by reading each Exposition from the shared list by
 * position. The closed view and the drop-down rows each inflate their own layout, but only when no
 * recycled view is passed in. Both fill the same TextView with getShortName(). getCount reads the
 * list size live, and the observer methods do nothing.
 */
package com.dranomex.leader.biot;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dranomex.leader.biot.providers.Exposition;

import java.util.ArrayList;

//Spinner Adapter
class ExpositionSpinnerAdapter implements SpinnerAdapter {

    final MainActivity activity;
    final ArrayList expositions;

    ExpositionSpinnerAdapter(MainActivity activity, ArrayList expositions) {
        super();
        this.activity = activity;
        this.expositions = expositions;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the spinner hands one back, and inflates a new one only
        // when it does not.
        if (convertView == null) {
            // This is its list item layout (xml)
            convertView = LayoutInflater.from(activity).inflate(R.layout.title_spinner_dropdown, parent, false);
        }
        Exposition e = (Exposition)expositions.get(position);
        TextView tvShortName = (TextView) convertView.findViewById(R.id.email_text_view);
        tvShortName.setText(e.getShortName());
        return convertView;
    }

    public int getCount() {
        return expositions.size();
    }

    public Object getItem(int position) {
        return expositions.get(position);
    }

    public long getItemId(int position) {
        // A position outside the list falls back to the position itself, so -1 returns -1 instead
        // of indexing the list and throwing.
        if (position >=0 && expositions.size() > position) {
            Exposition e = (Exposition)expositions.get(position);
            return e.getId();
        } else {
            return position;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // This is its list item layout (xml)
            convertView = inflater.inflate(R.layout.exposition_title_spinner_item, parent, false);
        }
        Exposition e = (Exposition)expositions.get(position);

        TextView tvShortName = (TextView) convertView.findViewById(R.id.email_text_view);
        tvShortName.setText(e.getShortName());

        return convertView;
    }

    /**
     * All rows share one view type, so any recycled view fits any position.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        // Ids come from Exposition.getId() rather than the row index, so an id follows its
        // exposition if rows move.
        return true;
    }

    public boolean isEmpty() {
        return false;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
