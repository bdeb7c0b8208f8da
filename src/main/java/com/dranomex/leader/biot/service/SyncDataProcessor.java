/*
 * Runs one pass of two-way synchronization between the local SQLite store and the backend, with
 * the path chosen by the Intent's COMMAND_NAME. RELOAD_DATA uploads pending edits, wipes local
 * files and tables, resets the sync timestamps and then pulls everything again. The
 * expositions-only commands refresh upcoming expositions, and UPLOAD_DATA only pushes. Other
 * commands push, then pull when fifteen minutes have passed, something was uploaded, or
 * SYNC_DATA_NO_TIMEOUT was given. Pulling stores the visitor's expositions, hands them to
 * synchronizeExpositions for related data and surveys, then refreshes manager meets. The static
 * send methods drain local outbox tables, mostly clearing or marking a row only after the backend
 * accepts it.
 */
package com.dranomex.leader.biot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.StartActivity;
import com.dranomex.leader.biot.communicator.BackendCommunicator;
import com.dranomex.leader.biot.communicator.CommunicatorFactory;
import com.dranomex.leader.biot.communicator.RawAddMeetExt;
import com.dranomex.leader.biot.communicator.RawCompGallery;
import com.dranomex.leader.biot.communicator.RawExpoGallery;
import com.dranomex.leader.biot.communicator.RawGetAttaches;
import com.dranomex.leader.biot.communicator.RawGetBroadcasts;
import com.dranomex.leader.biot.communicator.RawGetChatMsg;
import com.dranomex.leader.biot.communicator.RawGetCompanies;
import com.dranomex.leader.biot.communicator.RawGetCompanyContacts;
import com.dranomex.leader.biot.communicator.RawGetDirectory;
import com.dranomex.leader.biot.communicator.RawGetExhibitors;
import com.dranomex.leader.biot.communicator.RawGetExpoProgram;
import com.dranomex.leader.biot.communicator.RawGetExpositionsData;
import com.dranomex.leader.biot.communicator.RawGetFaq;
import com.dranomex.leader.biot.communicator.RawGetFavComp;
import com.dranomex.leader.biot.communicator.RawGetFavProgr;
import com.dranomex.leader.biot.communicator.RawGetItems;
import com.dranomex.leader.biot.communicator.RawGetManagerMeetExt;
import com.dranomex.leader.biot.communicator.RawGetManagerMeets;
import com.dranomex.leader.biot.communicator.RawGetNews;
import com.dranomex.leader.biot.communicator.RawGetNextExpositions;
import com.dranomex.leader.biot.communicator.RawGetRubricators;
import com.dranomex.leader.biot.communicator.RawGetSpeakers;
import com.dranomex.leader.biot.communicator.RawGetSurveyQuestions;
import com.dranomex.leader.biot.communicator.RawGetSurveys;
import com.dranomex.leader.biot.communicator.RawIndex2GetUserProfile;
import com.dranomex.leader.biot.communicator.RawMobAppImages;
import com.dranomex.leader.biot.communicator.RawVisitors;
import com.dranomex.leader.biot.providers.AddMessage;
import com.dranomex.leader.biot.providers.AddMessageProvider;
import com.dranomex.leader.biot.providers.AddVisit;
import com.dranomex.leader.biot.providers.AddVisitProvider;
import com.dranomex.leader.biot.providers.AttachProvider;
import com.dranomex.leader.biot.providers.BroadcastProvider;
import com.dranomex.leader.biot.providers.ChatMsgProvider;
import com.dranomex.leader.biot.providers.CodeUserProfile;
import com.dranomex.leader.biot.providers.CodeUserProfileProvider;
import com.dranomex.leader.biot.providers.CompGalleryProvider;
import com.dranomex.leader.biot.providers.Company;
import com.dranomex.leader.biot.providers.CompanyProvider;
import com.dranomex.leader.biot.providers.DirectoryProvider;
import com.dranomex.leader.biot.providers.ExhibitorProvider;
import com.dranomex.leader.biot.providers.ExpoGalleryProvider;
import com.dranomex.leader.biot.providers.ExpoProgramItem;
import com.dranomex.leader.biot.providers.ExpoProgramItemProvider;
import com.dranomex.leader.biot.providers.DranomexParams;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.FaqProvider;
import com.dranomex.leader.biot.providers.FavComp;
import com.dranomex.leader.biot.providers.FavCompProvider;
import com.dranomex.leader.biot.providers.FavProgr;
import com.dranomex.leader.biot.providers.FavProgramProvider;
import com.dranomex.leader.biot.providers.ItemProvider;
import com.dranomex.leader.biot.providers.LayoutRegion;
import com.dranomex.leader.biot.providers.ManagerMeet;
import com.dranomex.leader.biot.providers.ManagerMeetExt;
import com.dranomex.leader.biot.providers.ManagerMeetExtProvider;
import com.dranomex.leader.biot.providers.ManagerMeetProvider;
import com.dranomex.leader.biot.providers.MobAppImage;
import com.dranomex.leader.biot.providers.MobAppImageProvider;
import com.dranomex.leader.biot.providers.NewsProvider;
import com.dranomex.leader.biot.providers.Profile;
import com.dranomex.leader.biot.providers.ProfileProvider;
import com.dranomex.leader.biot.providers.RubricatorProvider;
import com.dranomex.leader.biot.providers.SetMeetStatus;
import com.dranomex.leader.biot.providers.SetMeetStatusProvider;
import com.dranomex.leader.biot.providers.SpeakerProvider;
import com.dranomex.leader.biot.providers.Survey;
import com.dranomex.leader.biot.providers.SurveyProvider;
import com.dranomex.leader.biot.providers.SurveyQuestion;
import com.dranomex.leader.biot.providers.SurveyQuestionProvider;
import com.dranomex.leader.biot.providers.VisitorProvider;
import com.dranomex.leader.biot.system.SystemUtils;
import com.dranomex.leader.biot.userProfile.UserProfile;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * The instance fields are filled at the start of each processCommand call. Every static helper
 * below instead receives its database, context and communicator as arguments and never reads these
 * fields, so it can be called without an instance.
 */
public class SyncDataProcessor implements CommandProcessor {
    private static final String LOG_TAG = "SyncDataProcessor";

    private BackendCommunicator mCommunicator;

    private UserProfile mUserProfile;

    private DatabaseManager mDatabaseManager;

    private Context mContext;

    /**
     * Shared id for posting and cancelling the sync notification. On Android O and later it also
     * forms the channel id, "notification_" followed by this number.
     */
    public static final int NOTIFICATION_ID = 48975435;

    @Override
    public void processCommand(Context context, Intent intent) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "Started" + intent);

        mContext = context;

        mUserProfile = UserProfile.getInstance();

        // The database handle is obtained for the current user's guid. Every provider built in
        // this method is created on that same handle.
        mDatabaseManager = DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());
        mCommunicator = CommunicatorFactory.createBackendCommunicator();
        // initialize runs before any request is made in this call. Every helper invoked below
        // receives this same communicator.
        mCommunicator.initialize(mContext);

        // prefs holds the two sync timestamps SERVER_DT and DATE_LAST_UPDATE. Each group of
        // setParam calls in this method is followed by saveParams.
        DranomexParams prefs = new DranomexParams(mDatabaseManager.getDb());
        String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

        // These providers serve the reload wipe and the updateManagerMeets call further down. All
        // of them read and write the same database handle in the desired language.
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), desiredLanguage);

        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(mDatabaseManager.getDb(), desiredLanguage);

        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());

        SurveyProvider surveyProvider = new SurveyProvider(mDatabaseManager.getDb(), desiredLanguage);

        CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(mDatabaseManager.getDb(), desiredLanguage);

        FaqProvider faqProvider = new FaqProvider(mDatabaseManager.getDb(), desiredLanguage);

        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(mDatabaseManager.getDb(), desiredLanguage);

        BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), desiredLanguage);

        RubricatorProvider rubricatorProvider = new RubricatorProvider(mDatabaseManager.getDb(), desiredLanguage);

        MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(mDatabaseManager.getDb(), desiredLanguage);

        // A reload does not return at the end of this block. It continues into the normal pull
        // below, and the zeroed timestamps force that pull to run with isLoadData set.
        if(intent != null && intent.getStringExtra("COMMAND_NAME").equals("RELOAD_DATA")) {

            // Clearing the stored server token makes uploadNewData see the local push token as
            // different from it, so the device token is sent to the backend again during this
            // reload.
            AuxManager.getInstance(mContext).saveServerToken(null);

            // Pending local changes are pushed before anything is wiped, so local edits reach the
            // backend before the rows and files they refer to are removed.
            uploadNewData(mDatabaseManager.getDb(), mContext, mCommunicator);

            // File removal reads paths from stored rows, so it must run before the deletes below.
            // Any failure here is swallowed so the rows are still deleted.
            try {
                //delete all glide caches
                Glide.get(context).clearDiskCache();

                //delete data before reloading
                Collection<Exposition> allExposition = expositionProvider.selectAllExpositionsHashMap().values();

                //delete all images and files in expositions
                for (Exposition exposition : allExposition) {
                    // Each exposition's three downloaded files, plus one file per layout region,
                    // live outside the database. The table deletes below would not remove them, so
                    // they are removed here.
                    exposition.deleteDrivingDirectionsImageLocalFile(mContext);
                    exposition.deleteLayoutImageLocalFile(mContext);
                    exposition.deleteTicketLocalFile(mContext);

                    //delete layout regions files
                    for (LayoutRegion region : exposition.getLayoutRegionsArrayList()) {
                        // Regions with a null link are skipped. Otherwise the link is turned into
                        // a local File through the exposition, and that file is deleted only if it
                        // exists.
                        String layoutPath = region.getLink();
                        if (layoutPath != null) {
                            File layout = exposition.getLocalFile(mContext, layoutPath);
                            if (layout.exists()) {
                                layout.delete();
                            }
                        }
                    }
                }

                // delete all files in mob app images
                ArrayList<MobAppImage> images = mobAppImageProvider.selectAll();
                for (MobAppImage image : images) {
                    image.deleteImageLocalFile(mContext);
                }

                //delete manager files
                ArrayList<ManagerMeetExt> managerMeetExts = managerMeetExtProvider.selectAll();

                // Only extras that carry a backend id greater than zero have their file deleted.
                // Each deletion has its own try, so one failing extra does not stop the others.
                for (ManagerMeetExt meetExt : managerMeetExts) {
                    try {
                        if (meetExt.getApiMeetExtId() > 0) {
                            meetExt.deleteFile();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Manager meet extras are cleared before their meets, and surveys are cleared together
            // with their questions, so no extra or question is left pointing at a removed parent.
            managerMeetExtProvider.deleteAllUploaded();
            managerMeetProvider.deleteAllUploaded();
            surveyProvider.deleteAllSurveysAndQuestions();
            codeUserProfileProvider.deleteAll();
            broadcastProvider.deleteAll();
            rubricatorProvider.deleteAll();
            exhibitorProvider.deleteAll();
            expositionProvider.deleteAll();
            faqProvider.deleteAll();


            // News and both galleries have no providers among those built above, so they are
            // created here only for this wipe.
            NewsProvider newsProvider = new NewsProvider(mDatabaseManager.getDb(), desiredLanguage);
            ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(mDatabaseManager.getDb(), desiredLanguage);
            CompGalleryProvider compGalleryProvider = new CompGalleryProvider(mDatabaseManager.getDb(), desiredLanguage);
            newsProvider.deleteAll();
            expoGalleryProvider.deleteAll();
            compGalleryProvider.deleteAll();

            // Zeroing both timestamps makes prevLastUpdate 0 below, so the fifteen-minute check
            // passes at once. It also means dateStart for manager meets is formatted from the
            // value 0.
            prefs.setParam("SERVER_DT", "0");
            prefs.setParam("DATE_LAST_UPDATE", "0");
            prefs.saveParams();

            // Listeners are told the local data was wiped. The reload pull itself still runs later
            // in this same call.
            ServiceDranomexApi.sendStartBroadcast(mContext, "", ServiceDranomexApi.STATUS_RELOAD);
        }

        // Refreshes only the upcoming expositions and their related data, with isLoadData false so
        // the stored start dates are kept. Nothing is uploaded, manager meets are untouched and no
        // timestamp is saved.
        if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("REFRESH_NEXT_EXPOSITIONS_ONLY")) {
            sendNotificationProgress(mContext, 100, 0, true);
            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, prefs, mCommunicator, mDatabaseManager.getDb());
            clearNotification(mContext);
            return;
        }

        // Times are in milliseconds. The threshold 900000 is 900000 / 1000 / 60 = 15 minutes, as
        // in the log below.
        long prevLastUpdate = Long.parseLong(prefs.getParam("DATE_LAST_UPDATE", "0"));
        long lastUpdate = SystemUtils.getDateTime();
        String updateFromServerParam = prefs.getParam("SERVER_DT", "0");
        long updateFromServerLong = Long.parseLong(updateFromServerParam);
        // dateStart is read from SERVER_DT before it is overwritten below, so manager meets are
        // requested since the previous completed sync.
        String dateStart = SystemUtils.dateLongToString(updateFromServerLong, mContext.getString(R.string.date_request_format));


        //Start performing getNextExpositions request and send notification
        if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("GET_NEXT_EXPOSITIONS")) {
            // Does the same work as REFRESH_NEXT_EXPOSITIONS_ONLY. It runs after the timestamps
            // are read but still returns before uploading anything or saving them.
            sendNotificationProgress(mContext, 100, 0, true);

            getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, prefs, mCommunicator, mDatabaseManager.getDb());

            clearNotification(mContext);
            return;
        }

        // Pushes pending local changes without pulling anything and without updating either
        // timestamp.
        if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("UPLOAD_DATA")) {
            sendNotificationProgress(mContext, 100, 0, true);

            uploadNewData(mDatabaseManager.getDb(), mContext, mCommunicator);

            clearNotification(mContext);
            return;
        }

        //upload all data from clients database to api
        boolean isUploaded = uploadNewData(mDatabaseManager.getDb(), mContext, mCommunicator);

        //refresh data from api to clients database
        try {
            // This block only logs the inputs of the decision below. A failure while logging is
            // printed and ignored, so it never blocks the sync.
            long diff = lastUpdate - prevLastUpdate;
            DranomexHelper.logVerbose(LOG_TAG, "DiffTime: " + Math.abs(diff) + ", threshold: " + 900000);
            DranomexHelper.logVerbose(LOG_TAG, "DiffTime check: " + (Math.abs(diff) > 900000L));
            DranomexHelper.logVerbose(LOG_TAG, "isUploaded check: " + isUploaded);
            DranomexHelper.logVerbose(LOG_TAG, "command check: " + ( intent != null && intent.getStringExtra("COMMAND_NAME").equals("SYNC_DATA_NO_TIMEOUT")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: prevLastUpdate 1,000,000 and lastUpdate 1,600,000 differ by 600,000 ms, which
        // is ten minutes and below the threshold. The pull is then skipped unless something was
        // uploaded or SYNC_DATA_NO_TIMEOUT was given. Math.abs also lets a clock set backwards by
        // more than fifteen minutes trigger a pull.
        if ((Math.abs(lastUpdate - prevLastUpdate) > 900000L) || isUploaded || ( intent != null && intent.getStringExtra("COMMAND_NAME").equals("SYNC_DATA_NO_TIMEOUT"))) {

            sendNotificationProgress(mContext, 100, 0, true);

            DranomexHelper.logVerbose(LOG_TAG, "Start");

            //next expositions and all data of them
            if (intent != null && intent.getStringExtra("COMMAND_NAME").equals("RELOAD_DATA")) {
                // Only a reload passes true, which resets the stored date start and chat date
                // start before the exposition data is requested.
                getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(true, mContext, desiredLanguage, prefs, mCommunicator, mDatabaseManager.getDb());
            } else {
                getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(false, mContext, desiredLanguage, prefs, mCommunicator, mDatabaseManager.getDb());
            }


            // If this call or the one above throws, the exception leaves processCommand before the
            // timestamps are saved. The next pass then reuses the same dateStart and the same
            // threshold base.
            updateManagerMeets(mCommunicator, mDatabaseManager.getDb(), dateStart, managerMeetProvider, managerMeetExtProvider, codeUserProfileProvider, expositionProvider);

            // Both timestamps take the device time read at the start of this call, not at its end,
            // so the next window begins when this pass began.
            prefs.setParam("SERVER_DT", String.valueOf(lastUpdate));
            prefs.setParam("DATE_LAST_UPDATE", String.valueOf(lastUpdate));
            prefs.saveParams();


            DranomexHelper.logVerbose(LOG_TAG, "Stop. Server time:" + String.valueOf(lastUpdate));

            clearNotification(mContext);
        } else {
            DranomexHelper.logVerbose(LOG_TAG, String.format(Locale.US, "To early. Wait %d min more (threshold %d)",
                    (lastUpdate - prevLastUpdate) / 1000 / 60, 15));
        }

    }

    /**
     * Pulls everything tied to the given expositions with one getExpositionsData request and
     * stores it. It then fetches surveys per manager company and prunes stored surveys that were
     * not returned. The three flags add DIRECTORY, FAQ and COMP_CONTACTS to the requested types
     * and enable their storing loops. An empty collection returns at once. A failure of the main
     * request propagates to the caller, while failures inside the storing loop are printed.
     */
    public static void synchronizeExpositions(
            String language,
            final SQLiteDatabase db,
            BackendCommunicator communicator,
            Collection<Exposition> expositionsArrayList,
            boolean faqState,
            boolean directoryState,
            boolean contactsState) throws Exception {

        if (expositionsArrayList.size() == 0) return;
        CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(db, language);
        RubricatorProvider rubricatorProvider = new RubricatorProvider(db, language);
        BroadcastProvider broadcastProvider = new BroadcastProvider(db, language);
        SurveyProvider surveyProvider = new SurveyProvider(db, language);
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(db, language);
        ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(db, language);
        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(db, language);
        CompanyProvider companyProvider = new CompanyProvider(db, language);
        DirectoryProvider directoryProvider = new DirectoryProvider(db, language);
        FaqProvider faqProvider = new FaqProvider(db, language);
        ItemProvider itemProvider = new ItemProvider(db, language);
        AttachProvider attachProvider = new AttachProvider(db, language);


        //List all used surveys ids
        Set<Integer> usedSurveys = new HashSet<>();

        //List all used companies ids
        Set<Integer> usedCompanies = new HashSet<>();


        //Companies of all expositions
        Set<Integer> allCompanies = new HashSet<>();
        //List all expositions ids
        Set<Long> expositionIds = new HashSet<>();

        //comma-separated exposition ids for the request
        StringBuilder expoids = new StringBuilder();

        // One pass over the expositions does four things: it builds the comma list for the request
        // (ids 4 and 9 give "4,9"), collects the owner companies, refreshes the visitor profile
        // and downloads the ticket.
        for (Iterator<Exposition> itExpo = expositionsArrayList.iterator(); itExpo.hasNext();) {
            Exposition exposition = itExpo.next();

            if (expoids.length() > 0) {
                expoids.append(",");
            }
            // Owner company ids of all expositions, narrowed to int. Those the response leaves out
            // are fetched below.
            allCompanies.add(Long.valueOf(exposition.getCompanyId()).intValue());
            expoids.append(exposition.getId());
            expositionIds.add(exposition.getId());


            //append the check digit to the 12-digit visitor code
            double sum = 0;
            String expoGuid = exposition.getVisitorCode();
            if (!TextUtils.isEmpty(expoGuid)) {
                try {
                    // Weights run over the first twelve characters: even 1-based positions count
                    // three times and odd positions once. Example: for 123456789012 the odd
                    // positions sum to 26 and the even ones to 22, and 22 times 3 is 66, giving a
                    // total of 92.
                    for (int i = 12; i >= 1; i--) {
                        double tmp = 0;
                        if (i % 2 == 0) {
                            tmp = Character.getNumericValue(expoGuid.charAt(i - 1)) * 3;
                        } else {
                            tmp = Character.getNumericValue(expoGuid.charAt(i - 1));
                        }
                        sum += tmp;
                    }

                    // Continuing the example, 92 % 10 = 2, so the digit is 10 - 2 = 8 and the code
                    // becomes 1234567890128. A sum ending in 0 keeps the digit 0 rather than 10.
                    double controlDigit = sum % 10;
                    if (controlDigit != 0) {
                        controlDigit = 10 - controlDigit;
                    }
                    expoGuid = expoGuid + String.valueOf((int) controlDigit);

                    // The code sent for the profile is the thirteen digits, a dash and the
                    // exposition id, for example 1234567890128-15. A visitor code shorter than
                    // twelve characters throws inside the try and is only printed, so no profile
                    // is requested for it.
                    expoGuid = expoGuid + "-" + String.valueOf(exposition.getId());
                    //update visitor card information and status
                    getUserProfile(codeUserProfileProvider, communicator, expoGuid, exposition.getId(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            // A ticket is kept only for expositions that have a visitor code. It is downloaded
            // once, and an existing local ticket file is never refreshed here.
            if (!TextUtils.isEmpty(exposition.getVisitorCode())) {
                //prepare ticket
                File ticketFile = exposition.getTicketLocalFile(communicator.getContext());
                if (!ticketFile.exists()) {

                    InputStream ticketInput = null;
                    try {
                        // The download stream is opened before the file is created, so a failed
                        // download leaves no empty ticket file behind.
                        ticketInput = communicator.downloadFile(exposition.getTicketUrl()).byteStream();

                        //Downloading ticket file
                        if (ticketFile != null && !ticketFile.exists()) {
                            // Parent directories are created first, because createNewFile throws
                            // an IOException when they are missing.
                            ticketFile.getParentFile().mkdirs();
                            ticketFile.createNewFile();
                            DranomexHelper.copyInputStreamToFile(ticketInput, ticketFile);
                            ticketInput.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (ticketInput != null) {
                            ticketInput.close();
                        }
                    }
                }
            }

        }

        //download company, exhibitors, programitems
        String types = "COMPANY,EXHIBITORS,PROGRAMS,ITEMS,ATTACHES,BROADCASTS,RUBRICATORS,CHATMSG,FAV_COMP,FAV_PROGR,MOBAPPIMAGES,NEWS,SPEAKERS,EXPO_GALLERY,COMP_GALLERY,VISITORS";
        // Optional sections are added to the type list only when requested. The matching storing
        // loops below read those sections only under the same flags.
        if (directoryState) {
            types += ",DIRECTORY";
        }
        if (faqState) {
            types += ",FAQ";
        }

        if (contactsState) {
            types += ",COMP_CONTACTS";
        }


        // The start date passed here is the server time saved at the end of the last storing pass
        // that completed. After a reload it is the value reset by the caller.
        final RawGetExpositionsData rawGetExpositionsData = communicator.getExpositionsData(expoids.toString(), types, AuxManager.getInstance(communicator.getContext()).getDateStart());
        // All sections are written in one non-exclusive transaction. Calling
        // yieldIfContendedSafely after each row lets other threads reach the database during this
        // long write.
        db.beginTransactionNonExclusive();

        try {
            if (directoryState) {
                for (RawGetDirectory.DirectoryItem directoryItem : rawGetExpositionsData.DIRECTORY.RECORDITEMS) {
                    // Directory entries whose trash flag is "1", in any case, are skipped rather
                    // than deleted, so an already stored row for them is left as it is.
                    if (directoryItem.trash.equalsIgnoreCase("1")) continue;
                    directoryProvider.insertOrReplace(directoryItem.toDirectory());
                    db.yieldIfContendedSafely();
                }
            }


            if (faqState) {
                // FAQ entries get their position in the response as their order, starting at 0, 1,
                // 2 and so on, so the server's sequence is kept.
                int order = 0;
                for (RawGetFaq.FaqRecordItem faqItem : rawGetExpositionsData.FAQ.RECORDITEMS) {
                    faqProvider.insertOrReplace(faqItem.toFaq(order));
                    db.yieldIfContendedSafely();
                    order++;
                }
            }


            //Upload exhibitors
            for (RawGetExhibitors.GetExhibitorsRecordItem exhibitor : rawGetExpositionsData.EXHIBITORS.RECORDITEMS) {
                exhibitorProvider.insertOrReplace(exhibitor.toExhibitor());
                db.yieldIfContendedSafely();
            }



            //Upload program items

            HashMap<Long, ExpoProgramItem> existingItems = expoProgramItemProvider.selectAll();
            Set<Long> updatedItems = new HashSet<Long>(existingItems.keySet());

            Set<Long> currentItems = new HashSet<>();
            for (RawGetExpoProgram.ExpoProgramItemRecordItem programItem : rawGetExpositionsData.PROGRAMS.RECORDITEMS) {
                ExpoProgramItem expoProgramItem;

                // A program item that is already stored is updated from the response rather than
                // rebuilt, so whatever updateExpoProgramItem does not set keeps its stored value.
                // New items are built from the record. Either way, the row is written with
                // insertOrReplace.
                if (existingItems.containsKey(programItem.id)) {
                    expoProgramItem = existingItems.get(programItem.id);
                    programItem.updateExpoProgramItem(expoProgramItem);
                } else {
                    expoProgramItem = programItem.toExpoProgramItem();
                }



                currentItems.add(expoProgramItem.getId());
                expoProgramItemProvider.insertOrReplace(expoProgramItem);
                db.yieldIfContendedSafely();
            }




            // Stored company ids are loaded once. Known companies are then read back and updated
            // from the response, and unknown ones are built fresh, the same pattern used for
            // program items.
            Set<Long> allCompanyids = companyProvider.selectAllIds();
            //Upload companies
            for (RawGetCompanies.GetCompaniesRecordItem companyItem : rawGetExpositionsData.COMPANY.RECORDITEMS) {
                Company companyObject;
                if (allCompanyids.contains(companyItem.id)) {
                    companyObject = companyProvider.select(companyItem.id);
                    companyItem.updateCompany(companyObject);
                } else {
                    companyObject =  companyItem.toCompany();
                    // New ids join the loaded set so that contacts below are accepted for
                    // companies first inserted in this pass.
                    allCompanyids.add(companyObject.getId());
                }


                companyProvider.insertOrReplace(companyObject);
                // The id is narrowed to int to match allCompanies, which holds the owner ids in
                // the same form, so removeAll below can compare the two sets.
                usedCompanies.add(Long.valueOf(companyObject.getId()).intValue());
                db.yieldIfContendedSafely();
            }

            //Upload items


            for (RawGetItems.ItemRecordItem itemRecordItem : rawGetExpositionsData.ITEMS.RECORDITEMS) {
                itemProvider.insertOrReplace(itemRecordItem.toItem());
                db.yieldIfContendedSafely();
            }


            //Upload attaches
            for (RawGetAttaches.AttachRecordItem attachRecordItem : rawGetExpositionsData.ATTACHES.RECORDITEMS) {
                attachProvider.insertOrReplace(attachRecordItem.toAttach());
                db.yieldIfContendedSafely();
            }


            //load the exposition companies that were not in the response
            allCompanies.removeAll(usedCompanies);

            // Example: owners {5, 7} with only company 5 in the response leave {7}, so one
            // getCompany request stores company 7. These requests run inside the open transaction,
            // and a failure among them ends the storing pass.
            for (Integer compId : allCompanies) {
                companyProvider.insertOrReplace(communicator.getCompany(compId.intValue()).toCompany());
            }


            if (contactsState) {
                //upload contacts
                Map<Long, JSONArray> contacts = new HashMap<>();
                // Contacts are grouped per company into one JSON array. Contacts whose company is
                // neither stored nor in this response are dropped. Example: two contacts of
                // company 5 and one of company 8 give two arrays, one holding two objects and one
                // holding one.
                for (RawGetCompanyContacts.CompanyPersonRecordItem contactItem : rawGetExpositionsData.COMP_CONTACTS.RECORDITEMS) {
                    if (!allCompanyids.contains(contactItem.company_id)) continue;
                    if (contacts.get(contactItem.company_id) == null) {
                        contacts.put(contactItem.company_id, new JSONArray());
                    }

                    contacts.get(contactItem.company_id).put(contactItem.toJSONObject());
                }

                // Each company's persons JSON is overwritten with the array built from this
                // response. A company that received no contacts keeps its previous value.
                for (Map.Entry<Long, JSONArray> contactsForCompanies : contacts.entrySet()) {
                    Company company = companyProvider.select(contactsForCompanies.getKey());
                    if (company == null) continue;
                    company.setPersonsJSON(contactsForCompanies.getValue().toString());
                    companyProvider.update(company);
                    db.yieldIfContendedSafely();
                }

            }


            for (RawGetBroadcasts.BroadcastRecordItem broadcastItem : rawGetExpositionsData.BROADCASTS.RECORDITEMS) {
                broadcastProvider.insertOrReplace(broadcastItem.toBroadcast());
                db.yieldIfContendedSafely();
            }

            for (RawGetRubricators.RubricatorRecordItem rubricItem : rawGetExpositionsData.RUBRICATORS.RECORDITEMS) {
                rubricatorProvider.insertOrReplace(rubricItem.toRubricator());
                db.yieldIfContendedSafely();
            }


            FavCompProvider favCompProvider = new FavCompProvider(db, language);
            for (RawGetFavComp.FavCompRecordItem favCompItem : rawGetExpositionsData.FAV_COMP.RECORDITEMS) {
                favCompProvider.insertOrReplace(favCompItem.toFavComp());
                db.yieldIfContendedSafely();
            }

            //get all program items with api ids

            HashMap<Long, Long> programItems = expoProgramItemProvider.selectExpoIdMap();
            FavProgramProvider favProgramProvider = new FavProgramProvider(db, language);


            for (RawGetFavProgr.FavProgrRecordItem favProgrItem : rawGetExpositionsData.FAV_PROGR.RECORDITEMS) {
                try {
                    // The program id is looked up in the map from selectExpoIdMap. An id missing
                    // from that map yields null, the unboxing throws NullPointerException, and
                    // only that favorite is skipped.
                    favProgramProvider.insertOrReplace(favProgrItem.toFavProgr(programItems.get(favProgrItem.program_id).longValue()));
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
                db.yieldIfContendedSafely();
            }


            ChatMsgProvider chatMsgProvider = new ChatMsgProvider(db, language);
            for (RawGetChatMsg.ChatMsgRecordItem chatMsgItem : rawGetExpositionsData.CHATMSG.RECORDITEMS) {
                chatMsgProvider.insert(chatMsgItem.toChatMsg());
                db.yieldIfContendedSafely();
            }


            NewsProvider newsProvider = new NewsProvider(db, language);
            for (RawGetNews.NewsItem newsItem : rawGetExpositionsData.NEWS.RECORDITEMS) {
                newsProvider.insertOrReplace(newsItem.toNews());
                db.yieldIfContendedSafely();
            }



            ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(db, language);
            for (RawExpoGallery.ExpoGalleryRecordItem expoGalleryItem : rawGetExpositionsData.EXPO_GALLERY.RECORDITEMS) {
                expoGalleryProvider.insertOrReplace(expoGalleryItem.toExpoGallery());
                db.yieldIfContendedSafely();
            }


            CompGalleryProvider compGalleryProvider = new CompGalleryProvider(db, language);
            for (RawCompGallery.CompGalleryRecordItem compGalleryItem : rawGetExpositionsData.COMP_GALLERY.RECORDITEMS) {
                compGalleryProvider.insertOrReplace(compGalleryItem.toCompGallery());
                db.yieldIfContendedSafely();
            }

            VisitorProvider visitorProvider = new VisitorProvider(db, language);
            // Visitors, like FAQ entries, take their position in the response as their order.
            int order = 0;
            for (RawVisitors.VisitorRecordItem visitorItem : rawGetExpositionsData.VISITORS.RECORDITEMS) {
                visitorProvider.insertOrReplace(visitorItem.toVisitor(order));
                db.yieldIfContendedSafely();
                order++;
            }

            MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(db, language);
            // Two files are fetched for each image, one for the "ru" tag and one for the "en" tag.
            // Each file is written only when it is missing, so a stored image is never refreshed.
            // If the first download fails, the second is skipped for that image, but the row
            // already stored stays.
            for (RawMobAppImages.MobAppImagesItem mobAppImagesItem : rawGetExpositionsData.MOBAPPIMAGES.RECORDITEMS) {

                MobAppImage mobAppImage = mobAppImagesItem.toMobAppImage(communicator.getContext());

                mobAppImageProvider.insertOrReplace(mobAppImage);

                //Downloading image
                InputStream imageInput = null;
                try {
                    imageInput = communicator.downloadFile(mobAppImage.getImage()).byteStream();
                    File imageFileRu = mobAppImage.getImageLocalFile(communicator.getContext(), "ru");
                    if (imageFileRu != null && !imageFileRu.exists()) {
                        imageFileRu.getParentFile().mkdirs();
                        imageFileRu.createNewFile();
                        DranomexHelper.copyInputStreamToFile(imageInput, imageFileRu);
                    }
                    imageInput.close();

                    imageInput = communicator.downloadFile(mobAppImage.getImageEn()).byteStream();
                    File imageFileEn = mobAppImage.getImageLocalFile(communicator.getContext(), "en");
                    if (imageFileEn != null && !imageFileEn.exists()) {
                        imageFileEn.getParentFile().mkdirs();
                        imageFileEn.createNewFile();
                        DranomexHelper.copyInputStreamToFile(imageInput, imageFileEn);
                        imageInput.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (imageInput != null) {
                        imageInput.close();
                    }
                }

                db.yieldIfContendedSafely();
            }
            SpeakerProvider speakerProvider = new SpeakerProvider(db, language);
            for (RawGetSpeakers.SpeakersRecordItem speakerItem : rawGetExpositionsData.SPEAKERS.RECORDITEMS) {
                speakerProvider.insertOrReplace(speakerItem.toSpeaker());
                db.yieldIfContendedSafely();
            }

            // The server time is saved only after every section above was stored. It becomes the
            // date start of the request above, so a failed pass asks again for the same window.
            AuxManager.getInstance(communicator.getContext()).saveDateStart(rawGetExpositionsData.SERVER_DT);
            // Listeners are told that unread messages may have changed, since CHATMSG rows were
            // just written in this pass.
            ServiceDranomexApi.sendStartBroadcast(communicator.getContext(), "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // setTransactionSuccessful sits in finally, so rows stored before an exception in the
            // try are committed rather than rolled back. The exception is not rethrown, so the
            // survey step still runs.
            db.setTransactionSuccessful();
            db.endTransaction();
        }


        //uploading surveys for all manager_comp_ids and expositions
        try {

            // Surveys are stored in their own transaction, marked successful only at the end of
            // the try. A failing request therefore rolls back every survey and question stored in
            // it, and skips the deletion of old surveys below.
            db.beginTransactionNonExclusive();
            for (Iterator<Exposition> expositions = expositionsArrayList.iterator(); expositions.hasNext();) {
                Exposition exposition = expositions.next();
                // Expositions whose manager company id is zero or less are skipped, and no survey
                // request is made for them.
                if (exposition.getManagerCompId() <= 0) {
                    continue;
                }
                //Upload survey data
                ArrayList<Survey> surveys = getSurveys(communicator, Long.valueOf(exposition.getId()).intValue(), exposition.getManagerCompId());

                for (Iterator<Survey> surveysIterator = surveys.iterator(); surveysIterator.hasNext();) {
                    Survey s = surveysIterator.next();
                    surveyProvider.insertOrReplace(s);
                    usedSurveys.add(s.getId());
                    db.yieldIfContendedSafely();

                    ArrayList<SurveyQuestion> questions = getSurveyQuestions(communicator, Long.valueOf(exposition.getId()).intValue(), exposition.getManagerCompId(), s.getId());

                    // questionsIds starts as the ids stored for this survey, and each received
                    // question is removed from it. Example: stored {1, 2, 3} and received {1, 3}
                    // leave {2}, which is deleted below.
                    HashSet<Integer> questionsIds = surveyQuestionProvider.getQuestionsIdsBySurveyId(s.getId());

                    for (Iterator<SurveyQuestion> sqi = questions.iterator(); sqi.hasNext(); ) {
                        SurveyQuestion q = sqi.next();
                        surveyQuestionProvider.insertOrReplace(q);
                        questionsIds.remove(q.getId());
                        db.yieldIfContendedSafely();
                    }
                    //delete items, which are left
                    for (Integer questionId : questionsIds) {
                        surveyQuestionProvider.deleteByQuestionId(s.getId(), questionId);
                    }
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }

        //delete old items
        db.beginTransactionNonExclusive();
        // Stored surveys not returned in this pass are deleted together with their questions. If
        // no exposition has a manager company id, usedSurveys stays empty and every stored survey
        // is deleted.
        for (Integer surveyId : surveyProvider.getSurveyIds()) {
            if (!usedSurveys.contains(surveyId)) {
                surveyProvider.delete(surveyId);
                surveyQuestionProvider.deleteBySurveyId(surveyId);
            }
            db.yieldIfContendedSafely();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Pushes every local outbox to the backend in a fixed order. Returns true when any sender
     * counted in isUploaded reports work. Meets go before meet statuses and meet extras, so those
     * two can find the backend id that a new meet has just received.
     */
    public static boolean uploadNewData(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        DranomexHelper.logVerbose(LOG_TAG, "CalleduploadNewData()");
        boolean isUploaded = false;

        boolean isAddCart     = sendAddCart(db, context, communicator);
        boolean isAddMeet     = sendAddMeet(db, context, communicator);
        isUploaded = isAddCart || isAddMeet;


        boolean isSendAddSurveyAnswers = sendAddSurveyAnswers(db, context, communicator);
        isUploaded = isSendAddSurveyAnswers || isUploaded;

        boolean isSetMeetStatus = sendSetMeetStatus(db, context, communicator);
        isUploaded = isSetMeetStatus || isUploaded;

        boolean isaddMeetExt = sendAddMeetExt(db, context, communicator);
        isUploaded = isaddMeetExt || isUploaded;

        boolean isDelMeetExt = sendDelMeetExt(db, context, communicator);
        isUploaded = isDelMeetExt || isUploaded;

        boolean isAddMessage = sendAddMessage(db, context, communicator);
        isUploaded = isAddMessage || isUploaded;

        boolean isAddVisit = sendAddVisit(db, context, communicator);
        isUploaded = isAddVisit || isUploaded;

        //favorites are sent, but do not count as uploaded data
        sendAddFavoriteCompanies(db, context, communicator);

        sendAddFavoritePrograms(db, context, communicator);


        AuxManager auxManager = AuxManager.getInstance(context);

        // The push token is sent only when a local token exists and differs, ignoring case, from
        // the last token the backend accepted. It is saved only after a successful send, so a
        // failed send is retried on the next call.
        String prevToken = auxManager.getServerToken();
        String currentToken = auxManager.getLocalPushToken();

        if (currentToken == null || currentToken.equalsIgnoreCase(prevToken)) return isUploaded;

        if (sendSetDeviceToken(currentToken, communicator)) {
            auxManager.saveServerToken(currentToken);
        }

        return isUploaded;
    }

    /**
     * Fetches the expositions the user attends as a visitor, keyed by id narrowed to int, and
     * marks each one as next. An ERROR result throws with the server message.
     * GET_EXPOSITIONS_LAST_UPDATE is saved before the count check, so an empty answer still counts
     * as a completed fetch.
     */
    public static HashMap<Integer, Exposition> getNextExpositionsForVisitorOnly(
            Context context,
            DranomexParams prefs,
            BackendCommunicator communicator) throws Exception {

        //get all exposition user as visitor
        RawGetNextExpositions rawExpos = communicator.getNextExpositions();

        HashMap<Integer, Exposition> receivedExpositions =  new HashMap<>();

        if (rawExpos.RES.equals("ERROR")) {
            throw new Exception(rawExpos.MESSAGE);
        }

        prefs.setParam("GET_EXPOSITIONS_LAST_UPDATE", String.valueOf(SystemUtils.getDateTime()));
        prefs.saveParams();


        if (rawExpos.RECORDCOUNT < 1) return receivedExpositions;



        for (int i = 0; i < rawExpos.RECORDITEMS.size(); i++) {
            Exposition exposition = rawExpos.RECORDITEMS.get(i).toExposition(context);
            exposition.setIsNext(1);

            receivedExpositions.put(Long.valueOf(exposition.getId()).intValue(), exposition);
        }

        return receivedExpositions;
    }



    /**
     * Pulls only chat messages, for every available exposition, starting from the stored chat
     * start date. The transaction commits only when every row was inserted. On failure it rolls
     * back and rethrows before the chat start date is saved, so the same window is requested again
     * next time.
     */
    public static void getChatMsg(String language, BackendCommunicator communicator, SQLiteDatabase db) throws Exception {
        ChatMsgProvider chatMsgProvider = new ChatMsgProvider(db, language);
        ExpositionProvider expositionProvider = new ExpositionProvider(db, language);

        HashSet<Integer> receivedExpositionsSet = expositionProvider.selectAvailableExpositionIds();
        // Example: available ids {3, 8} give the request list "3,8". With no available exposition
        // the list is empty.
        StringBuilder expoIds = new StringBuilder();
        for (Integer id : receivedExpositionsSet) {
            if (expoIds.length() > 0) {
                expoIds.append(",");
            }
            expoIds.append(id);
        }

        RawGetExpositionsData rawGetChatMsg = communicator.getExpositionsData(expoIds.toString(), "CHATMSG", AuxManager.getInstance(communicator.getContext()).getChatDateStart());

        db.beginTransactionNonExclusive();
        try {
            for (RawGetChatMsg.ChatMsgRecordItem chatMsgItem : rawGetChatMsg.CHATMSG.RECORDITEMS) {
                chatMsgProvider.insert(chatMsgItem.toChatMsg());
                db.yieldIfContendedSafely();
            }
            ServiceDranomexApi.sendStartBroadcast(communicator.getContext(), "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
        AuxManager.getInstance(communicator.getContext()).saveChatDateStart(rawGetChatMsg.SERVER_DT);
    }

    /**
     * Stores the expositions returned for the visitor, inserting new ones and updating known ones.
     * It then syncs their related data with all optional sections enabled. Finally it deletes
     * local expositions the server no longer returned, together with their exhibitors and program
     * items.
     */
    public static void getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(
            Boolean isLoadData,
            Context context,
            String language,
            DranomexParams prefs,
            BackendCommunicator communicator , SQLiteDatabase db) throws Exception {


        ExpositionProvider expositionProvider = new ExpositionProvider(db, language);
        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(db, language);
        ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(db, language);

        HashMap<Integer, Exposition> receivedExpositions = getNextExpositionsForVisitorOnly(context, prefs, communicator);



        HashMap<Integer, Exposition> existingExpositions = expositionProvider.selectAllExpositionsHashMap();

        HashSet<Exposition> expositionsToSynchronize = new HashSet<>();

        // A full load resets both stored start dates before any request, so the exposition data
        // and chat pulls that follow do not reuse the previous window.
        if (isLoadData) {
            AuxManager.getInstance(context).saveDateStart(null);
            AuxManager.getInstance(context).saveChatDateStart(null);
        }

        for (Map.Entry<Integer, Exposition> receivedExposition : receivedExpositions.entrySet()) {
            Exposition existingExposition = existingExpositions.get(receivedExposition.getKey());
            Exposition newExposition = receivedExposition.getValue();
            if (existingExposition == null) {
                expositionProvider.insertOrReplace(newExposition);
            } else {
                expositionProvider.update(newExposition);
            }

            expositionsToSynchronize.add(newExposition);
        }

        // All received expositions are passed, including ones that were already stored, so their
        // related data is refreshed on every pull.
        synchronizeExpositions(language, db, communicator, receivedExpositions.values(), true, true, true);

        // keySet is a view of the map, so removeAll drops those entries from existingExpositions
        // itself. Only the expositions the server no longer lists remain.
        existingExpositions.keySet().removeAll(receivedExpositions.keySet());


        //Then delete expositions, which are left in array
        for (Integer expoId : existingExpositions.keySet()) {
            expositionProvider.delete(expoId.intValue());
            exhibitorProvider.deleteByExpoId(expoId.intValue());
            expoProgramItemProvider.deleteByExpoId(expoId.intValue());
        }
    }
    public static void getCompany(
            BackendCommunicator communicator,
            CompanyProvider companyProvider,
            long companyId) {

        companyProvider.insertOrReplace(communicator.getCompany(companyId).toCompany());
    }

    /**
     * Fetches the exhibitors of one exposition and stores each one. An ERROR result throws before
     * anything is stored. A row that fails to store is skipped silently, and the raw response is
     * returned to the caller.
     */
    public static RawGetExhibitors getExhibitors(
            BackendCommunicator communicator,
            ExhibitorProvider exhibitorProvider,
            long apiExpoId) throws Exception {

        RawGetExhibitors rawGetExhibitors = communicator.getExhibitors(apiExpoId);
        if (rawGetExhibitors.RES.equals("ERROR")) {
            throw new Exception(rawGetExhibitors.MESSAGE);
        }

        for (int i = 0; i < rawGetExhibitors.RECORDITEMS.size(); i++) {
            try {
                exhibitorProvider.insertOrReplace(rawGetExhibitors.RECORDITEMS.get(i).toExhibitor());
            } catch (Exception e) {
                //skip items that cannot be saved
            }
        }
        return rawGetExhibitors;
    }
    /**
     * Works like getExhibitors but for program items, which are stored with replace. A RECORDCOUNT
     * below 1 returns without touching the table.
     */
    public static void getExpoProgramItems(
            BackendCommunicator communicator,
            ExpoProgramItemProvider expoProgramItemProvider,
            long apiExpoProgramItemId) throws Exception {

        RawGetExpoProgram rawGetExpoProgram = communicator.getExpoProgram(apiExpoProgramItemId);
        if (rawGetExpoProgram.RES.equals("ERROR")) {
            throw new Exception(rawGetExpoProgram.MESSAGE);
        }
        if (rawGetExpoProgram.RECORDCOUNT < 1) {
            return;
        }

        for (int i = 0; i < rawGetExpoProgram.RECORDITEMS.size(); i++) {
            expoProgramItemProvider.replace(rawGetExpoProgram.RECORDITEMS.get(i).toExpoProgramItem());
        }
    }
    /**
     * Converts the survey list of one exposition and manager company into Survey objects. An ERROR
     * result throws, and an empty answer gives an empty list, not null.
     */
    public static ArrayList<Survey> getSurveys(BackendCommunicator communicator, int expoId, int companyId) throws Exception {
        RawGetSurveys surveys = communicator.getSurveys(expoId, companyId);

        ArrayList<Survey> ret = new ArrayList<>();
        if (surveys.RES.equals("ERROR")) {
            throw new Exception(surveys.MESSAGE);
        }
        if (surveys.RECORDCOUNT < 1) {
            return ret;
        }
        for (int i = 0; i < surveys.RECORDITEMS.size(); i++) {
            ret.add(surveys.RECORDITEMS.get(i).toSurvey());

        }
        return ret;
    }


    /**
     * Fetches the profile behind a visitor code for one exposition and stores it. Null or empty
     * codes, and answers other than OK, store nothing and raise no error. When hideMessage is set
     * and the profile is not an exhibitor, the message is stored as null and calcValues is
     * skipped. Otherwise the raw JSON is kept and calcValues runs on it.
     */
    public static void getUserProfile(
            CodeUserProfileProvider codeUserProfileProvider,
            BackendCommunicator communicator,
            String code,
            long expoId,
            boolean hideMessage
    ) throws Exception {
        if (code == null) return;
        if (code.length() == 0) return;

        RawIndex2GetUserProfile rawUserProfile = communicator.getCodeUserProfile(expoId, code);
        if (rawUserProfile.RES.equals("OK")) {
            CodeUserProfile profile = new CodeUserProfile();
            profile.setVisitorStatusId(rawUserProfile.getVisitorCardId());

            // isExhibitor is asked only after the visitor card id has been set just above.
            if (hideMessage && !profile.isExhibitor()) {
                profile.setMessage(null);
            } else {
                profile.setMessage(rawUserProfile.getJSONString());
                profile.calcValues();
            }
            profile.setExpositionId(Long.valueOf(expoId).intValue());
            profile.setCode(code);
            codeUserProfileProvider.insertOrReplace(profile);
        }
    }


    /**
     * Every question built here carries the surveyId passed in, since each record is converted
     * with toSurveyQuestion(surveyId). An ERROR result throws, and an empty answer gives an empty
     * list.
     */
    public static ArrayList<SurveyQuestion> getSurveyQuestions(BackendCommunicator communicator, int expoId, int companyId, int surveyId) throws Exception {
        RawGetSurveyQuestions rawGetSurveyQuestions = communicator.getSurveyQuestions(expoId, companyId, surveyId);

        ArrayList<SurveyQuestion> ret = new ArrayList<>();
        if (rawGetSurveyQuestions.RES.equals("ERROR")) {
            throw new Exception(rawGetSurveyQuestions.MESSAGE);
        }
        if (rawGetSurveyQuestions.RECORDCOUNT < 1) {
            return ret;
        }
        for (int i = 0; i < rawGetSurveyQuestions.RECORDITEMS.size(); i++) {
            ret.add(rawGetSurveyQuestions.RECORDITEMS.get(i).toSurveyQuestion(surveyId));
        }
        return ret;
    }
    /**
     * Any exception counts as not sent, which makes uploadNewData keep the old saved token and try
     * again on the next call.
     */
    public static boolean sendSetDeviceToken(String token, BackendCommunicator communicator) {
        boolean isSent = false;
        try {
            isSent = communicator.setDeviceToken(-1L, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSent;
    }

    /**
     * Sends each queued meet status using the backend id of the meet found by its internal id. A
     * queued row is deleted only after the backend accepts it. If no local meet matches the
     * internal id, the row stays queued and nothing is sent for it.
     */
    public static boolean sendSetMeetStatus(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;
        SetMeetStatusProvider setMeetStatusProvider = new SetMeetStatusProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<SetMeetStatus> listSetMeetStatuses = setMeetStatusProvider.selectAll();
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);

        for (SetMeetStatus status : listSetMeetStatuses) {
            try {
                ManagerMeet meet = managerMeetProvider.selectByInternalId(status.getInternalMeetId());

                if (meet != null) {
                    // The check date is formatted as "yyyy-MM-dd HH:mm:ss", the same pattern used
                    // for survey answers.
                    boolean isAddSuccess = communicator.setMeetStatus(meet.getId(), status.getStatus(), status.getMessage(), SystemUtils.dateLongToString(status.getDateCheck(), "yyyy-MM-dd HH:mm:ss"));
                    if (isAddSuccess) {
                        isSent = true;
                        setMeetStatusProvider.delete(status.getId());
                        DranomexHelper.logVerbose("LOG", "Удаляем sendSetMeetStatus " + status.getId());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }

        return isSent;
    }

    /**
     * Sends each stored survey answer in its own request and deletes its row after success, so
     * failed rows stay for the next pass. An empty table skips the loop and returns false. One
     * exception only skips that row.
     */
    public static boolean sendAddSurveyAnswers(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Cursor allRows = db.query("survey_answers", null, null, null, null, null, null);

        if (allRows.moveToFirst()) {

            do {
                try {
                    int answerId = allRows.getInt(allRows.getColumnIndex("_id"));
                    long companyId = allRows.getLong(allRows.getColumnIndex("company_id"));
                    long expositionId = allRows.getLong(allRows.getColumnIndex("expo_id"));
                    long surveyId = allRows.getLong(allRows.getColumnIndex("survey_id"));
                    String cardKey = allRows.getString(allRows.getColumnIndex("card_key"));
                    long questionId = allRows.getLong(allRows.getColumnIndex("question_id"));
                    String answerValues = allRows.getString(allRows.getColumnIndex("answer_values"));
                    String answerValueOther = allRows.getString(allRows.getColumnIndex("answer_value_other"));
                    // The timestamp column holds seconds. Multiplying by 1000 gives the
                    // milliseconds Date expects, and the formatter uses Locale.US so the digits
                    // are always ASCII.
                    date.setTime(allRows.getLong(allRows.getColumnIndex("timestamp")) * 1000L);
                    String dateString = formatter.format(date);
                    String lang = allRows.getString(allRows.getColumnIndex("lang"));
                    boolean isAddSuccess = communicator.addSurveyAnswer(companyId, expositionId, surveyId, cardKey, questionId, answerValues, answerValueOther, dateString, lang);
                    if (isAddSuccess) {
                        db.delete("survey_answers", "_id = ?",
                                new String[] {
                                        String.valueOf(answerId)
                                });
                    }
                    isSent = isSent || isAddSuccess;
                } catch (Exception e) {
                    e.printStackTrace();
                    DranomexHelper.logError("UpdateDataProcessor", "", e);
                }
            }while (allRows.moveToNext());
        }
        allRows.close();
        return isSent;
    }
    /**
     * Sends each queued visit and deletes its row when the backend reports success.
     */
    public static boolean sendAddVisit(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;
        AddVisitProvider addVisitProvider = new AddVisitProvider(db);
        ArrayList<AddVisit> listAddVisits = addVisitProvider.selectAll();

        for (AddVisit addVisit : listAddVisits) {
            try {
                boolean isAddSuccess = communicator.apiAddVizit(addVisit.getCardKey(), addVisit.getDateCheck(), addVisit.getCompId(), addVisit.getExpositionId(), addVisit.getItems());

                if (isAddSuccess) {
                    addVisitProvider.deleteById(addVisit.getId());
                }
                // isSent becomes true after any call that returns, whether or not it reported
                // success. Only a thrown exception leaves it unchanged.
                isSent = true;

            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }
        return isSent;
    }
    /**
     * Sends deletions for meet extras marked as trashed locally. The request needs the parent
     * meet's backend id and exposition id, so those are looked up first.
     */
    public static boolean sendDelMeetExt(final SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;
        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<ManagerMeetExt> listLocalMeetDeletions = managerMeetExtProvider.selectAllTrashed();
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        for (ManagerMeetExt meetExt : listLocalMeetDeletions) {
            try {

                ManagerMeet originMeet = managerMeetProvider.selectByInternalId(meetExt.getInternalMeetId());

                // If the parent meet is missing or has no backend id, the trashed extra is removed
                // locally at once and no request is made.
                if (originMeet == null || originMeet.getId() <= 0) {
                    managerMeetExtProvider.deleteByInternalMeetExtId(meetExt.getInternalMeetExtId());
                    continue;
                }

                // The local row is removed only when the backend confirms the deletion. Otherwise
                // it stays trashed and is sent again on the next pass.
                if (communicator.delMeetExt(meetExt, originMeet.getExpositionId(), originMeet.getId())) {
                    managerMeetExtProvider.deleteByInternalMeetExtId(meetExt.getInternalMeetExtId());
                }

                isSent = true;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }

        return isSent;
    }

    /**
     * Sends the full list of favorite companies per exposition. isSent is true when at least one
     * request answers OK.
     */
    public static boolean sendAddFavoriteCompanies(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;

        FavCompProvider favCompProvider = new FavCompProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<FavComp> listFavComp = favCompProvider.selectAll();

        HashMap<Long, StringBuilder> companiesToSend = new HashMap<>();
        // Favorites are grouped by exposition into comma lists. Example: (expo 3, comp 10), (expo
        // 3, comp 12) and (expo 4, comp 9) give {3: "10,12", 4: "9"}.
        for (FavComp comp : listFavComp) {

            if (companiesToSend.get(comp.getExpositionId()) == null) {
                companiesToSend.put(comp.getExpositionId(), new StringBuilder());
            }

            StringBuilder favCompanyIds = companiesToSend.get(comp.getExpositionId());

            if (favCompanyIds.length() > 0) {
                favCompanyIds.append(",");
            }

            favCompanyIds.append(comp.getCompanyId());
        }

        try {

            // When no favorite exists at all, each exposition from
            // selectActivatedExpositionsAsManagerOrVisitor is sent an empty list instead. One try
            // wraps every request, so the first exception ends the remaining sends.
            if (listFavComp.isEmpty()) {
                ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
                final ArrayList<Exposition> listExpositions = expositionProvider.selectActivatedExpositionsAsManagerOrVisitor();

                for (Exposition exposition : listExpositions) {

                    if (communicator.updFavCompany(exposition.getId(), "", 2).RES.equals("OK")) {
                        isSent = true;
                    }

                }
            } else {

                for (Map.Entry<Long, StringBuilder> favCompany : companiesToSend.entrySet()) {

                    if (communicator.updFavCompany(favCompany.getKey(), favCompany.getValue().toString(), 2).RES.equals("OK")) {
                        isSent = true;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DranomexHelper.logError("UpdateDataProcessor", "", e);
        }

        return isSent;
    }

    /**
     * Uses the same grouping and empty-list rule as sendAddFavoriteCompanies, applied to program
     * ids. Example: (expo 3, prog 20) and (expo 3, prog 21) give {3: "20,21"}.
     */
    public static boolean sendAddFavoritePrograms(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;

        FavProgramProvider favProgramProvider = new FavProgramProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<FavProgr> listFavProgr = favProgramProvider.selectAll();

        HashMap<Long, StringBuilder> programsToSend = new HashMap<>();
        for (FavProgr prog : listFavProgr) {

            if (programsToSend.get(prog.getExpositionId()) == null) {
                programsToSend.put(prog.getExpositionId(), new StringBuilder());
            }

            StringBuilder favProgramIds = programsToSend.get(prog.getExpositionId());

            if (favProgramIds.length() > 0) {
                favProgramIds.append(",");
            }

            favProgramIds.append(prog.getProgramId());
        }

        try {

            if (listFavProgr.isEmpty()) {
                ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
                final ArrayList<Exposition> listExpositions = expositionProvider.selectActivatedExpositionsAsManagerOrVisitor();

                for (Exposition exposition : listExpositions) {

                    if (communicator.updFavProgram(exposition.getId(), "", 2).RES.equals("OK")) {
                        isSent = true;
                    }

                }
            } else {

                for (Map.Entry<Long, StringBuilder> favProgram : programsToSend.entrySet()) {

                    if (communicator.updFavProgram(favProgram.getKey(), favProgram.getValue().toString(), 2).RES.equals("OK")) {
                        isSent = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DranomexHelper.logError("UpdateDataProcessor", "", e);
        }

        return isSent;
    }

    /**
     * Sends each queued message and deletes its row only when the answer is OK. isSent is set
     * after any request that returns.
     */
    public static boolean sendAddMessage(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;
        AddMessageProvider addMessageProvider = new AddMessageProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<AddMessage> listMessage = addMessageProvider.selectAll();

        for (final AddMessage message : listMessage) {
            try {
                if (communicator.addMessage(message.getMessage()).RES.equals("OK")) {
                    addMessageProvider.deleteById(message.getId());
                }

                isSent = true;

            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }

        return isSent;
    }

    /**
     * Sends each stored profile, and removes the profile from the local table when addCart returns
     * true.
     */
    public static boolean sendAddCart(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;
        ProfileProvider profileProvider = new ProfileProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<Profile> listProfile = profileProvider.selectAllProfiles();
        for (final Profile profile : listProfile) {
            try {

                if (communicator.addCart(profile)) {
                    profileProvider.delete(profile.getId());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSent;
    }

    /**
     * Uploads meets created on the device. A returned id of 0 or more counts as success.
     */
    public static boolean sendAddMeet(SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;
        final ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        ArrayList<ManagerMeet> listLocalMeets = managerMeetProvider.selectCreatedLocal();
        for (ManagerMeet meet : listLocalMeets) {
            try {

                long addMeetId = communicator.addMeet(meet.getMeetNum(), meet.getCartGuid(), meet.getExpositionId(), meet.getCompanyId());
                if (addMeetId >= 0) {
                    isSent = true;
                    // The meet takes the backend id and is saved with setCreatedLocal(false)
                    // through replace, so it is no longer flagged as local. Later steps then send
                    // statuses and extras against this id.
                    meet.setId(addMeetId);
                    meet.setCreatedLocal(false);
                    managerMeetProvider.replace(meet);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSent;
    }

    /**
     * Uploads meet extras that have not been transferred yet. Each one needs its parent meet's
     * backend id.
     */
    public static boolean sendAddMeetExt(final SQLiteDatabase db, Context context, BackendCommunicator communicator) {
        boolean isSent = false;
        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db, AuxManager.getInstance(context).getDesiredLanguage());
        ArrayList<ManagerMeetExt> listNotTransferredManagerExt = managerMeetExtProvider.selectAllNotTransferred();
        final ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        for (ManagerMeetExt managerMeetExt : listNotTransferredManagerExt) {
            try {
                ManagerMeet parentMeet = managerMeetProvider.selectByInternalId(managerMeetExt.getInternalMeetId());
                long apiMeetId = parentMeet.getId();
                // A parent without a backend id is skipped and retried on a later pass, after
                // sendAddMeet has given it one. A missing parent throws inside the try and is only
                // logged.
                if (apiMeetId <= 0) {
                    DranomexHelper.logVerbose("sendAddMeetExt", "apiMeetId is null");
                    continue;
                }

                final RawAddMeetExt addMeetExt = communicator.addMeetExt(apiMeetId, managerMeetExt.getType(), managerMeetExt.getMsg(), managerMeetExt.getFilePath(), managerMeetExt.getDateCheck());

                // A returned id above zero counts as success, and the local row records that
                // backend id.
                if (addMeetExt.meet_ext_id > 0) {
                    isSent = true;
                    managerMeetExtProvider.updateApiMeetExtId(managerMeetExt.getInternalMeetExtId(), addMeetExt.meet_ext_id);
                    String localFilePath = managerMeetExt.getFilePath();

                    // When the server returns a non-empty file path, that path replaces the local
                    // one on the stored row, which is found by the id just assigned. The local
                    // copy is then deleted using the path read before the replacement.
                    if (addMeetExt.file.length() > 0) {
                        managerMeetExt.setFilePath(addMeetExt.file);
                        managerMeetExt.setApiMeetExtId(addMeetExt.meet_ext_id);
                        managerMeetExtProvider.updateByApiMeetExtId(managerMeetExt);
                    }

                    File file = new File(localFilePath);
                    if (file.exists()) {
                        boolean delete = file.delete();
                        DranomexHelper.logVerbose("sendAddMeetExt", "Удаляем файл: " + file.getAbsolutePath() + ", результат = "
                                + delete);
                    }
                }
            } catch (Exception e) {
                DranomexHelper.logError("LOG_TAG", "Unable to add_meet_ext", e);
            }
        }
        return isSent;
    }

    /**
     * Pulls manager meets changed since dateStart and applies them. Meets flagged as trash are
     * deleted locally together with their extras. Other meets are inserted or updated, and their
     * extras are then fetched one meet at a time. An ERROR answer for either list throws and ends
     * the pass.
     */
    public static void updateManagerMeets(
            final BackendCommunicator communicator,
            final SQLiteDatabase db,
            final String dateStart,
            final ManagerMeetProvider managerMeetProvider,
            final ManagerMeetExtProvider managerMeetExtProvider,
            final CodeUserProfileProvider codeUserProfileProvider,
            final ExpositionProvider expositionProvider) throws Exception {


        final RawGetManagerMeets managerResponse = communicator.getManagerMeets(dateStart);

        if (managerResponse.RES.equals("ERROR")) {
            throw new Exception(managerResponse.MESSAGE);
        }

        // Maps an exposition id to whether the user is a visitor there. This value decides whether
        // profile messages are hidden in updateManagerMeetExt.
        final HashMap<Long, Boolean> visitorStatuses = expositionProvider.selectAllExpositionsVisitorStatus();

        for (int i = 0; i < managerResponse.RECORDITEMS.size(); i++) {
            long id = managerResponse.RECORDITEMS.get(i).id;
            long trash = managerResponse.RECORDITEMS.get(i).trash;
            DranomexHelper.logVerbose(LOG_TAG, String.format(Locale.US, "%d updateManagerMeets %d", managerResponse.RECORDITEMS.size() - i, id));

            // Meets are matched by backend id, not by internal id, because the backend id is what
            // the response carries.
            ManagerMeet meet = managerMeetProvider.selectByApiMeetId(id);

            // A trashed meet that is not stored locally needs no action and is skipped.
            if (trash == 1) {
                if (meet != null) {
                    managerMeetExtProvider.deleteByInternalMeetId(meet.getInternalId());
                    managerMeetProvider.deleteByMeetId(id);
                }
                continue;
            }

            boolean isInsert = false;
            if (meet == null) {
                meet = new ManagerMeet(id);
                isInsert = true;
            }

            meet.setCartGuid(managerResponse.RECORDITEMS.get(i).cart_guid);
            meet.setExpositionId(managerResponse.RECORDITEMS.get(i).exposition_id);
            meet.setDate(SystemUtils.StringToDateLong(managerResponse.RECORDITEMS.get(i).date));
            meet.setStatus(managerResponse.RECORDITEMS.get(i).status);
            meet.setOtherManager(managerResponse.RECORDITEMS.get(i).other_manager);
            meet.setIsArchived(false);
            meet.setCompanyId(managerResponse.RECORDITEMS.get(i).company_id);
            meet.setMeetNum(managerResponse.RECORDITEMS.get(i).meet_num);
            meet.setOtherManager(managerResponse.RECORDITEMS.get(i).other_manager);


            // A new meet takes the internal id returned by insert. updateManagerMeetExt attaches
            // extras to that internal id.
            if (isInsert) {
                long internalId = managerMeetProvider.insert(meet);
                meet.setInternalId(internalId);
            } else {
                managerMeetProvider.updateByInternalMeetId(meet);
            }

            // An exposition missing from the visitor-status map counts as not a visitor.
            boolean isVisitor = false;
            final Long expositionId = meet.getExpositionId();
            if (visitorStatuses.containsKey(expositionId)) {
                isVisitor = visitorStatuses.get(expositionId);
            }

            updateManagerMeetExt(communicator, meet, managerMeetExtProvider, codeUserProfileProvider, isVisitor);
        }
    }

    /**
     * Refreshes one meet's extras from the backend and, before that, the profile behind its cart
     * guid. An ERROR answer throws before anything is stored.
     */
    private static void updateManagerMeetExt(
            final BackendCommunicator communicator,
            final ManagerMeet meet,
            final ManagerMeetExtProvider managerMeetExtProvider,
            final CodeUserProfileProvider codeUserProfileProvider,
            final boolean isVisitor) throws Exception {

        final RawGetManagerMeetExt managerMeetExtResponse = communicator.getManagerMeetExt(meet.getId());

        if (managerMeetExtResponse.RES.equals("ERROR")) {
            throw new Exception(managerMeetExtResponse.MESSAGE);
        }

        // The cart guid is looked up as a visitor code. When the user is a visitor of that
        // exposition, hideMessage is set, so messages of non-exhibitor profiles are not stored.
        getUserProfile(codeUserProfileProvider, communicator, meet.getCartGuid(), meet.getExpositionId(), isVisitor);

        // A null list or a count of zero or less stops here, after the profile has already been
        // refreshed.
        if (managerMeetExtResponse.RECORDITEMS == null || managerMeetExtResponse.RECORDCOUNT <= 0) {
            return;
        }
        for (int i = 0; i < managerMeetExtResponse.RECORDITEMS.size(); i++) {
            long id = managerMeetExtResponse.RECORDITEMS.get(i).id;
            long trash = managerMeetExtResponse.RECORDITEMS.get(i).trash;
            ManagerMeetExt meetExt = managerMeetExtProvider.selectByApiMeetExtId(id);

            // Trashed extras are deleted by their internal id when they are stored, and skipped
            // otherwise.
            if (trash == 1) {
                if (meetExt != null) {
                    managerMeetExtProvider.deleteByInternalMeetExtId(meetExt.getInternalMeetExtId());
                }
                continue;
            }

            boolean isInsert = false;
            if (meetExt == null) {
                meetExt = new ManagerMeetExt(id);
                isInsert = true;
            }

            // Every extra is tied to the local internal id of its meet, which for a newly inserted
            // meet is the id returned by insert in updateManagerMeets.
            meetExt.setInternalMeetId(meet.getInternalId());

            meetExt.setType(managerMeetExtResponse.RECORDITEMS.get(i).type);
            meetExt.setDateCreated(SystemUtils.StringToDateLong(managerMeetExtResponse.RECORDITEMS.get(i).created));
            meetExt.setDateCheck(SystemUtils.StringToDateLong(managerMeetExtResponse.RECORDITEMS.get(i).datecheck));
            meetExt.setMsg(managerMeetExtResponse.RECORDITEMS.get(i).msg);
            meetExt.setFilePath(managerMeetExtResponse.RECORDITEMS.get(i).filepath);
            meetExt.setTrash(managerMeetExtResponse.RECORDITEMS.get(i).trash);
            meetExt.setAuthorId(managerMeetExtResponse.RECORDITEMS.get(i).author_id);


            if (isInsert) {
                managerMeetExtProvider.insert(meetExt);
            } else {
                managerMeetExtProvider.updateByApiMeetExtId(meetExt);
            }


        }
    }


    /**
     * Shows notification about synchronization process. (Open StartActivity on click)
     */
    public static void sendNotificationProgress(Context context, int max, int progress, boolean indeterminate) {
        Log.d("LOG_TAG", max + " " + progress + " " + indeterminate);
        try {
            int notifyID = NOTIFICATION_ID;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notificationBuilder;

            // From Android O a channel is required. It is created on every call with low
            // importance and without lights or vibration, and creating it again with the same id
            // does not add a second channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String CHANNEL_ID = "notification_" + NOTIFICATION_ID;// The id of the channel.
                CharSequence name = context.getResources().getString(R.string.app_name);// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
                notificationBuilder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                notificationBuilder = new Notification.Builder(context);
            }

            Intent intent = new Intent(context, StartActivity.class);
            PendingIntent contentIntent;

            // FLAG_IMMUTABLE is added from Android M, where that flag exists. Newer Android
            // versions require a mutability flag on every PendingIntent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Auto-cancel removes the notification when it is tapped, and the tap opens
            // StartActivity through the content intent.
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentTitle(context.getString(R.string.notify_title));

            notificationBuilder.setSmallIcon(R.drawable.ic_stat_logo_symbol);

            notificationBuilder.setContentIntent(contentIntent);
            context.getString(R.string.notify_load_in_progress);

            notificationBuilder.setProgress(max, max, true);


            // Notification.Builder.build() exists only from Jelly Bean, so older versions fall
            // back to getNotification.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notificationManager.notify(notifyID, notificationBuilder.getNotification());
            } else {
                notificationManager.notify(notifyID, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the notification posted under NOTIFICATION_ID. Each sync path calls this after it
     * finishes without throwing.
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
