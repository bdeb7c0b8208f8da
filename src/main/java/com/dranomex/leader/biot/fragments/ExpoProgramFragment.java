/*
 * Shows the program of one exposition as a list filtered by day tabs and hall tabs, and turns a
 * favorite toggle into a stored favorite, an upload request, a reminder alarm and, when allowed, a
 * device calendar event. onAttach needs the host to implement the main fragment interface and gets
 * the database manager. onActivityCreated loads the exposition from the arguments and calls
 * bindViews, and onSyncCompleted calls bindViews again. bindViews fills mAllHallArray and builds
 * the day tabs. Selecting a day sets mSelectedDay and rebuilds the hall tabs through
 * bindHallLayoutTabLayout. Every tab and search change is pushed into the adapter as a filter.
 */
package com.dranomex.leader.biot.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.broadcastReceivers.DailyReceiver;
import com.dranomex.leader.biot.contracts.AppContract;
import com.dranomex.leader.biot.menu.InterfaceLanguage;
import com.dranomex.leader.biot.menu.InterfaceSettings;
import com.dranomex.leader.biot.menu.InterfaceString;
import com.dranomex.leader.biot.menu.MainMenuItemType;
import com.dranomex.leader.biot.providers.Broadcast;
import com.dranomex.leader.biot.providers.BroadcastProvider;
import com.dranomex.leader.biot.providers.ExpoProgramItem;
import com.dranomex.leader.biot.providers.ExpoProgramItemProvider;
import com.dranomex.leader.biot.providers.Exposition;
import com.dranomex.leader.biot.providers.ExpositionProvider;
import com.dranomex.leader.biot.providers.FavProgr;
import com.dranomex.leader.biot.providers.FavProgramProvider;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.dranomex.leader.biot.utils.AuxManager;
import com.dranomex.leader.biot.utils.DatabaseManager;
import com.dranomex.leader.biot.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class ExpoProgramFragment extends Fragment
{
    /**
     * newInstance stores the exposition id under this key and onActivityCreated reads it back;
     * setupAlarms also uses it as an extra on the DailyReceiver intent.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    /**
     * This and the three NOTIFICATION_ keys name extras that setupAlarms puts on the DailyReceiver
     * intent.
     */
    public static final String EXPOSITION_PROGRAM_ID = "expoProgramId";
    private static final String LOG_TAG = "ExpoProgramFragment";
    public static final String NOTIFICATION_DESCRIPTION = "notificationDesc";
    public static final String NOTIFICATION_TITLE = "notificationTitle";
    public static final String NOTIFICATION_WHEN = "notificationWhen";
    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private Context mContext;
    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so a re-created
     * view reuses the same hierarchy.
     */
    private View mView;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    private RecyclerView mRecyclerView;
    /**
     * Created by bindViews; the tab listeners and onActionSearch push filters into it, and
     * callbacks index into its filtered list.
     */
    private ExpoProgramItemAdapter mExpoProgramItemAdapter;
    private TabLayout mDateTabLayout;
    private TabLayout mHallTabLayout;
    private ConstraintLayout mEmptyView;
    /**
     * Formatted "dd MMMM" text of the selected day tab, compared with Hall.dateString to pick the
     * hall tabs for that day.
     */
    private String mSelectedDay;
    /**
     * Distinct (hall title, day text) pairs from the last bindViews run, read by
     * bindHallLayoutTabLayout.
     */
    ArrayList<Hall> mAllHallArray = new ArrayList<>();

    /**
     * Puts the exposition id into the arguments, where onActivityCreated looks for it.
     */
    public static ExpoProgramFragment newInstance (long expositionId)
    {
        Bundle bundle = new Bundle ();
        bundle.putLong (EXPOSITION_ID_BUNDLE_KEY, expositionId);

        ExpoProgramFragment expoProgramFragment = new ExpoProgramFragment ();
        expoProgramFragment.setArguments (bundle);
        return expoProgramFragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When a view is already kept, the earlier one is returned again; the findViewById calls
        // still run each time, so the fields point at that view.
        if (mView == null)
        {
            mView = inflater.inflate (R.layout.fragment_business_program, container, false);
        }

        mRecyclerView = mView.findViewById (R.id.recyclerView);
        mDateTabLayout = mView.findViewById (R.id.dateTabLayout);
        mHallTabLayout = mView.findViewById (R.id.hallTabLayout);
        mEmptyView = mView.findViewById (R.id.empty);

        return mView;
    }

    @Override
    public void onResume ()
    {
        super.onResume ();
        // Assumes the host activity is MainActivity; the custom action bar view is hidden while
        // the program list shows.
        ActionBar mainActionBar = ((MainActivity) getActivity ()).getSupportActionBar ();
        if (mainActionBar != null && mainActionBar.getCustomView () != null)
        {
            mainActionBar.getCustomView ().setVisibility (View.GONE);
        }

        // When the host supplies interface settings, the title is the PROGRAMS string in the
        // context's language; otherwise it falls back to the string resource.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings ();
        if (interfaceSettings != null)
        {
            InterfaceString interfaceString = interfaceSettings.getInterfaceStrings ().get (MainMenuItemType.PROGRAMS);
            mainActionBar.setTitle (interfaceString.get (InterfaceLanguage.initFromContext (mContext), mContext));
        }
        else
        {
            mainActionBar.setTitle (getResources ().getString (R.string.main_menu_item_business_program));
        }

        mainActionBar.setDisplayHomeAsUpEnabled (true);
        mainActionBar.setHomeButtonEnabled (true);
        if (mCallbackListener != null)
        {
            mCallbackListener.setSearchVisibility (true);
        }
    }

    @Override
    public void onPause ()
    {
        super.onPause ();
        // Undoes what onResume did: the custom view is shown again, or, when there is none, the
        // exposition short name in the desired language becomes the title.
        ActionBar mainActionBar = ((MainActivity) getActivity ()).getSupportActionBar ();
        if (mainActionBar != null)
        {
            mainActionBar.setTitle (null);
            if (mainActionBar.getCustomView () != null)
            {
                mainActionBar.getCustomView ().setVisibility (View.VISIBLE);
            }
            else
            {
                mainActionBar.setTitle (mExposition.getShortName (AuxManager.getInstance (mContext).getDesiredLanguage ()));
            }
        }
        mainActionBar.setDisplayHomeAsUpEnabled (false);
        mainActionBar.setHomeButtonEnabled (false);
    }

    /**
     * Rebuilds the screen from the database: it loads the program items, creates the adapter with
     * its callbacks, collects days and halls, builds the day tabs and then the hall tabs, and
     * attaches the adapter. Any exception is printed and the remaining steps are skipped, so a
     * failure part way can leave tabs without an adapter.
     */
    private void bindViews ()
    {
        try
        {
            String language = AuxManager.getInstance (mContext).getDesiredLanguage ();

            ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider (mDatabaseManager.getDb (), language);

            // The same format makes Hall.dateString and mSelectedDay, so the two compare equal for
            // the same day; the month name follows the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat ("dd MMMM", Locale.getDefault ());

            mRecyclerView.setLayoutManager (new LinearLayoutManager (mContext, LinearLayoutManager.VERTICAL, false));
            // Items come from the database in the desired language; the list order sets the order
            // of the collected days and halls.
            ArrayList<ExpoProgramItem> items = expoProgramItemProvider.selectByExpoId (mExposition.getId ());

            mExpoProgramItemAdapter = new ExpoProgramItemAdapter (mContext,
                                                                  items,
                                                                  new ExpoProgramItemViewHolder.ExpoProgramItemListener ()
                                                                  {
                                                                      @Override
                                                                      public void onBroadcastClicked (int position)
                                                                      {
                                                                          try
                                                                          {
                                                                              // The position refers to the adapter's filtered
                                                                              // list, not to items, because the day, hall and
                                                                              // search filters change which rows are shown.
                                                                              ExpoProgramItem expo = mExpoProgramItemAdapter.getFilteredProgramItems ().get (position);
                                                                              BroadcastProvider broadcastprovider = new BroadcastProvider (mDatabaseManager.getDb (), AuxManager.getInstance (mContext).getDesiredLanguage ());
                                                                              // The broadcast is matched through the program
                                                                              // item's link. Any exception while looking it up or
                                                                              // opening it is printed and the tap does nothing
                                                                              // more.
                                                                              Broadcast broadcast = broadcastprovider.selectByPageLink (expo.getLink ());
                                                                              MainActivity activity = (MainActivity) getActivity ();
                                                                              if (activity != null)
                                                                              {
                                                                                  activity.showStreamingActivity (broadcast.getId ());
                                                                              }
                                                                          }
                                                                          catch (Exception e)
                                                                          {
                                                                              e.printStackTrace ();
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onCheckedChange (final int position, final boolean isChecked)
                                                                      {
                                                                          ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems ().get (position);
                                                                          // The in-memory flag is set first so the row redraws
                                                                          // in its new state. The choice is then stored:
                                                                          // replace for a checked item, delete by exposition
                                                                          // and item id for an unchecked one.
                                                                          expoProgramItem.setFavorite (mExposition.getId (), isChecked);
                                                                          FavProgramProvider favProgramProvider = new FavProgramProvider (mDatabaseManager.getDb (), AuxManager.getInstance (mContext).getDesiredLanguage ());
                                                                          if (isChecked)
                                                                          {
                                                                              FavProgr favprogr = new FavProgr (mExposition.getId (), expoProgramItem.getId ());
                                                                              favProgramProvider.replace (favprogr);
                                                                          }
                                                                          else
                                                                          {
                                                                              favProgramProvider.deleteByExpoProgramId (mExposition.getId (), expoProgramItem.getId ());
                                                                          }

                                                                          // Posting delays the row refresh until the current
                                                                          // callback has returned, so the adapter is not
                                                                          // notified while the RecyclerView is still handling
                                                                          // the event.
                                                                          mRecyclerView.post (new Runnable ()
                                                                          {
                                                                              @Override
                                                                              public void run ()
                                                                              {
                                                                                  if (mExpoProgramItemAdapter != null)
                                                                                  {
                                                                                      mExpoProgramItemAdapter.notifyItemChanged (position);
                                                                                  }
                                                                              }
                                                                          });

                                                                          try
                                                                          {
                                                                              // Asks ServiceDranomexApi to upload data; if the
                                                                              // service cannot start, the error is printed and the
                                                                              // alarm step below still runs.
                                                                              mContext.startService (new Intent (mContext, ServiceDranomexApi.class).putExtra ("COMMAND_NAME", "UPLOAD_DATA"));
                                                                          }
                                                                          catch (Exception e)
                                                                          {
                                                                              e.printStackTrace ();
                                                                          }

                                                                          //Block set notification alarm and add to calendar
                                                                          setupAlarms (mContext, expoProgramItemProvider, expoProgramItem, isChecked, true);
                                                                      }

                                                                      @Override
                                                                      public void onReloadResult (boolean isEmptyResult)
                                                                      {
                                                                          // The adapter reports whether its current filters
                                                                          // left any rows, and the empty view follows that.
                                                                          mEmptyView.setVisibility (isEmptyResult ? View.VISIBLE : View.GONE);
                                                                      }

                                                                      @Override
                                                                      public void onClick (int position)
                                                                      {

                                                                      }
                                                                  }, false);


            // Holds one start-of-day Date per item, duplicates included; the HashSet below removes
            // them when the tabs are built.
            ArrayList<Date> itemDays = new ArrayList<> ();
            // Cleared so halls a sync removed or renamed do not stay as tabs.
            mAllHallArray.clear ();

            for (ExpoProgramItem expoProgramItem : items)
            {

                // Start of day makes all items on one day share an equal Date, so they collapse to
                // one tab and one tag.
                Date expodate = DranomexHelper.getStartOfDay (expoProgramItem.getLocalDateStart ());

                String date = sdf.format (expodate);

                // Hall.equals compares title and day text ignoring case, so contains merges
                // repeats of a hall on the same day while keeping the same hall on other days.
                Hall hall = new Hall (expoProgramItem.getHallNameLocalized (), date);

                itemDays.add (expodate);

                if (!mAllHallArray.contains (hall))
                    mAllHallArray.add (hall);
            }
            // Sorting makes the day tabs appear in calendar order, and the earliest day becomes
            // the first, selected tab.
            Collections.sort (itemDays);

            // Day tabs are hidden when AppContract turns dated programs off or when there are no
            // items; in that case mSelectedDay is not updated here.
            if (!AppContract.isExpoProgramWithDate () || itemDays.size () <= 0)
            {
                mDateTabLayout.setVisibility (View.GONE);
            }
            else
            {
                HashSet<Date> uniqueElements = new HashSet<> ();
                // Old tabs are removed because bindViews runs again after each sync.
                mDateTabLayout.removeAllTabs ();
                // The listener added below replaces the one an earlier run added.
                mDateTabLayout.clearOnTabSelectedListeners ();
                // The listener is registered before any tab is added, so selecting the first tab
                // already sets the adapter's day, mSelectedDay and the hall tabs.
                mDateTabLayout.addOnTabSelectedListener (new TabLayout.OnTabSelectedListener ()
                {
                    @Override
                    public void onTabSelected (TabLayout.Tab tab)
                    {
                        try
                        {
                            // The tag is the start-of-day Date. Its millis become the adapter's
                            // day filter, its formatted text becomes mSelectedDay, and the hall
                            // tabs are rebuilt for that day.
                            Date date = (Date) tab.getTag ();
                            mExpoProgramItemAdapter.setSelectedDayTimestamp (date.getTime ());
                            mSelectedDay = sdf.format (date);

                            bindHallLayoutTabLayout ();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace ();
                        }
                    }

                    @Override
                    public void onTabUnselected (TabLayout.Tab tab)
                    {

                    }

                    @Override
                    public void onTabReselected (TabLayout.Tab tab)
                    {

                    }
                });

                // itemDays is sorted and may repeat a day; Date equality compares millis, so only
                // the first occurrence of each day gets a tab.
                for (final Date day : itemDays)
                {
                    String date = sdf.format (day);

                    if (!uniqueElements.contains (day))
                    {
                        uniqueElements.add (day);
                        TabLayout.Tab tab = mDateTabLayout.newTab ().setText (date).setTag (day);
                        mDateTabLayout.addTab (tab);
                        // The first tab added is selected explicitly, which runs the day listener
                        // for the earliest day.
                        if (mDateTabLayout.getTabCount () == 1)
                        {
                            mDateTabLayout.selectTab (tab);
                        }
                    }
                }

                if (uniqueElements.isEmpty ())
                {
                    mDateTabLayout.setVisibility (View.GONE);
                }
                else
                {
                    mDateTabLayout.setVisibility (View.VISIBLE);
                }
            }

            // Called here as well because when day tabs are hidden the day listener never runs,
            // and the hall tabs still have to be built.
            bindHallLayoutTabLayout ();
            mRecyclerView.setAdapter (mExpoProgramItemAdapter);
            // bindViews can run many times; adding the decoration only once keeps the row gaps
            // from piling up.
            if (mRecyclerView.getItemDecorationCount () == 0)
            {
                mRecyclerView.addItemDecoration (new RecyclerView.ItemDecoration ()
                {
                    @Override
                    public void getItemOffsets (Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
                    {
                        // 6 dp becomes pixels for the screen density; at density 2.0 that is 12 px
                        // of space below each row and none above it.
                        Float px = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 6, getResources ().getDisplayMetrics ());

                        outRect.top = 0;
                        outRect.bottom = px.intValue ();
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Rebuilds the hall tabs from mAllHallArray. In dated mode it keeps only halls of
     * mSelectedDay, and in every mode it skips empty and repeated titles. Selecting the first tab
     * sets the adapter's hall filter, and the row is hidden when fewer than two halls remain.
     */
    public void bindHallLayoutTabLayout ()
    {
        HashSet<String> uniqueHallTitles = new HashSet<> ();
        mHallTabLayout.removeAllTabs ();
        mHallTabLayout.clearOnTabSelectedListeners ();
        mHallTabLayout.addOnTabSelectedListener (new TabLayout.OnTabSelectedListener ()
        {
            @Override
            public void onTabSelected (TabLayout.Tab tab)
            {
                // The tag holds the raw title, which may contain HTML, while the tab text is the
                // rendered form; the adapter filters by the raw title.
                mExpoProgramItemAdapter.setSelectedHallName ((String) tab.getTag ());
            }

            @Override
            public void onTabUnselected (TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected (TabLayout.Tab tab)
            {

            }
        });
        for (final Hall hall : mAllHallArray)
        {
            // Both branches require a non-empty, not yet added title; dated mode adds the
            // condition that the hall's day text matches mSelectedDay, ignoring case.
            if ((AppContract.isExpoProgramWithDate () && hall.dateString.equalsIgnoreCase (mSelectedDay) && !TextUtils.isEmpty (hall.title) && !uniqueHallTitles.contains (hall.title))
                    || (!AppContract.isExpoProgramWithDate () && !TextUtils.isEmpty (hall.title) && !uniqueHallTitles.contains (hall.title)))
            {
                uniqueHallTitles.add (hall.title);

                TabLayout.Tab tabBtn = mHallTabLayout.newTab ().setText (Html.fromHtml (hall.title)).setTag (hall.title);
                mHallTabLayout.addTab (tabBtn);
                // The first tab is selected even when it ends up as the only one, so with a single
                // hall the row is hidden but the adapter still filters by that hall.
                if (mHallTabLayout.getTabCount () == 1)
                {
                    mHallTabLayout.selectTab (tabBtn);
                }
                
                try
                {
                    // Margins are set on the tab's own view so the tab row does not start flush
                    // with the screen edge.
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabBtn.view.getLayoutParams ();
                    // The first shown tab gets the left-edge margin, the last one (below) the
                    // right-edge margin. The values are raw pixels, not dp.
                    if (mHallTabLayout.getTabCount () == 1)
                    {
                        lp.setMargins (20, 0, 0, 0);
                        tabBtn.view.requestLayout ();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }
        }
        // With only one tab there is just the left margin; from two tabs on, the last tab gets the
        // right one.
        if (mHallTabLayout.getTabCount () > 1)
        {
            TabLayout.Tab lastTab = mHallTabLayout.getTabAt (mHallTabLayout.getTabCount () - 1);
            ((ViewGroup.MarginLayoutParams) lastTab.view.getLayoutParams ()).setMargins (0, 0, 20, 0);
            lastTab.view.requestLayout ();
        }
        // Zero or one hall leaves nothing to choose, so the row is hidden.
        if (uniqueHallTitles.isEmpty () || uniqueHallTitles.size () == 1)
        {
            mHallTabLayout.setVisibility (View.GONE);
        }
        else
        {
            mHallTabLayout.setVisibility (View.VISIBLE);
        }
    }

    /**
     * Pairs a hall title with a formatted day. It overrides equals but not hashCode, and it is
     * only compared through List.contains.
     */
    class Hall
    {
        public String title;
        public String dateString;

        public Hall (String title, String dateString)
        {
            this.title = title;
            this.dateString = dateString;
        }

        @Override
        public boolean equals (Object obj)
        {
            boolean equals = false;
            if (obj != null && obj instanceof Hall)
            {
                Hall ref = (Hall) obj;
                if (this.title.equalsIgnoreCase (ref.title)
                        && this.dateString.equalsIgnoreCase (ref.dateString))
                {
                    equals = true;
                }
            }
            return equals;
        }
    }

    /**
     * Adds or removes the reminder for one program item. A checked item gets an alarm ten minutes
     * before its start and, when asked and permitted, a calendar event whose id is stored on the
     * item. An unchecked item has its alarm cancelled and any stored event deleted. Every
     * exception is printed and not thrown.
     */
    public static void setupAlarms (Context context, ExpoProgramItemProvider expoProgramItemProvider, ExpoProgramItem expoProgramItem, boolean isChecked, boolean addToCalendar)
    {
        try
        {
            // Both paths use the item id cut to an int as the request code, so the cancel intent
            // matches the one used to set. For example, id 4294967297 gives 1.
            int notificationId = Long.valueOf (expoProgramItem.getId ()).intValue ();
            // The cancel path rebuilds an equal intent. PendingIntent matching ignores extras, so
            // only the receiver class and request code have to match for alarmManager.cancel to
            // remove the alarm.
            if (!isChecked)
            {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService (Context.ALARM_SERVICE);
                Intent myIntent = new Intent (context, DailyReceiver.class);
                myIntent.putExtra (EXPOSITION_ID_BUNDLE_KEY, expoProgramItem.getExpositionId ());
                myIntent.putExtra (EXPOSITION_PROGRAM_ID, expoProgramItem.getId ());

                SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm", Locale.getDefault ());
                SimpleDateFormat dateFormat = new SimpleDateFormat ("dd MMMM", Locale.getDefault ());

                final String description;
                if (!TextUtils.isEmpty (expoProgramItem.getHallNameLocalized ()))
                {
                    // Locale.US applies only to the pattern; date and times come from the
                    // default-locale formatters, for example "05 March, Hall A, 10:00 — 11:30".
                    description = String.format (Locale.US,
                                                 "%s, %s, %s — %s",
                                                 dateFormat.format (expoProgramItem.getLocalDateStart ()),
                                                 Html.fromHtml (expoProgramItem.getHallNameLocalized ()),
                                                 timeFormat.format (expoProgramItem.getLocalDateStart ()),
                                                 timeFormat.format (expoProgramItem.getLocalDateEnd ()));
                }
                else
                {
                    description = String.format (Locale.US,
                                                 "%s, %s — %s",
                                                 dateFormat.format (expoProgramItem.getLocalDateStart ()),
                                                 timeFormat.format (expoProgramItem.getLocalDateStart ()),
                                                 timeFormat.format (expoProgramItem.getLocalDateEnd ()));
                }

                myIntent.putExtra (NOTIFICATION_TITLE, expoProgramItem.getDescriptionLocalized ());
                myIntent.putExtra (NOTIFICATION_DESCRIPTION, description);
                myIntent.putExtra (NOTIFICATION_WHEN, expoProgramItem.getDateStart ());

                PendingIntent pendingIntent = null;

                // FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass the flag
                // without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    pendingIntent = PendingIntent.getBroadcast (context, notificationId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                else
                {
                    pendingIntent = PendingIntent.getBroadcast (context, notificationId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }

                alarmManager.cancel (pendingIntent);

                // The event is deleted only when calendar handling is requested and the item holds
                // a stored event id of zero or more.
                if (addToCalendar && expoProgramItem.getCalendarEventId () >= 0)
                {
                    Uri deleteUri;
                    long calID = expoProgramItem.getCalendarEventId ();
                    deleteUri = ContentUris.withAppendedId (CalendarContract.Events.CONTENT_URI, calID);

                    context.getContentResolver ().delete (deleteUri, null, null);
                }
            }
            else
            {
                Calendar calendar = Calendar.getInstance ();

                Date dateFrom = expoProgramItem.getLocalDateStart ();
                Date dateTo = expoProgramItem.getLocalDateEnd ();

                Date dateNow = new Date ();

                // Items that have already ended get no alarm. An item that started but has not
                // ended still gets one, and an alarm time in the past makes AlarmManager fire at
                // once.
                if (dateNow.getTime () > dateTo.getTime ())
                {
                    return;
                }

                calendar.setTime (dateFrom);
                // A start of 14:00 gives an alarm at 13:50.
                calendar.add (Calendar.MINUTE, -10);            // set notification 10 min before item start
                final Calendar calendarNow = Calendar.getInstance ();

                Intent intent = new Intent (context, DailyReceiver.class);
                intent.putExtra (EXPOSITION_ID_BUNDLE_KEY, expoProgramItem.getExpositionId ());
                intent.putExtra (EXPOSITION_PROGRAM_ID, expoProgramItem.getId ());

                SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm", Locale.getDefault ());
                SimpleDateFormat dateFormat = new SimpleDateFormat ("dd MMMM", Locale.getDefault ());

                final String description;
                if (!TextUtils.isEmpty (expoProgramItem.getHallNameLocalized ()))
                {
                    description = String.format (Locale.US,
                                                 "%s, %s, %s — %s",
                                                 dateFormat.format (expoProgramItem.getLocalDateStart ()),        // date
                                                 Html.fromHtml (expoProgramItem.getHallNameLocalized ()),         // hall
                                                 timeFormat.format (expoProgramItem.getLocalDateStart ()),        // time from
                                                 timeFormat.format (expoProgramItem.getLocalDateEnd ()));         // time to
                }
                else
                {
                    description = String.format (Locale.US,
                                                 "%s, %s — %s",
                                                 dateFormat.format (expoProgramItem.getLocalDateStart ()),        // date
                                                 timeFormat.format (expoProgramItem.getLocalDateStart ()),        // time from
                                                 timeFormat.format (expoProgramItem.getLocalDateEnd ()));         // time to
                }

                intent.putExtra (NOTIFICATION_TITLE, expoProgramItem.getNameLocalized ());
                intent.putExtra (NOTIFICATION_DESCRIPTION, description);
                intent.putExtra (NOTIFICATION_WHEN, expoProgramItem.getDateStart ());

                PendingIntent pendingIntent = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code
                    // and replaces its extras, so checking an item again refreshes the
                    // notification text.
                    pendingIntent = PendingIntent.getBroadcast (
                            context,
                            notificationId,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                }
                else
                {
                    pendingIntent = PendingIntent.getBroadcast (
                            context,
                            notificationId,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                }

                AlarmManager alarmManager = (AlarmManager) context.getSystemService (Context.ALARM_SERVICE);
                try
                {
                    // On API 19 and later set is inexact, so the system may deliver the alarm
                    // somewhat later than requested.
                    alarmManager.set (AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis (), pendingIntent);        // set alarm on device
                    if (addToCalendar)
                    {
                        // A calendar event is only written when the context is an Activity and
                        // MainActivity.checkCalendarPermissions succeeds; WRITE_CALENDAR is
                        // checked once more right before the insert.
                        if (context instanceof Activity)
                        {
                            if (MainActivity.checkCalendarPermissions ((Activity) context))
                            {
                                Calendar beginTime = Calendar.getInstance ();
                                beginTime.setTime (new Date ());
                                beginTime.add (Calendar.DATE, 1);

                                ContentResolver cr = context.getContentResolver ();
                                ContentValues values = new ContentValues ();
                                // The event spans the item's local start and end in millis, tagged
                                // with the device's default time zone.
                                values.put (CalendarContract.Events.DTSTART, dateFrom.getTime ());
                                values.put (CalendarContract.Events.DTEND, dateTo.getTime ());
                                values.put (CalendarContract.Events.TITLE, expoProgramItem.getNameLocalized ());
                                values.put (CalendarContract.Events.DESCRIPTION, expoProgramItem.getDescriptionLocalized ());
                                values.put (CalendarContract.Events.EVENT_LOCATION, expoProgramItem.getHallNameLocalized ());
                                values.put (CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault ().getID ());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                {
                                    values.put (CalendarContract.Events.CALENDAR_ID, 3);
                                }
                                else
                                {
                                    values.put (CalendarContract.Events.CALENDAR_ID, 1);
                                }
                                values.put (CalendarContract.Events.HAS_ALARM, 1);

                                if (ActivityCompat.checkSelfPermission (context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
                                {
                                    return;
                                }

                                Uri uri = cr.insert (CalendarContract.Events.CONTENT_URI, values);
                                // The insert returns the new event's content URI; its last segment
                                // is the event id. It is saved on the item and stored through the
                                // provider so that unchecking can delete the event.
                                long eventID = Long.parseLong (uri.getLastPathSegment ());
                                expoProgramItem.setCalendarEventId (eventID);
                                expoProgramItemProvider.update (expoProgramItem);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm" text into comma-separated fields, splits them and sets a
     * GregorianCalendar, then inserts a one-hour event. If parsing fails, the error is printed and
     * the unparsed string is split on commas instead.
     */
    private void addToDeviceCalendar (String date, String time, String event, String notes, String place)
    {
        GregorianCalendar gc = new GregorianCalendar ();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat source = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat output = new SimpleDateFormat ("yyyy,MM,dd,HH,mm");

        try
        {
            Date d = source.parse (date);
            date = output.format (d);
        }
        catch (ParseException pex)
        {
            pex.printStackTrace ();
        }

        String[] parts = date.split (",");
        String year = parts[0];
        String month = parts[1];
        String day = parts[2];
        String hour = parts[3];
        String minutes = parts[4];

        // Calendar months start at zero, so the parsed month 03 is passed as 2.
        gc.set (Integer.parseInt (year), Integer.parseInt (month) - 1, Integer.parseInt (day), Integer.parseInt (hour), Integer.parseInt (minutes));

        long time_in_milis = gc.getTimeInMillis ();

        try
        {
            ContentResolver cr = mContext.getContentResolver ();
            ContentValues values = new ContentValues ();
            values.put (CalendarContract.Events.DTSTART, time_in_milis);
            // The end time is one hour after the start: 60 * 60 * 1000 = 3,600,000 ms.
            values.put (CalendarContract.Events.DTEND, gc.getTimeInMillis () + 60 * 60 * 1000);
            values.put (CalendarContract.Events.TITLE, event);
            values.put (CalendarContract.Events.DESCRIPTION, notes);
            values.put (CalendarContract.Events.EVENT_LOCATION, place);
            values.put (CalendarContract.Events.HAS_ALARM, 1);
            values.put (CalendarContract.Events.CALENDAR_ID, 1);
            values.put (CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance ().getTimeZone ().getID ());

            System.out.println (Calendar.getInstance ().getTimeZone ().getID ());

            if (ActivityCompat.checkSelfPermission (mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }

            // The event id is the last segment of the returned URI and is only written to the
            // debug log.
            Uri eventUri = cr.insert (CalendarContract.Events.CONTENT_URI, values);
            String eventID = eventUri.getLastPathSegment ();
            Log.d ("Demo_Event_Id", String.valueOf (Long.parseLong (eventID)));
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    /**
     * Needs mDatabaseManager from onAttach. Without arguments nothing is loaded or bound, and the
     * list stays empty.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated (savedInstanceState);
        Bundle bundle = getArguments ();
        if (bundle == null)
        {
            return;
        }

        long expositionId = bundle.getLong (EXPOSITION_ID_BUNDLE_KEY);
        // The exposition is read in the desired language; onPause later uses its short name.
        mExposition = new ExpositionProvider (mDatabaseManager.getDb (), AuxManager.getInstance (mContext).getDesiredLanguage ()).select (expositionId);
        bindViews ();
    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach (context);

        mContext = context;
        try
        {
            // The host must implement MainFragmentInterface; its user GUID selects the
            // DatabaseManager used for every query here.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance (mContext, mCallbackListener.getUserGUID ());
        }
        catch (ClassCastException e)
        {
            // The cast failure is rethrown with a message that names the host.
            throw new ClassCastException (mContext.toString () + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach ()
    {
        super.onDetach ();
        // Clearing these lets go of the host activity; onSyncCompleted checks isAdded before it
        // uses them again.
        mContext = null;
        mCallbackListener = null;
    }

    public void onActionSearch (String searchString)
    {
        // Search text reaches the adapter only while this fragment is visible and bindViews has
        // created the adapter; otherwise it is dropped.
        if (this.isVisible () && mExpoProgramItemAdapter != null)
        {
            mExpoProgramItemAdapter.setSearchString (searchString);
        }
    }

    public void onSyncCompleted ()
    {
        // Syncs can finish after the fragment has been detached, when mContext is null, so
        // rebinding runs only while the fragment is added.
        if (!isAdded ()) return;
        bindViews ();
    }
}
