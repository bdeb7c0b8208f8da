/*
 * Checks, under Robolectric, that SystemUtils turns "yyyy-MM-dd HH:mm:ss" server date strings into
 * a millisecond count and back. It also checks that rusToTranslit turns Cyrillic letters into
 * Latin ones and leaves digits, spaces and punctuation unchanged.
 */
package com.dranomex.leader.biot.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    @Test
    public void serverDateRoundTripsThroughMilliseconds() {
        long ms = SystemUtils.StringToDateLong("2026-03-14 09:26:53");
        assertEquals("2026-03-14 09:26:53", SystemUtils.dateLongToString(ms, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("09:26", SystemUtils.dateLongToString(ms, "HH:mm"));
        // A string one second later must give exactly 1000 more, which shows that the parse keeps
        // the seconds and counts in milliseconds.
        assertEquals(ms + 1000, SystemUtils.StringToDateLong("2026-03-14 09:26:54"));
        // No or unreadable date from the server
        assertEquals(0, SystemUtils.StringToDateLong(null));
        assertEquals(0, SystemUtils.StringToDateLong(""));
    }

    @Test
    public void rusToTranslitKeepsCaseAndOtherCharacters() {
        assertEquals("Shchukinskaya vystavka 2026", SystemUtils.rusToTranslit("Щукинская выставка 2026"));
        // The hard sign ъ is dropped and ё becomes e, so "Объём" gives "Obem"; a word in capitals,
        // such as "ЭКСПО", comes out in capitals as "EKSPO".
        assertEquals("Zhurnal \"Obem\" - EKSPO", SystemUtils.rusToTranslit("Журнал \"Объём\" - ЭКСПО"));
    }
}
