/*
 * Restarts MainActivity for the exposition picked in the drop-down. The list is indexed the same
 * way as the spinner adapter's list, so position pos maps straight to an Exposition. If the picked
 * exposition is the one already shown, nothing happens; otherwise this activity finishes and a new
 * one starts with the id in the "exposition_id" extra.
 */
package com.dranomex.leader.biot;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dranomex.leader.biot.providers.Exposition;

import java.util.ArrayList;

// On Exposition select from DropDown switch to the new Exposition
class ExpositionItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;
    final ArrayList expositions;

    ExpositionItemSelectedListener(MainActivity activity, ArrayList expositions) {
        this.activity=activity;
        this.expositions=expositions;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Exposition exposition = (Exposition)expositions.get(pos);
        long eid = exposition.getId();
        // Returns early when the spinner reports the exposition already shown, for example the
        // selection it reports on first layout, so the screen is not restarted for no change.
        if (activity.mExposition.getId() == eid) return;
        // finish() only schedules the close, so the startActivity call below still runs from this
        // activity.
        activity.finish();

        try {
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("exposition_id", eid);

            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
