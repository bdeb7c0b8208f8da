/*
 * Tests ExhibitorProvider joining exhibitor rows, keyed by exposition and company, to companies
 * from CompanyProvider and favourites from FavCompProvider on one database. setUp stores companies
 * 1 and 2 and exhibitors for exposition 10 (companies 1 and 2) and 20 (company 1). It marks
 * company 1 as a favourite only in exposition 10. The tests cover favourites per exposition,
 * exhibitors whose company is not stored, replacement of the same pair and the has-checks.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorProviderTest {

    /**
     * Filled anew by setUp for each test, which inserts or replaces the same rows.
     */
    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        mDb = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "exhibitors").getWritableDatabase();
        CompanyProvider companies = new CompanyProvider(mDb, "RU");
        // Company 2 has an empty English name; read through an "EN" provider its localized name is
        // the Russian "Бета".
        companies.insertOrReplace(company(1, "Альфа", "Alpha"));
        companies.insertOrReplace(company(2, "Бета", ""));
        ExhibitorProvider exhibitors = new ExhibitorProvider(mDb, "RU");
        // The scheme positions differ on purpose: "120,40" for company 1 and empty for company 2
        // in exposition 10, and null in exposition 20. So hasSchemePos is true for 10 and false
        // for 20.
        exhibitors.insertOrReplace(exhibitor(10, 1, "A-1", "120,40"));
        exhibitors.insertOrReplace(exhibitor(10, 2, "B-7", ""));
        exhibitors.insertOrReplace(exhibitor(20, 1, "C-3", null));
        // FavComp(exposition, company): company 1 is a favourite in exposition 10 only.
        new FavCompProvider(mDb, "RU").replace(new FavComp(10, 1));
    }

    private static Company company(long id, String name, String nameEn) {
        Company company = new Company("RU", id);
        company.setName(name);
        company.setNameEn(nameEn);
        return company;
    }

    private static Exhibitor exhibitor(long expoId, long companyId, String space, String schemePos) {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.setExpositionId(expoId);
        exhibitor.setCompanyId(companyId);
        exhibitor.setSpaceNumber(space);
        exhibitor.setSchemePos(schemePos);
        return exhibitor;
    }

    @Test
    public void favouritesAreTheExpositionsExhibitorsWithAFavouriteCompany() {
        ExhibitorProvider provider = new ExhibitorProvider(mDb, "EN");

        // Only exhibitors of exposition 10 whose company is a favourite in 10 are listed.
        ArrayList<Exhibitor> favourites = provider.selectFavoritesByExpoId(10);
        assertEquals(1, favourites.size());
        Exhibitor exhibitor = favourites.get(0);
        assertEquals(1L, exhibitor.getCompanyId());
        assertEquals("A-1", exhibitor.getSpaceNumber());
        assertEquals("Alpha", exhibitor.getCompany().getNameLocalized());
        assertTrue(exhibitor.getCompany().isFavorite(10));
        // The same company is no favourite in exposition 20, so nothing is listed there.
        assertFalse(exhibitor.getCompany().isFavorite(20));
        assertTrue(provider.selectFavoritesByExpoId(20).isEmpty());

        // Removing the favourite row empties the favourites list for exposition 10.
        new FavCompProvider(mDb, "RU").deleteByCompanyId(10, 1);
        assertTrue(provider.selectFavoritesByExpoId(10).isEmpty());
    }

    @Test
    public void exhibitorsAreJoinedToTheirCompanyWhenItIsStored() {
        ExhibitorProvider provider = new ExhibitorProvider(mDb, "EN");

        Exhibitor exhibitor = provider.select(10, 2);
        assertEquals("Бета", exhibitor.getCompany().getNameLocalized());
        assertFalse(exhibitor.getCompany().isFavorite(10));
        // The stored empty scheme position reads back as an empty string.
        assertEquals("", exhibitor.getSchemePos());
        // No exhibitor row exists for exposition 30.
        assertNull(provider.select(30, 1));

        // An exhibitor whose company is not stored yet still comes back, without a company.
        provider.insertOrReplace(exhibitor(10, 3, "D-1", null));
        assertNull(provider.select(10, 3).getCompany());
        ArrayList<Exhibitor> all = provider.selectByExpoId(10);
        // All three exhibitors of exposition 10 come back; the assertions expect company 1 first
        // and company 3, which has no company, last.
        assertEquals(3, all.size());
        assertTrue(all.get(0).getCompany().isFavorite(10));
        assertNull(all.get(2).getCompany());
    }

    @Test
    public void samePairIsReplacedAndCountsFollowTheRows() {
        ExhibitorProvider provider = new ExhibitorProvider(mDb, "RU");
        assertTrue(provider.hasSchemePos(10));
        assertFalse(provider.hasSchemePos(20));

        // This has the same exposition and company as an existing row, so it replaces it: the
        // space number becomes "C-4" and exposition 20 now has a scheme position.
        provider.insertOrReplace(exhibitor(20, 1, "C-4", "10,10"));
        assertEquals("C-4", provider.select(20, 1).getSpaceNumber());
        assertTrue(provider.hasSchemePos(20));

        // Only exposition 20's rows are deleted; exposition 10 keeps its exhibitors.
        provider.deleteByExpoId(20);
        assertFalse(provider.hasExhibitors(20));
        assertTrue(provider.hasExhibitors(10));
    }
}
