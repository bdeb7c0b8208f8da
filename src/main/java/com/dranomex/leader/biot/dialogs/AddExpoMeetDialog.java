package com.dranomex.leader.biot.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.communicator.BackendCommunicator;
import com.dranomex.leader.biot.communicator.CommunicatorFactory;
import com.dranomex.leader.biot.service.ServiceDranomexApi;

/**
 * Dialogs that give the user access to an exposition.
 */
public class AddExpoMeetDialog {

    /**
     * Asks for a promo code and sends it to the server. onCancel runs when the dialog is closed
     * without a code; onActivated runs after the server accepted the code and the expositions were
     * refreshed (GET_NEXT_EXPOSITIONS finished); onFailure runs after the server refused it, once
     * its message is shown.
     */
    public static AlertDialog showPromocodeDialog(final Activity activity, final Runnable onCancel, final Runnable onActivated, final Runnable onFailure) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_promocode, null);
        final EditText promocodeEditText = view.findViewById(R.id.promocodeEditText);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.promocode_title);
        builder.setMessage(R.string.promocode_text);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancel.run();
            }
        });
        builder.setPositiveButton(R.string.promocode_activate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String promocode = promocodeEditText.getText().toString().trim();
                if (promocode.isEmpty()) {
                    Toast.makeText(activity, R.string.error_reqfields, Toast.LENGTH_LONG).show();
                    onCancel.run();
                    return;
                }
                new PromocodeTask(activity, promocode, onActivated, onFailure).execute();
            }
        });

        return builder.show();
    }

    /**
     * Sends the code off the UI thread; an accepted code starts the exposition refresh.
     */
    private static class PromocodeTask extends AsyncTask<Void, Void, Void> {
        private final Activity mActivity;
        private final String mPromocode;
        private final Runnable mOnActivated;
        private final Runnable mOnFailure;

        private String mErrorMessage;

        PromocodeTask(Activity activity, String promocode, Runnable onActivated, Runnable onFailure) {
            mActivity = activity;
            mPromocode = promocode;
            mOnActivated = onActivated;
            mOnFailure = onFailure;
        }

        @Override
        protected Void doInBackground(Void... params) {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mActivity);
            try {
                communicator.activatePromocode(mPromocode);
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMessage = communicator.getLastErrorMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mErrorMessage != null) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.promocode_error_title)
                        .setMessage(mErrorMessage)
                        .setPositiveButton(R.string.agree, null)
                        .show();
                mOnFailure.run();
                return;
            }

            // The application context outlives the activity, so the receiver is always unregistered
            // when the refresh finishes.
            final Context context = mActivity.getApplicationContext();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (ServiceDranomexApi.GET_NEXT_EXPOSITIONS.equals(intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME))
                            && intent.getIntExtra(ServiceDranomexApi.PARAM_STATUS, -1) == ServiceDranomexApi.STATUS_FINISH) {
                        context.unregisterReceiver(this);
                        mOnActivated.run();
                    }
                }
            };
            ContextCompat.registerReceiver(context, receiver,
                    new IntentFilter(ServiceDranomexApi.BROADCAST_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
            context.startService(new Intent(context, ServiceDranomexApi.class)
                    .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.GET_NEXT_EXPOSITIONS));
        }
    }
}
