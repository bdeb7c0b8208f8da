package com.dranomex.leader.biot;

import android.app.Activity;

/**
 * The meeting screen. So far only the static exit transition that the other screens call is
 * written; the meeting itself is still to come.
 */
public class MeetExtActivity extends LocalizedActivity {

    /**
     * Called right after finish(), so the closing screen fades out.
     */
    public static void setFadeOutAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
