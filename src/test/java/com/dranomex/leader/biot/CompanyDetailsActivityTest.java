/*
 * Robolectric tests of CompanyDetailsActivity. Each test first loads the BackendFixture data as a
 * visitor or a manager. It then opens the card in one of two ways: by tapping a row of the
 * exhibitors tab in MainActivity, or by building the card from a hand-made intent. openCard keeps
 * that MainActivity and the card's start request in fields, so returnResult can hand the card's
 * result back to the same MainActivity. returnResult must therefore follow an openCard in the same
 * test. The checks cover the shown fields and rubric chips, the favourite checkbox from the local
 * table through the server upload to the favourites tab, the full-screen gallery, and the map or
 * meeting action MainActivity takes on the card's result.
 */
package com.dranomex.leader.biot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.leader.biot.fragments.ExhibitorsFragmentTest;
import com.dranomex.leader.biot.service.ServiceDranomexApi;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The company card as a tap on the exhibitors tab opens it, on data synced from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyDetailsActivityTest {

    /**
     * A fresh fixture per test; it holds the server whose data the sync calls load and whose
     * stored favourite records heldFavouriteCompanies reads.
     */
    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Null until the first openCard. Later cards in the same test are tapped from this same
     * MainActivity, which is also the one returnResult delivers to.
     */
    private MainActivity mMain;
    /**
     * Replaced on every openCard; returnResult sends this intent back with the result, so it must
     * belong to the card passed in.
     */
    private ShadowActivity.IntentForResult mCardRequest;

    /** Taps row (0 BioLab B-205, 1 MedTech A-101) of the exhibitors tab and opens the card it starts. */
    private CompanyDetailsActivity openCard(int row) {
        // The tab is opened only once per test; a second openCard taps the same list again.
        if (mMain == null) {
            mMain = ExhibitorsFragmentTest.openTab(backend, R.id.navigation_exhibitors);
        }
        RecyclerView list = mMain.findViewById(R.id.recyclerView);
        // The row must already be bound; if it is not, findViewHolderForAdapterPosition returns
        // null and this line throws.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The row starts the card for a result, so it is taken from the started-for-result queue.
        // Robolectric does not launch it, so the next line builds the card by hand from that
        // intent.
        mCardRequest = shadowOf(mMain).getNextStartedActivityForResult();
        CompanyDetailsActivity card = Robolectric.buildActivity(CompanyDetailsActivity.class, mCardRequest.intent).setup().get();
        // Idling the main looper runs work the card posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The command of the service the app started last (MainActivity's sync comes first). */
    private static String lastStartedCommand(Activity activity) {
        // Drains the started-service queue and keeps only the last entry. If no service was
        // started, last stays null and the return line throws.
        Intent last = null;
        for (Intent next = shadowOf(activity).getNextStartedService(); next != null; next = shadowOf(activity).getNextStartedService()) {
            last = next;
        }
        return last.getStringExtra(ServiceDranomexApi.COMMAND_NAME);
    }

    private List<Long> heldFavouriteCompanies() {
        List<Long> companies = new ArrayList<>();
        // Keeps only the server's favourite records whose user_id is 101 and expo_id is 1, and
        // returns their company ids.
        for (JsonElement element : backend.server().held("fav_comp")) {
            JsonObject favourite = element.getAsJsonObject();
            if (favourite.get("user_id").getAsLong() == 101 && favourite.get("expo_id").getAsLong() == 1) {
                companies.add(favourite.get("company_id").getAsLong());
            }
        }
        return companies;
    }

    @Test
    public void aTapOpensTheCardWithNameDescriptionContactsPersonsGalleryAndRubrics() throws Exception {
        backend.syncAsVisitor();
        CompanyDetailsActivity card = openCard(1);

        // Tapping row 1 passes company 11, stand A-101 and exposition 1 to the card.
        assertEquals(11L, mCardRequest.intent.getLongExtra("company_id", -1));
        assertEquals("A-101", mCardRequest.intent.getStringExtra("space_number"));
        assertEquals(1L, mCardRequest.intent.getLongExtra("exposition_id", -1));
        assertFalse(card.isFinishing());
        assertEquals("МедТех", text(card, R.id.companyNameTextView));
        assertEquals("Компания МедТех", text(card, R.id.companyDescriptionTextView));
        assertEquals("A-101", text(card, R.id.spaceNumberTextView));
        assertEquals("Показать на схеме, A-101", text(card, R.id.showOnMapTextView));
        assertEquals("https://company11.example", text(card, R.id.websiteTextView));
        assertEquals("info@company11.example", text(card, R.id.emailTextView));
        assertEquals("+7 495 111-11-11", text(card, R.id.contactsTextView));
        // The checkbox starts ticked, so the synced data already hold MedTech as a favourite.
        assertTrue(((CheckBox) card.findViewById(R.id.checkBox)).isChecked());

        RecyclerView persons = card.findViewById(R.id.personsRecyclerView);
        assertEquals(2, persons.getAdapter().getItemCount());
        assertEquals("Пётр Ильич Смирнов", ((TextView) persons.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.fullNameTextView)).getText().toString());
        assertEquals("Маркетолог", ((TextView) persons.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.postTextView)).getText().toString());
        assertEquals(2, ((RecyclerView) card.findViewById(R.id.compGalleryRecyclerView)).getAdapter().getItemCount());

        // Each rubric category of the exposition: its title, then the company's values as chips.
        LinearLayout rubrics = card.findViewById(R.id.rubricatorsLinearLayout);
        // Flattens the rubric layout into strings. A TextView adds its title, and a ChipGroup adds
        // "chip " plus each chip's text, giving for example [Рубрики, chip Оборудование, Отрасль,
        // chip Медицина].
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rubrics.getChildCount(); i++) {
            View child = rubrics.getChildAt(i);
            if (child instanceof ChipGroup) {
                for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
                    shown.add("chip " + ((Chip) ((ViewGroup) child).getChildAt(j)).getText());
                }
            } else {
                shown.add(((TextView) child).getText().toString());
            }
        }
        // The whole list is the failure message, so a failing run prints what was actually shown.
        assertTrue(shown.toString(), shown.containsAll(List.of("Рубрики", "Отрасль")));
        // Each chip must come directly after its category title.
        assertEquals(shown.indexOf("Рубрики") + 1, shown.indexOf("chip Оборудование"));
        assertEquals(shown.indexOf("Отрасль") + 1, shown.indexOf("chip Медицина"));
        // A size of 4 rules out any extra title or chip.
        assertEquals(4, shown.size());
    }

    @Test
    public void aCompanyWithoutAStandInTheExpositionStillShowsContactsPersonsAndRubrics() throws Exception {
        // The manager's data hold both expositions; MedTech (11) has a stand in exposition 1 only.
        backend.syncAsManager();
        // The intent has no space_number extra, only the company and exposition ids.
        CompanyDetailsActivity card = Robolectric.buildActivity(CompanyDetailsActivity.class,
                new Intent(backend.context(), CompanyDetailsActivity.class).putExtra("company_id", 11L)
                        .putExtra("exposition_id", 2L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With no stand in exposition 2 the map entry is GONE, while contacts, persons and rubrics
        // still load.
        assertEquals(View.GONE, card.findViewById(R.id.showOnMapContainer).getVisibility());
        assertEquals("https://company11.example", text(card, R.id.websiteTextView));
        assertEquals("info@company11.example", text(card, R.id.emailTextView));
        assertEquals(2, ((RecyclerView) card.findViewById(R.id.personsRecyclerView)).getAdapter().getItemCount());
        LinearLayout rubrics = card.findViewById(R.id.rubricatorsLinearLayout);
        assertEquals("Рубрики", ((TextView) rubrics.getChildAt(0)).getText().toString());
    }

    @Test
    public void unTickingAndTickingFavouriteStoresAndUploadsItAndTheFavouritesTabFollows() throws Exception {
        backend.syncAsVisitor();
        // BioLab is one of the visitor's two favourites on the stand-in.
        CompanyDetailsActivity card = openCard(0);
        CheckBox favourite = card.findViewById(R.id.checkBox);
        assertTrue(favourite.isChecked());

        // Unticking does three things before any upload: the local FavCompanies table drops to one
        // row, the card's result becomes COMPANY_CHANGED_RESULT_CODE with is_favorite false, and
        // an ONLY_UPLOAD_NEW_DATA command is started.
        favourite.performClick();
        assertEquals(1, backend.count("FavCompanies"));
        assertEquals(CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE, shadowOf(card).getResultCode());
        assertFalse(shadowOf(card).getResultIntent().getBooleanExtra("is_favorite", true));
        assertEquals(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA, lastStartedCommand(card));
        // runCommand executes the queued upload against the fixture's server; after it, only
        // company 11 is held for user 101 in exposition 1.
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        assertEquals(List.of(11L), heldFavouriteCompanies());
        // The favourites tab is opened anew, so it must show only MedTech.
        MainActivity favourites = ExhibitorsFragmentTest.openTab(backend, R.id.navigation_favorites);
        assertEquals(List.of("МедТех | Стенд A-101"),
                ExhibitorsFragmentTest.rows(favourites.findViewById(R.id.recyclerView)));

        // Ticking again restores two local rows and sets is_favorite true.
        favourite.performClick();
        assertEquals(2, backend.count("FavCompanies"));
        assertTrue(shadowOf(card).getResultIntent().getBooleanExtra("is_favorite", false));
        backend.runCommand(ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
        // containsAll leaves the order of the server's records unchecked; the tab below does check
        // that БиоЛаб is listed before МедТех.
        assertTrue(heldFavouriteCompanies().containsAll(List.of(11L, 12L)));
        favourites = ExhibitorsFragmentTest.openTab(backend, R.id.navigation_favorites);
        assertEquals(List.of("БиоЛаб | Стенд B-205", "МедТех | Стенд A-101"),
                ExhibitorsFragmentTest.rows(favourites.findViewById(R.id.recyclerView)));
    }

    @Test
    public void aGalleryPhotoOpensFullScreen() throws Exception {
        backend.syncAsVisitor();
        CompanyDetailsActivity card = openCard(1);

        RecyclerView gallery = card.findViewById(R.id.compGalleryRecyclerView);
        // Tapping the second photo, at position 1, starts ImageUrlActivity. The viewer opens on
        // item 1 of 2, with the company name as its title.
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(ImageUrlActivity.class.getName(), intent.getComponent().getClassName());

        ImageUrlActivity photos = Robolectric.buildActivity(ImageUrlActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("МедТех", photos.getSupportActionBar().getTitle());
        ViewPager2 pager = photos.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** Hands the closed card's result back to MainActivity, as the system does. */
    private void returnResult(CompanyDetailsActivity card) {
        // Precondition: the action already closed the card with RESULT_OK. This differs from the
        // favourite result code checked in the favourite test.
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // Delivers the original request intent with the card's code and data to MainActivity, as
        // the system would. The idle then lets MainActivity act on it.
        shadowOf(mMain).receiveResult(mCardRequest.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showOnMapOpensTheMapWithTheStandAndNewMeetingTheNewMeetingDialog() throws Exception {
        backend.syncAsVisitor();
        CompanyDetailsActivity card = openCard(1);

        // Show on map closes the card; MainActivity then starts MapActivity for exposition 1, with
        // the layout map first and exhibitor 11.
        card.findViewById(R.id.showOnMapContainer).performClick();
        returnResult(card);
        Intent map = shadowOf(mMain).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1L, map.getLongExtra(MapActivity.EXPOSITION_ID_BUNDLE_KEY, -1));
        assertTrue(map.getBooleanExtra(MapActivity.SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false));
        assertEquals(11L, map.getLongExtra(MapActivity.EXHIBITOR_ID_BUNDLE_KEY, -1));

        // A second card from the same MainActivity; its floating button closes the card, and
        // MainActivity answers with the badge-code dialog.
        card = openCard(1);
        card.findViewById(R.id.fabImageButton).performClick();
        returnResult(card);
        assertEquals("Введите код с бейджа посетителя", Screens.dialogMessage());
    }
}
