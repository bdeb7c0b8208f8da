/*
 * Drives MainActivity in Robolectric on exposition 1 after a visitor sync and checks the
 * exhibitors tab: its title, the rows it binds, the toolbar search, and the rubric spinners that
 * narrow the list. openTab and rows are public static helpers. openTab marks the first run as
 * done, opens the activity, clicks a bottom-navigation item and drains the main looper. rows reads
 * each adapter position back as text by binding a fresh view holder, and texts walks that holder's
 * view tree depth first. The search and a chosen rubric combine, so an exhibitor is listed only
 * when it matches both.
 */
package com.dranomex.leader.biot.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.utils.AuxManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The EXHIBITORS bottom tab on data synced from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsFragmentTest {

    /**
     * Each test gets its own fixture; syncAsVisitor fills the local data the tab reads.
     */
    @Rule
    public BackendFixture backend = new BackendFixture();

    /** MainActivity on exposition 1 with the bottom tab itemId open. */
    public static MainActivity openTab(BackendFixture backend, int itemId) {
        // Records that the app has already run before the activity starts, so the activity is
        // built in its not-first-run state.
        AuxManager.getInstance(backend.context()).saveNotFirstRun();
        // setup() takes the activity through create, start and resume, with exposition 1 passed as
        // the extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(backend.context(), MainActivity.class).putExtra(MainActivity.EXPOSITION_ID, 1L)).setup().get();
        // Draining the main looper runs the work posted during start-up before the tab is clicked;
        // the second idle does the same for the work the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bottomNavigationView).findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The text of each row's shown TextViews, joined with " | " (each row bound as the list binds it). */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView recyclerView) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for every position instead of reading attached
            // children. That way rows that are off screen or not yet laid out are read too, with
            // the same binding the list gives on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private static String texts(View view) {
        // Buttons are TextViews too but are skipped, so button labels never enter a row's text. A
        // TextView that is not VISIBLE counts as empty.
        if (view instanceof TextView && !(view instanceof android.widget.Button)) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder joined = new StringBuilder();
        // Children with empty text are left out, so no doubled separators appear. For example, a
        // row with a name view, a hidden view and a stand view gives "name | stand".
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = texts(((android.view.ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    joined.append(joined.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return joined.toString();
    }

    @Test
    public void theTabListsTheExpositionsExhibitorsWithStandsAndTheSearchFiltersThem() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = openTab(backend, R.id.navigation_exhibitors);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout) instanceof ExhibitorsFragment);
        assertEquals("Участники", main.getSupportActionBar().getTitle());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Both exhibitors appear, each as its name followed by its stand, in the order the adapter
        // holds them.
        assertEquals(List.of("БиоЛаб | Стенд B-205", "МедТех | Стенд A-101"), rows(list));

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // setQuery with submit false still fires the text-change listener, and idle lets the
        // filtered list bind. The lower-case query matches a capitalised name, so the match
        // ignores case.
        search.setQuery("медт", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("МедТех | Стенд A-101"), rows(list));

        // The stand number is searched too.
        search.setQuery("b-2", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("БиоЛаб | Стенд B-205"), rows(list));

        // A query that matches nothing empties the adapter and shows the empty view with its
        // message.
        search.setQuery("нет такого", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals("Нет участников", ((TextView) main.findViewById(R.id.emptyText)).getText().toString());
    }

    @Test
    public void aChosenRubricNarrowsTheListTogetherWithTheSearch() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = openTab(backend, R.id.navigation_exhibitors);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        RecyclerView rubrics = main.findViewById(R.id.rubricatorsRecyclerView);
        // There are two rubric rows, each with its own spinner.
        assertEquals(2, rubrics.getAdapter().getItemCount());
        // The first row is category 600: "not selected", Оборудование (601: МедТех), Услуги (602: БиоЛаб).
        Spinner spinner = rubrics.getChildAt(0).findViewById(R.id.spinner);
        // Position 1 is the first real choice, since position 0 means nothing is selected.
        // Choosing it keeps only the exhibitor filed under that rubric.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("МедТех | Стенд A-101"), rows(list));
        // The rubric rows are bound again (as after a data change): the choice stays.
        rubrics.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("МедТех | Стенд A-101"), rows(list));
        // Rebinding may replace the spinner view, so it is looked up again before it is used
        // further.
        spinner = rubrics.getChildAt(0).findViewById(R.id.spinner);

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // With the rubric still set, a search for the other exhibitor yields nothing, because both
        // filters apply at once.
        search.setQuery("био", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());

        // Clearing the rubric while the query stays lets the search alone decide the list.
        // Clearing the query as well then brings both rows back.
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("БиоЛаб | Стенд B-205"), rows(list));
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("БиоЛаб | Стенд B-205", "МедТех | Стенд A-101"), rows(list));
    }
}
