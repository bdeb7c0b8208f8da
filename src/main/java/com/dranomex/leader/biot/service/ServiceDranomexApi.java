/*
 * Runs sync commands sent as started-service intents, one at a time, on a single background
 * thread. onStartCommand maps the COMMAND_NAME extra to a CommandProcessor; six command names map
 * to SyncDataProcessor and any other gets none. A Task marks the command as in progress in default
 * SharedPreferences, checks the network and runs the processor. It reports START then FINISH, or
 * ERROR then FINISH, on BROADCAST_ACTION, then clears the marker and calls stopSelfResult with its
 * start id. Since work runs in arrival order and each item stops with its own start id, the
 * service stops once the last-received start has been handled.
 */
package com.dranomex.leader.biot.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.system.SystemUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceDranomexApi extends Service {

    public static final String GET_NEXT_EXPOSITIONS = "GET_NEXT_EXPOSITIONS";
    public static final String REFRESH_NEXT_EXPOSITIONS_ONLY = "REFRESH_NEXT_EXPOSITIONS_ONLY";
    public static final String SYNC_DATA = "SYNC_DATA";
    public static final String SYNC_DATA_NO_TIMEOUT = "SYNC_DATA_NO_TIMEOUT";
    public static final String UNREAD_MESSAGES_WAS_UPDATED = "UNREAD_MESSAGES_WAS_UPDATED";
    /**
     * The value sent is "UPLOAD_DATA", so senders must use this constant rather than its name.
     */
    public static final String ONLY_UPLOAD_NEW_DATA = "UPLOAD_DATA";
    public static final String LOGOUT = "LOGOUT";
    public static final String GET_DATA = "GET_DATA";
    public static final String RELOAD_DATA = "RELOAD_DATA";
    public final static String BROADCAST_ACTION = "com.dranomex.leader.biot.service.service-expodatapi-backbroadcast";
    public final static int STATUS_START = 100;
    public final static int STATUS_FINISH = 200;
    public final static int STATUS_ERROR = 300;
    public final static int STATUS_RELOAD = 400;
    public final static String PARAM_STATUS = "STATUS";
    public final static String COMMAND_NAME = "COMMAND_NAME";
    public final static String ERROR_TEXT = "ERROR_TEXT";
    /**
     * This preferences key is true while a Task runs; COMMAND_NAME holds that Task's command under
     * the same preferences.
     */
    public static final String IN_PROGRESS = "ServiceDranomexApi.inProgress";

    /**
     * Written by getProcessorForIntent on the thread that calls onStartCommand.
     */
    private String mLastCommand;

    final String LOG_TAG = "ServiceDranomexApi";
    private ExecutorService mExecutor;

    public ServiceDranomexApi() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");
        // A single thread runs commands strictly in the order they arrive. Creating it in onCreate
        // makes it exist before the first onStartCommand.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        // shutdown lets already queued work finish but accepts no new work.
        mExecutor.shutdown();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        handleStartCommand(startId, intent);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver anything.
        return Service.START_NOT_STICKY;
    }

    class Task implements Runnable {

        int mStartId;
        CommandProcessor mProcessor;
        Intent mIntent;
        String mCommand;

        // Конструктор в котором заносим данные в переменные класса.
        public Task(int startId, CommandProcessor processor, Intent intent) {
            mStartId = startId;
            mProcessor = processor;
            mIntent = intent;
            mCommand = intent.getStringExtra(COMMAND_NAME);
        }

        // Выполняется в потоке mExecutor.
        public void run() {
            // commit writes synchronously, so the in-progress marker is saved before any network
            // work starts.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(COMMAND_NAME, mCommand);
            ed.putBoolean(IN_PROGRESS, true);
            ed.commit();

            try {
                // Going offline takes the error path, which sends ERROR with this string as text
                // and then FINISH. The processor does not run.
                if (!SystemUtils.isNetworkAvailable(ServiceDranomexApi.this)) {
                    throw new Exception(getResources().getString(R.string.error_no_inet_connection));
                }
                sendStartBroadcast(ServiceDranomexApi.this, mCommand, STATUS_START);
                mProcessor.processCommand(getBaseContext(), mIntent);
                sendStartBroadcast(ServiceDranomexApi.this, mCommand, STATUS_FINISH);
            } catch (Exception e) {
                e.printStackTrace();
                // e.getMessage() can be null. In that case the ERROR broadcast carries no
                // ERROR_TEXT extra.
                sendStartBroadcast(ServiceDranomexApi.this, mCommand, STATUS_ERROR, e.getMessage());
                sendStartBroadcast(ServiceDranomexApi.this, mCommand, STATUS_FINISH);
                SyncDataProcessor.clearNotification(ServiceDranomexApi.this);
            }
            // The marker is cleared after both the success path and the Exception path.
            ed.remove(COMMAND_NAME);
            ed.putBoolean(IN_PROGRESS, false);
            ed.commit();
            stop();
        }

        // Останавливает сервис, если mStartId — последний полученный в onStartCommand идентификатор.
        void stop() {
            // stopSelfResult stops the service only if mStartId is the most recent start id.
            // Otherwise it returns false and the service keeps running for the later start.
            boolean stopped = stopSelfResult(mStartId);
            Log.d(LOG_TAG, "Task#" + mStartId + " end, stopSelfResult(" + mStartId
                    + ") = " + stopped);
        }
    }

    /**
     * Intents with no extras or no recognised command start no Task; their start id is stopped
     * behind the queued Tasks, so the service still stops once those are done.
     */
    private void handleStartCommand(int startId, Intent intent) {
        if (null != intent) {
            CommandProcessor processor = getProcessorForIntent(intent);
            if (null != processor) {
                asyncExecuteCommandProcessor(startId, processor, intent);
                return;
            }
        }
        mExecutor.execute(() -> stopSelfResult(startId));
    }

    private CommandProcessor getProcessorForIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (null == extras) {
            return null;
        }
        // Intents carrying extras but no COMMAND_NAME return null here and start no Task.
        mLastCommand = extras.getString(COMMAND_NAME);

        if (mLastCommand == null) {
            return null;
        }

        CommandProcessor result = null;
        // RELOAD_DATA is matched ignoring case; the other five names must match exactly.
        if (mLastCommand.equalsIgnoreCase(RELOAD_DATA)
                || mLastCommand.equals(SYNC_DATA)
                || mLastCommand.equals(GET_NEXT_EXPOSITIONS)
                || mLastCommand.equals(ONLY_UPLOAD_NEW_DATA)
                || mLastCommand.equals(REFRESH_NEXT_EXPOSITIONS_ONLY)
                || mLastCommand.equals(SYNC_DATA_NO_TIMEOUT)) {
            result = new SyncDataProcessor();
        }

        return result;
    }

    private void asyncExecuteCommandProcessor(int startId, CommandProcessor processor, Intent intent) {
        ServiceDranomexApi.Task task = new ServiceDranomexApi.Task(startId, processor, intent);
        mExecutor.execute(task);
    }

    public static void sendStartBroadcast(Context context, String commandName, int status) {
        sendStartBroadcast(context, commandName, status, null);
    }

    /**
     * Sends an implicit broadcast with only the action set, so it reaches any receiver registered
     * for BROADCAST_ACTION. ERROR_TEXT is added only when messageStatus is non-null.
     */
    public static void sendStartBroadcast(Context context, String commandName, int status, String messageStatus) {
        Intent intent = new Intent(ServiceDranomexApi.BROADCAST_ACTION);
        intent.putExtra(COMMAND_NAME, commandName);
        intent.putExtra(PARAM_STATUS, status);
        if (messageStatus != null) {
            intent.putExtra(ERROR_TEXT, messageStatus);
        }
        context.sendBroadcast(intent);
    }
}
