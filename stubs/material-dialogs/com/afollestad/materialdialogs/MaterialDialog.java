/*
 * Stands in for com.afollestad.materialdialogs.MaterialDialog of the material-dialogs library 0.9.6.0, which the
 * Maven registry can't serve together with its com.android.support dependencies. Only the members the app calls,
 * built on androidx.appcompat's AlertDialog.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * An AlertDialog with a title, a content text, one positive button and an optional indeterminate progress bar.
 */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Replaces the content text, also while the dialog is shown.
     */
    public void setContent(CharSequence content) {
        setMessage(content);
    }

    /**
     * Old-style callback: only the positive button is reported.
     */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private CharSequence mPositiveText;
        private ButtonCallback mCallback;
        private SingleButtonCallback mOnPositive;
        private boolean mProgress;
        private boolean mCancelable = true;

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        public Builder title(@StringRes int titleRes) {
            mTitle = mContext.getText(titleRes);
            return this;
        }

        public Builder content(@NonNull CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder positiveText(@StringRes int positiveRes) {
            mPositiveText = mContext.getText(positiveRes);
            return this;
        }

        public Builder callback(@NonNull ButtonCallback callback) {
            mCallback = callback;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            mOnPositive = callback;
            return this;
        }

        /**
         * Only the indeterminate form is drawn; max is then ignored, as in the library.
         */
        public Builder progress(boolean indeterminate, int max) {
            mProgress = indeterminate;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            final MaterialDialog dialog = new MaterialDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            // A message is always set, so setContent() after the first show() still has a view to write into.
            dialog.setMessage(mContent != null ? mContent : "");
            if (mPositiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (mCallback != null) {
                            mCallback.onPositive(dialog);
                        }
                        if (mOnPositive != null) {
                            mOnPositive.onClick(dialog, DialogAction.POSITIVE);
                        }
                    }
                });
            }
            if (mProgress) {
                ProgressBar progressBar = new ProgressBar(mContext);
                progressBar.setIndeterminate(true);
                dialog.setView(progressBar);
            }
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
