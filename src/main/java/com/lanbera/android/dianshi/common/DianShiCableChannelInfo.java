/*
 * Describes a cable channel by full name, logo path and category, and decides whether a channel
 * sign belongs to it either by prefix or by membership in a set of lowercased signs; the
 * constructor chosen fixes which test hasSign uses.
 */
package com.lanbera.android.dianshi.common;

import com.lanbera.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DianShiCableChannelInfo {
    public String FullName;
    public String Logo;
    public String Prefix;
    public Set<String> Signs = new HashSet<String>();
    public ChannelMatchMethod MatchType;
    public ChannelCategory Category = ChannelCategory.Undefined;

    public DianShiCableChannelInfo(String fullName, String logo, ChannelCategory category, String prefix) {
        this.FullName = fullName;
        // On Android the separator is "/", so logo "abc.png" becomes "us/abc.png".
        this.Logo = "us" + File.separator + logo;
        this.Prefix = prefix;
        MatchType = ChannelMatchMethod.MatchByPrefix;
        this.Category = category;
    }

    /**
     * A call with a category and exactly one sign binds to the prefix constructor instead, since
     * Java prefers the non-varargs overload.
     */
    public DianShiCableChannelInfo(String fullName, String logo, ChannelCategory category, String... signs) {
        this.FullName = fullName;
        this.Logo = "us" + File.separator + logo;

        for (String s : signs) {
            String lowers = s.toLowerCase();
            // Duplicates are logged and stored once; passing no signs leaves the set empty, so
            // hasSign never matches.
            if (this.Signs.contains(lowers)) {
                Log.error("Duplicated entry: " + lowers);
            } else {
                this.Signs.add(lowers);
            }
        }

        MatchType = ChannelMatchMethod.MatchByExact;
        this.Category = category;
    }

    public DianShiCableChannelInfo(String fullName, String logo, String... signs) {
        this(fullName, logo, ChannelCategory.Undefined, signs);
    }

    public Boolean hasSign(String sign) {
        // A null sign throws here; Prefix is compared as stored, against the lowercased sign.
        String lower_sign = sign.toLowerCase();
        if (MatchType == ChannelMatchMethod.MatchByPrefix) {
            return lower_sign.startsWith(Prefix);
        } else {
            return Signs.contains(lower_sign);
        }
    }

    public static enum ChannelMatchMethod {
        MatchByPrefix,
        MatchByExact
    }

    public static enum ChannelCategory {
        Undefined,
        NewsAndWeather,
        Movie,
        Music,
        Sport,
        KidsAndTeen,
        LifeStyle,
        ScienceAndDocumentary,
        Shopping,
        Local,
        Spanish,
        International,
        Premium,
        Religious,
        Variety,
        Other,
    }
}
