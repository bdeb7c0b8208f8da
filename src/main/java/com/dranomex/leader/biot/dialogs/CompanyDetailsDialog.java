package com.dranomex.leader.biot.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Company details as a dialog. The company card is CompanyDetailsActivity; callers only hold a
 * reference of this type and dismiss it, and nothing in the app shows it.
 */
public class CompanyDetailsDialog extends DialogFragment {

    public static CompanyDetailsDialog newInstance(Bundle args) {
        CompanyDetailsDialog dialog = new CompanyDetailsDialog();
        dialog.setArguments(args);
        return dialog;
    }
}
