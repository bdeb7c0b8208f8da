/*
 * Tests CompanyProvider storing a company, replacing its contact persons from a JSON array and
 * reading them back. Favourites are kept per exposition by FavCompProvider on the same database.
 * Reading through a second provider built with "en" shows that localized contacts follow the
 * provider's language rather than the stored row.
 */
package com.dranomex.leader.biot.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.biot.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CompanyProviderTest {

    @Test
    public void contactsFromTheSyncAndFavouritesPerExposition() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "companies").getWritableDatabase();
        CompanyProvider provider = new CompanyProvider(db, "RU");
        Company stored = new Company("RU", 7);
        stored.setName("Гамма");
        stored.setContacts("Москва");
        stored.setContactsEn("Moscow");
        provider.insertOrReplace(stored);
        // The stored id is listed; id 8 was never stored, so select gives null.
        assertTrue(provider.selectAllIds().contains(7L));
        assertNull(provider.select(8));

        // As the sync does for COMP_CONTACTS: the JSON array replaces the stored persons.
        Company company = provider.select(7);
        company.setPersonsJSON("[{\"firstname\":\"Anna\",\"lastname\":\"Ivanova\",\"post\":\"CEO\","
                + "\"email\":\"a@gamma.example\",\"mobilephone\":\"+7900\"},{\"lastname\":\"Petrov\"}]");
        // update returns the number of changed rows, one here.
        assertEquals(1, provider.update(company));

        FavCompProvider favourites = new FavCompProvider(db, "RU");
        // FavComp(exposition, company): company 7 is a favourite in expositions 10 and 20, and
        // isFavorite is checked per exposition.
        favourites.replace(new FavComp(10, 7));
        favourites.replace(new FavComp(20, 7));

        // A provider made with "en" makes getContactsLocalized return the English contacts.
        company = new CompanyProvider(db, "en").select(7);
        assertEquals("Moscow", company.getContactsLocalized());
        ArrayList<CompanyPerson> persons = company.getCompanyPersons();
        assertEquals(2, persons.size());
        assertEquals("Anna Ivanova", persons.get(0).getFullName());
        assertEquals("CEO", persons.get(0).getPost());
        assertEquals("+7900", persons.get(0).getMobilePhone());
        // Keys missing from a person's JSON read as empty strings. The second person has only a
        // lastname, so the full name is "Petrov" with no leading space.
        assertEquals("", persons.get(0).getPhone());
        assertEquals("Petrov", persons.get(1).getFullName());
        assertTrue(company.isFavorite(10));
        assertTrue(company.isFavorite(20));
        assertFalse(company.isFavorite(30));

        // Toggling an exposition that is already a favourite clears it on this object.
        company.toggleFavorite(20);
        assertFalse(company.isFavorite(20));
        // The first provider, made with "RU", still returns the Russian contacts for the same row.
        assertEquals("Москва", provider.select(7).getContactsLocalized());
    }
}
