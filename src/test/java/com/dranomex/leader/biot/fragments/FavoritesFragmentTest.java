/*
 * Robolectric tests that drive the favourites page of MainActivity after the fixture has synced a
 * visitor's data. Each test opens the page through ExhibitorsFragmentTest.openTab, then switches
 * the page's inner tabs or types into the toolbar search. After each step it runs the main looper,
 * so work the fragment posted has finished before rows are read back through
 * ExhibitorsFragmentTest.rows or the adapter. The default inner tab lists companies, tab 1 the
 * programme and tab 2 the materials. The PDF export check rebuilds its expected signature with the
 * local md5 helper.
 */
package com.dranomex.leader.biot.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.BackendFixture;
import com.dranomex.leader.biot.CompanyDetailsActivity;
import com.dranomex.leader.biot.ItemDetailsActivity;
import com.dranomex.leader.biot.MainActivity;
import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.Exhibitor;
import com.dranomex.leader.biot.providers.FavProgr;
import com.dranomex.leader.biot.providers.FavProgramProvider;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/**
 * The FAVORITES bottom tab's programme and materials lists and its PDF export, on data synced from
 * the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    /**
     * Each test calls syncAsVisitor on this fixture first; one test also writes to its database
     * directly through db().
     */
    @Rule
    public BackendFixture backend = new BackendFixture();

    /**
     * Selecting the tab fires the fragment's tab listener, and running the looper lets the reload
     * it posts finish, so the shared list already shows the new tab's rows when this returns.
     */
    private static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passing false changes the query text without submitting it, which is the text-change path
     * that typing takes; running the looper afterwards lets the filtered list settle.
     */
    private static void search(MainActivity main, String text) {
        ((SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView())
                .setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProgrammeAndMaterialsTabsListTheirFavouritesAndAMaterialOpensItsDetails() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = ExhibitorsFragmentTest.openTab(backend, R.id.navigation_favorites);
        // The container must hold FavoritesFragment, otherwise the recyclerView looked up next
        // would belong to another page.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout) instanceof FavoritesFragment);
        // The same RecyclerView instance serves all inner tabs, so this one reference is read
        // again after tabs 1 and 2 are selected.
        RecyclerView list = main.findViewById(R.id.recyclerView);

        selectTab(main, 1);
        List<String> programme = ExhibitorsFragmentTest.rows(list);
        assertEquals(2, programme.size());
        assertTrue(programme.get(0), programme.get(0).contains("Новое в кардиологии"));
        assertTrue(programme.get(1), programme.get(1).contains("Хирургия будущего"));

        selectTab(main, 2);
        // Each material row joins the title, the exhibition and the file count with " | ".
        assertEquals(List.of("Анализатор БЛ-2 | МедЭкспо 2030 | Файлов: 1", "Кардиомонитор КМ-1 | МедЭкспо 2030 | Файлов: 1"),
                ExhibitorsFragmentTest.rows(list));

        // Position 1 is the second material row, and tapping it must start ItemDetailsActivity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Building a real activity from the captured intent shows that its extras alone are enough
        // to load the title, company, full text and the single attachment button.
        ItemDetailsActivity item = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup().get();
        assertEquals("Кардиомонитор КМ-1", ((TextView) item.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("МедТех", ((TextView) item.findViewById(R.id.companyTextView)).getText().toString());
        assertEquals("Монитор для клиник", ((TextView) item.findViewById(R.id.fulltextTextView)).getText().toString());
        LinearLayout files = item.findViewById(R.id.attachesLinearLayout);
        assertEquals("Буклет", ((Button) files.getChildAt(0)).getText().toString());
    }

    @Test
    public void anUntickedCompanyLeavesTheListAndASearchDoesNotBringItBack() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = ExhibitorsFragmentTest.openTab(backend, R.id.navigation_favorites);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Before any change, both favourite companies are listed.
        assertEquals(List.of("БиоЛаб | Стенд B-205", "МедТех | Стенд A-101"), ExhibitorsFragmentTest.rows(list));

        // Tapping the checkbox in the second row unticks that company, and running the looper lets
        // the list rebuild without it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("БиоЛаб | Стенд B-205"), ExhibitorsFragmentTest.rows(list));

        // This query would match the unticked company, yet it must return nothing, so the search
        // filters only the remaining favourites and not the full data.
        search(main, "мед");
        assertEquals(0, list.getAdapter().getItemCount());
        // Clearing the query restores only the favourite that is still ticked.
        search(main, "");
        assertEquals(List.of("БиоЛаб | Стенд B-205"), ExhibitorsFragmentTest.rows(list));
    }

    @Test
    public void aFavouriteChangedInTheCardOfASearchedCompanyReachesItsRow() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = ExhibitorsFragmentTest.openTab(backend, R.id.navigation_favorites);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // After the search, row 0 is the company whose card is opened.
        search(main, "мед");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        CompanyDetailsActivity card = Robolectric.buildActivity(CompanyDetailsActivity.class, request).setup().get();

        // The checkbox on the card unticks the favourite there; receiveResult hands the card's
        // result code and intent back to main as if the card had finished, which is how the change
        // reaches the list.
        card.findViewById(R.id.checkBox).performClick();
        shadowOf(main).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // getFilteredExhibitors reads the searched list itself, so isFavorite(1) being false shows
        // that the shown row's company object was updated.
        Exhibitor shown = ((ExhibitorsAdapter) list.getAdapter()).getFilteredExhibitors().get(0);
        assertEquals("МедТех", shown.getCompany().getNameLocalized());
        assertFalse(shown.getCompany().isFavorite(1));
    }

    @Test
    public void aSearchAfterASyncFindsTheFavouriteLectureTheSyncAdded() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = ExhibitorsFragmentTest.openTab(backend, R.id.navigation_favorites);
        selectTab(main, 1);
        // The favourite lecture is written straight into the database after the tab is open, and
        // onSyncCompleted then tells the fragment to reload, as a real sync would.
        new FavProgramProvider(backend.db(), "ru").replace(new FavProgr(1, 1));
        ((FavoritesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout)).onSyncCompleted();

        // For the search to find the added lecture, it must run over the reloaded data rather than
        // over rows taken when the tab first opened.
        search(main, "открытие");

        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void thePdfExportOpensTheExportAddressOfTheOpenTab() throws Exception {
        backend.syncAsVisitor();
        MainActivity main = ExhibitorsFragmentTest.openTab(backend, R.id.navigation_favorites);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();

        // performIdentifierAction invokes the toolbar's PDF item directly; on the default
        // companies tab the started intent carries the company export with expo_id=1 and
        // user_id=101.
        menu.performIdentifierAction(R.id.action_pdf_export, 0);
        // The expected cdr value is the 16 hex characters at index 2 through 17 of the MD5 of
        // "101" + "favorstends" + "1"; the materials export below cuts from index 3 through 18
        // instead.
        assertEquals("https://api.exhibitionapp.example/cronevents/export_favorite_stends.php?expo_id=1&user_id=101&cdr="
                + md5("101favorstends1").substring(2, 18), shadowOf(main).getNextStartedActivity().getDataString());

        selectTab(main, 2);
        menu.performIdentifierAction(R.id.action_pdf_export, 0);
        Intent export = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, export.getAction());
        assertEquals("https://api.exhibitionapp.example/cronevents/export_favorite_materials.php?expo_id=1&user_id=101&cdr="
                + md5("101favormat1").substring(3, 19), export.getDataString());
    }

    /**
     * BigInteger(1, hash) reads the 16 digest bytes as a positive number, and %032x pads with
     * leading zeros, so the string is always 32 hex digits and the substring offsets stay fixed
     * even when the digest starts with zero bits.
     */
    private static String md5(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }
}
