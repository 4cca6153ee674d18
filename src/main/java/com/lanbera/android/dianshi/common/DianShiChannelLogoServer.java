/*
 * Looks up channel info by logo name across a fixed table of country logo sets built once when the
 * class loads.
 */
package com.lanbera.android.dianshi.common;

import com.lanbera.util.Log;

public class DianShiChannelLogoServer {
    static DianShiChannelLogoCountryInfo[] _info = new DianShiChannelLogoCountryInfo[] {
            DianShiChannelLogoCountryInfo.createAU(),
            DianShiChannelLogoCountryInfo.createCA(),
            DianShiChannelLogoCountryInfo.createDK(),
            DianShiChannelLogoCountryInfo.createDE(),
            DianShiChannelLogoCountryInfo.createFR(),
            DianShiChannelLogoCountryInfo.createGB(),
            DianShiChannelLogoCountryInfo.createUS()
    };

    public static DianShiChannelInfo getChannelInfo(String country_s, String logo_name) {
        DianShiChannelInfo info;
        // Codes are tried in the given order and the first that yields a result wins; e.g. "XX,CA"
        // logs XX when no set supports it, then searches the sets supporting CA.
        String[] country_array_s = country_s.split(",");

        info = null;
        for (String countryName : country_array_s) {
            boolean found_country = false;

            for (DianShiChannelLogoCountryInfo countryInfo : _info) {
                if (countryInfo.supportCode(countryName)) {
                    found_country = true;
                    // Every supporting set is searched, so a later match overwrites an earlier
                    // one, even with null.
                    info = countryInfo.findChannelInfo(logo_name);
                }
            }

            if (!found_country) {
                Log.error("Unsupported country: " + countryName + ", try next...");
            }

            if (info != null) {
                break;
            }
        }
        return info;
    }
}
