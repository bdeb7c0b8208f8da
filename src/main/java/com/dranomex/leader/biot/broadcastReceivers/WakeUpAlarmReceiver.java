/*
 * On BOOT_COMPLETED it cancels all WorkManager work, then reloads the stored user profile, opens
 * that user's database and calls ExpoProgramFragment.setupAlarms for each favorite program item,
 * so reminders are scheduled again after a restart. Other broadcast actions are ignored.
 */
package com.dranomex.leader.biot.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

import com.dranomex.leader.biot.fragments.ExpoProgramFragment;
import com.dranomex.leader.biot.providers.ExpoProgramItem;
import com.dranomex.leader.biot.providers.ExpoProgramItemProvider;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.userProfile.UserProfileManager;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;

public class WakeUpAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Checking for a null action first keeps equals from throwing.
        if( intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED") ){

            Constraints.Builder builder = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiredNetworkType(NetworkType.NOT_ROAMING);

            Constraints constraints = builder.build();
            // All queued work is cancelled before the favorites' alarms are set up again.
            WorkManager.getInstance(context).cancelAllWork();

            try{

                AuxManager auxManager = AuxManager.getInstance(context);
                String primaryLang = auxManager.getDesiredLanguage();

                // The profile is loaded before UserProfile.getInstance() is read, since its guid
                // selects the database.
                UserProfileManager userProfileManager = new UserProfileManager(context);
                userProfileManager.load();
                UserProfile userProfile = UserProfile.getInstance();
                DatabaseManager databaseManager = DatabaseManager.getInstance(context,userProfile.getUserGuid());
                ExpoProgramItemProvider provider = new ExpoProgramItemProvider(databaseManager.getDb(), primaryLang);
                // setupAlarms runs for each favorite; an exception ends the loop, so favorites
                // after the failing one get no alarms.
                for(ExpoProgramItem item: provider.selectFavorite().values()){
                    ExpoProgramFragment.setupAlarms(context, provider, item, true, false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
