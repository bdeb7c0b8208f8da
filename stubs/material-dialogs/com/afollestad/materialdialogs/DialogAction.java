/*
 * Stands in for com.afollestad.materialdialogs.DialogAction of the material-dialogs library 0.9.6.0, which the
 * Maven registry can't serve together with its com.android.support dependencies. Only what the app calls.
 */
package com.afollestad.materialdialogs;

/**
 * The button of a MaterialDialog that was pressed.
 */
public enum DialogAction {
    POSITIVE
}
