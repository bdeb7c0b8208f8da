/*
 * Callback through which a fragment reports to its host that it has attached, passing itself and
 * its tag.
 */
package com.dranomex.leader.biot.fragments;

import androidx.fragment.app.Fragment;

public interface OnFragmentAttached {
    void onAttached(Fragment fragment, String tag);
}
