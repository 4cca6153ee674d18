/*
 * Checks DianShiChannelLogoServer.getChannelInfo, which takes a country code, or a comma-separated
 * list of codes, and a channel name, and returns a DianShiChannelInfo holding a logo path and a
 * full name. The cases cover an exact cable sign with an HD suffix, a name prefix that maps to a
 * shared logo, a call sign guessed from a broadcast sign, a known name with no logo, and unknown
 * names or countries. Logo paths are the country folder and the file name, joined with
 * File.separator.
 */
package com.lanbera.android.dianshi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import org.junit.Test;

public class LogoMatchingTest {
    @Test
    public void exactCableSign() {
        DianShiChannelInfo info = DianShiChannelLogoServer.getChannelInfo("us", "BET HD");
        assertEquals("us" + File.separator + "bet.png", info.Logo);
        assertEquals("BET", info.FullName);
    }

    @Test
    public void prefixSign() {
        // A region-style code such as "en-us" still resolves to the us table.
        DianShiChannelInfo info = DianShiChannelLogoServer.getChannelInfo("en-us", "MC Jazz Lounge");
        assertEquals("Music Choice", info.FullName);
        assertEquals("us" + File.separator + "mc_.png", info.Logo);
    }

    @Test
    public void guessedCallSign() {
        assertEquals(LogoUS.ABC, DianShiChannelLogoServer.getChannelInfo("us", "KABC-DT").Logo);
    }

    @Test
    public void knownChannelWithoutLogo() {
        DianShiChannelInfo info = DianShiChannelLogoServer.getChannelInfo("us", "TELEMU");
        assertNotNull(info);
        assertNull(info.Logo);
    }

    @Test
    public void unknownNameAndCountry() {
        // An unmatched name gives null, not an info with empty fields. So does a country with no
        // table, even for a name the us table knows.
        assertNull(DianShiChannelLogoServer.getChannelInfo("us", "Zzzz 99"));
        assertNull(DianShiChannelLogoServer.getChannelInfo("xx", "BET HD"));
    }

    @Test
    public void otherCountryInList() {
        assertEquals("gb/bbc_one.png", DianShiChannelLogoServer.getChannelInfo("xx,gb", "BBC One").Logo);
        // GB does not guess or use the US cable table.
        assertNull(DianShiChannelLogoServer.getChannelInfo("gb", "BET HD"));
    }
}
