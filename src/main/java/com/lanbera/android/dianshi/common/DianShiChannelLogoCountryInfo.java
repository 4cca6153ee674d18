/*
 * Builds per-country tables that map broadcast channel names to logo icons, and looks names up in
 * them. Each instance holds a set of country codes, a map from normalized (lowercased, trimmed)
 * service name to DianShiChannelInfo, and a flag that turns on call-sign guessing. The static
 * create methods fill an instance through addIconWithChannel and addChannel, and findChannelInfo
 * can only match what was added that way. findChannelInfo normalizes the query and checks the map.
 * Only when the flag is set does it fall back to CableChannelInfo and to a four-letter call sign
 * that guessCallsign cuts from the start or end of the name. main and testGuessCallSign run that
 * extraction on sample names and only log what they get.
 */
package com.lanbera.android.dianshi.common;

import com.lanbera.util.Log;
import com.lanbera.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * An instance is filled once by a factory and then read through supportCode and findChannelInfo.
 * addChannel and addIconWithChannel write to a plain HashMap without synchronization, so an
 * instance that is still being filled must not be shared between threads.
 */
public class DianShiChannelLogoCountryInfo {

    /**
     * Read in findChannelInfo as a primitive boolean through auto-unboxing, so an instance built
     * with a null flag throws NullPointerException there once the direct map lookup misses. The
     * factories pass true only for the US and Canada.
     */
    private Boolean _guessCallSign;
    /**
     * The codes that supportCode checks against, kept as the varargs array the constructor
     * received, for example {"us", "en-us", "united states"} for createUS.
     */
    private String[] _countryCode;
    /**
     * Keys are service names already lowercased and trimmed by addChannel, so a lookup key must be
     * normalized the same way or it will never match.
     */
    private Map<String, DianShiChannelInfo> _channelInfo;

    /**
     * The map starts empty, so findChannelInfo finds nothing directly until channels are added.
     * Passing no codes leaves _countryCode as an empty array.
     */
    public DianShiChannelLogoCountryInfo(Boolean guessCallSign, String... code) {
        _channelInfo = new HashMap<String, DianShiChannelInfo>();
        _guessCallSign = guessCallSign;
        _countryCode = code;
    }

    /**
     * Asks Utils.caseInsensitiveInArray whether the given code is among the codes this instance
     * was built with. The factories pass only lowercase codes.
     */
    public Boolean supportCode(String code) {
        return Utils.caseInsensitiveInArray(code, _countryCode);
    }

    /**
     * Registers one channel under its normalized name, with Local as the category. A null
     * rawServiceName throws NullPointerException at the lowercase call. The icon string is stored
     * exactly as given, so paths such as "de/CNN Int..png" keep their case and spaces.
     */
    public void addChannel(String rawServiceName, String icon) {
        // Lowercasing and trimming here is what lets findChannelInfo match "KABC", "kabc" or "
        // kabc " to the same entry. The same normalized string becomes both name fields of the new
        // DianShiChannelInfo.
        String serviceName = rawServiceName.toLowerCase().trim();
        // The first registration of a name wins. A later addChannel with the same normalized name,
        // for example "TF1" and "tf1 ", leaves the earlier icon in place and only logs an error.
        if (!_channelInfo.containsKey(serviceName)) {
            DianShiChannelInfo info = new DianShiChannelInfo(serviceName,
                    serviceName,
                    icon,
                    DianShiCableChannelInfo.ChannelCategory.Local);
            _channelInfo.put(serviceName, info);
        } else {
            // Nothing is thrown on a duplicate, so a factory run goes on after this log line.
            Log.error("Already exit channel with name: " + serviceName);
        }
    }

    /**
     * Gives every listed name the same icon by calling addChannel once per name in order. A name
     * repeated within or across lists keeps the icon of its first call. Calling it with no names
     * adds nothing.
     */
    public void addIconWithChannel(String icon, String... serviceNames) {
        for (String s : serviceNames) {
            addChannel(s, icon);
        }
    }

    /**
     * Standalone entry point that runs the call-sign test on a throwaway instance. The flag and
     * the country code it passes play no part in the test.
     */
    public static void main(String argv[]) {
        DianShiChannelLogoCountryInfo info = new DianShiChannelLogoCountryInfo(false, "test");
        info.testGuessCallSign();
    }

    /**
     * For each sample name it tries guessCallsign first. Only if that gives null does it try
     * guessCallSignAtEnd on the raw, un-normalized name. It logs the call sign and the remainder,
     * or a failure line, and returns null in every case, so only the log output is useful.
     */
    public String testGuessCallSign() {
        // The samples cover names with the call sign first, names with it last, names shorter than
        // four characters and names with trailing spaces. "HDCNED  " is trimmed to "hdcned" and
        // yields call sign "cned" with rest "hd".
        String[] psipNames = new String[] {
                "ABCD HD",
                "ABCD-DT",
                "ABCD.DT",
                "ABCD_DT",
                "ABCD66",
                "ABCD",
                "ABCDEF",
                "ABC HD",
                "ABC",
                "A",
                "ABCDE HD",

                "WNED-HD",
                "WNED HD",
                "WNED SD",
                "WNED-DT",
                "WNED.DT",
                "WNED",
                "WNED66",
                "WNEDHD",
                "WC_WNED",
                "WC-WNED",
                "HDWNED",
                "HDKNED",
                "HDCNED  "
        };

        // Worked example: "WNED-HD" becomes "wned-hd"; the start check sees w,n,e,d and logs
        // CallSign "wned", Rest "-hd". "WC_WNED" fails at the start because '_' is not a letter,
        // so the end check gives "wned" with rest "wc_".
        for (String psip : psipNames) {
            String guessedName[] = guessCallsign(psip);
            // By this point guessCallsign has already tried the end of the lowercased, trimmed
            // name, so this second try can only differ through the case or surrounding spaces of
            // the raw string.
            if (guessedName == null) {
                guessedName = guessCallSignAtEnd(psip);
            }
            if (guessedName != null) {
                Log.info("CallSign: " + guessedName[0] + ", Rest: " + guessedName[1] + ", Name: " + psip);
            } else {
                Log.info("Unable to guess callsign from name: " + psip);
            }
        }
        // The method returns nothing meaningful; callers can rely only on the log lines.
        return null;
    }

    /**
     * Normalizes the name and then tries the start before the end, so a name matching both ways is
     * split at the start. Worked example: "ABCDEF" becomes "abcdef" and fails at the start because
     * 'a' is not k, w or c. At the end it sees "cdef", whose first letter is 'c', so the result is
     * {"cdef", "ab"}. A null rawName throws NullPointerException.
     */
    private String[] guessCallsign(String rawName) {
        // Because of this lowercasing, the uppercase branches in the two helpers never fire when
        // they are called from here. The returned call sign is lowercase, which matches the keys
        // of _channelInfo.
        String psipName = rawName.toLowerCase().trim();
        String result[] = null;
        // Start takes priority: "wned66" yields {"wned", "66"} here and never reaches the end
        // check, which would fail anyway since '6' is not a letter.
        result = guessCallSignAtStart(psipName);
        if (result == null) {
            result = guessCallSignAtEnd(psipName);
        }
        return result;
    }

    // Call sign at the start: K/W/C followed by three letters; returns {callSign, rest}.
    private String[] guessCallSignAtStart(String psipName) {
        // null means no call sign was found. Otherwise the array holds two elements: the
        // four-character call sign first and the rest of the name second.
        String result[] = null;
        int psipNameLen = psipName.length();
        // Names shorter than four characters, such as "abc" or "a", can't be split, so
        // three-letter call signs such as "KGO" or "WLS" are found only by an exact map lookup.
        if (psipNameLen >= 4) {
            char c1 = psipName.charAt(0);
            char c2 = psipName.charAt(1);
            char c3 = psipName.charAt(2);
            char c4 = psipName.charAt(3);

            // Accepts k, w or c in either case followed by any three characters for which
            // Character.isLetter holds, which includes non-ASCII letters. Digits and punctuation
            // in the first four places reject the name, so "abc hd" fails at 'a' and "wc_wned"
            // fails at '_'.
            if ((c1 == 'k' || c1 == 'w' || c1 == 'c' || c1 == 'K' || c1 == 'W' || c1 == 'C')
                    && Character.isLetter(c2) && Character.isLetter(c3) && Character.isLetter(c4)) {
                result = new String[2];
                // The rest keeps whatever separator follows the call sign: "wned-hd" gives rest
                // "-hd" and "wned hd" gives rest " hd". The rest is empty when the name is exactly
                // four characters.
                result[0] = psipName.substring(0, 4);
                result[1] = psipName.substring(4);
            }
        }
        return result;
    }

    // Call sign at the end: K/W/C followed by three letters; returns {callSign, rest}.
    private String[] guessCallSignAtEnd(String psipName) {
        // Same contract as guessCallSignAtStart, but the call sign is read from the last four
        // characters, so the rest is the prefix.
        String result[] = null;
        int psipNameLen = psipName.length();
        // The length guard keeps the psipNameLen - 4 index from going negative. A three-character
        // name returns null rather than throwing.
        if (psipNameLen >= 4) {
            // Worked example: "hdwned" has length 6, so the four characters checked are at indexes
            // 2 to 5, namely w,n,e,d. That gives call sign "wned" and rest "hd".
            char c1 = psipName.charAt(psipNameLen - 4);
            char c2 = psipName.charAt(psipNameLen - 3);
            char c3 = psipName.charAt(psipNameLen - 2);
            char c4 = psipName.charAt(psipNameLen - 1);

            // "abcd hd" fails here because its last four characters are "d hd" and 'd' is not k, w
            // or c. Called from testGuessCallSign on the raw string, trailing spaces are not
            // trimmed, so "HDCNED  " would end in spaces and fail at this check.
            if ((c1 == 'k' || c1 == 'w' || c1 == 'c' || c1 == 'K' || c1 == 'W' || c1 == 'C')
                    && Character.isLetter(c2) && Character.isLetter(c3) && Character.isLetter(c4)) {
                result = new String[2];
                // For "wc-wned" the call sign is "wned" and the rest is "wc-", with the separator
                // left on the prefix.
                result[0] = psipName.substring(psipNameLen - 4);
                result[1] = psipName.substring(0, psipNameLen - 4);
            }
        }
        return result;
    }

    /**
     * Looks a name up in three stages: the exact normalized name in this table; then, only if
     * _guessCallSign is set, the same name in CableChannelInfo; then a guessed call sign, tried
     * against this table and then CableChannelInfo. It returns null if every stage misses. A null
     * raw_name throws NullPointerException.
     */
    public DianShiChannelInfo findChannelInfo(String raw_name) {
        // The query is normalized the same way addChannel normalizes keys, so "ABC1" and " abc1"
        // both find the AU entry registered as "ABC1".
        String name = raw_name.toLowerCase().trim();
        // A direct hit returns the shared instance stored in the map, not a copy, so callers that
        // change it change the table.
        if (_channelInfo.containsKey(name)) {
            return _channelInfo.get(name);
        } else if (_guessCallSign) {
            // The cable table is checked on the full name before any call-sign guessing, so a
            // cable entry whose name happens to start with k, w or c and three letters is matched
            // whole rather than cut down.
            DianShiChannelInfo cable_info = CableChannelInfo.findCableChannelInfo(name);
            if (cable_info != null) {
                // The result carries the caller's normalized name as its first field, with full
                // name, logo and category copied from the cable entry. It is a new object on each
                // call.
                return new DianShiChannelInfo(
                        name,
                        cable_info.FullName,
                        cable_info.Logo,
                        cable_info.Category);
            }

            // Worked example for the US table: "WNED-HD" misses as "wned-hd", and if the cable
            // table also misses, the guess gives "wned". That is registered in the PBS list, so
            // the PBS entry is returned.
            String[] guessed = guessCallsign(name);
            if (guessed != null) {
                String guessed_s = guessed[0];
                // The guessed call sign is already lowercase, so it can hit keys normalized by
                // addChannel directly. This returns the stored entry, whose names are the call
                // sign and not the query.
                if (_channelInfo.containsKey(guessed_s)) {
                    return _channelInfo.get(guessed_s);
                }

                // Second cable lookup, this time by call sign. Unlike the hit above, the result is
                // rebuilt with the original full query name, not the call sign.
                cable_info = CableChannelInfo.findCableChannelInfo(guessed_s);
                if (cable_info!= null) {
                    return new DianShiChannelInfo(
                            name,
                            cable_info.FullName,
                            cable_info.Logo,
                            cable_info.Category);
                }
            }
        }

        // Reached when nothing matches, when guessing is off, or when the name yields no
        // four-letter call sign. Callers must handle null.
        return null;
    }

    /**
     * Builds the US table with guessing on, so names like "WABC-DT" or "HD KABC" can resolve
     * through the call sign. Each network list shares one logo through addIconWithChannel. Any
     * name listed under two networks keeps the logo of the earlier list, because addChannel keeps
     * the first registration.
     */
    public static DianShiChannelLogoCountryInfo createUS() {
        // The three codes are what supportCode matches for this table.
        DianShiChannelLogoCountryInfo country = new DianShiChannelLogoCountryInfo(true, "us", "en-us", "united states");
        // The LogoUS fields are used only as icon strings here; this class does not read their
        // content.
        country.addIconWithChannel(LogoUS.Univision,
                "KAKW", "KCEC", "KDTV", "KEYU", "KFTV", "KINC", "KINT", "KLDO", "KLUZ",
                "KMEX", "KNIC", "KNVO", "KORO", "KPMR", "KSMS", "KTVW", "KUNP", "KUNS",
                "KUPB", "KUTH", "KUVE", "KUVN", "KUVS", "KVSN", "KWEX", "KXLN",
                "WFDC", "WGBO", "WJAL", "WLII", "WLTV", "WNYI", "WORA", "WQHS", "WSTE",
                "WSUR", "WUNI", "WUVC", "WUVG", "WUVN", "WUVP", "WVEA", "WVEN", "WXTV",
                "KVYE" , "KUOK");

        // Entries with fewer than four letters, such as "KGO", "WLS", "WSB" and "WOI", can be
        // found only by their exact name, since call-sign guessing needs four characters.
        country.addIconWithChannel(LogoUS.ABC,
                "KAAL","KABC","KABY","KAEF","KAIT","KAKE","KAMC","KAPP","KAQY","KATC",
                "KATN","KATU","KATV","KAVU","KBMY","KCAU","KCRG","KDKF","KDNL","KDRV",
                "KDUH","KERO","KESQ","KETV","KEYT","KEZI","KFBB","KFSN","KGO","KGTV",
                "KGUN","KHBS","KHGI","KHOG","KHSD","KHVO","KIFI","KIII","KIMO","KITV",
                "KIVI","KJCT","KJUD","KLAX","KLBY","KLKN","KLTV","KMAU","KMBC","KMCY",
                "KMGH","KMID","KMIZ","KNXV","KOAT","KOCO","KOCT","KODE","KOHD","KOLO",
                "KOMO","KOTA","KOVT","KPOB","KPRY","KQCK","KQTV","KRCR","KRDO","KRGV",
                "KRWF","KSAT","KSAX","KSFY","KSGW","KSPR","KSTP","KSVI","KSWO","KTBS",
                "KTGM","KTKA","KTMF","KTNV","KTRE","KTRK","KTUL","KTVO","KTVX","KTWO",
                "KUPK","KVEW","KVIA","KVUE","KWNB","KWYB","KXLY","KXTV","KXXV","WAAY",
                "WABC","WABG","WAOW","WAPT","WATE","WATM","WBAY","WBBJ","WBKO","WBRZ",
                "WBUP","WCDC","WCFT","WCHS","WCIV","WCJB","WCPO","WCTI","WCVB","WDAY",
                "WDAZ","WDHN","WDIO","WEAR","WEHT","WENY","WEWS","WFAA","WFTS","WFTV",
                "WGGB","WGNO","WGTQ","WGTU","WHAM","WHAS","WHOI","WHSV","WHTM","WIRT",
                "WISN","WJBF","WJCL","WJET","WJLA","WJRT","WJSU","WJXX","WKBW","WKDH",
                "WKOW","WKPT","WKRN","WLAJ","WLNE","WLOS","WLOX","WLS","WMAR","WMBB",
                "WMDT","WMTW","WMUR","WNCF","WNEP","WOAY","WOI","WOLO","WOTV","WPBF",
                "WPDE","WPGA","WPLG","WPTA","WPTY","WPVI","WQAD","WQOW","WRDQ","WRIC",
                "WRTV","WSB","WSET","WSIL","WSOC","WSVI","WSYR","WSYX","WTAE","WTEN",
                "WTNH","WTOK","WTVC","WTVD","WTVG","WTVM","WTVO","WTVQ","WTXL","WUTR",
                "WVEC","WVII","WVNY","WWAY","WWSB","WWTI","WXLV","WXOW","WXYZ","WYOW",
                "WYTV","WZVI","WZVN","WZZM","WBMA");
        country.addIconWithChannel(LogoUS.CBS,
                "KAUZ","KBAK","KBCI","KBIM","KBSD","KBSH","KBSL","KBTX","KBZK","KCBS",
                "KCBY","KCCI","KCCO","KCCW","KCLO","KCNC","KCOY","KCTV","KDBC","KDKA",
                "KDLH","KDLO","KELO","KENS","KEPR","KEYC","KEYE","KFDA","KFDM","KFMB",
                "KFSM","KFVS","KGAN","KGBT","KGIN","KGMB","KGMD","KGMV","KGPE","KGWC",
                "KGWL","KGWN","KGWR","KHOU","KHQA","KHSL","KIDK","KIMA","KIMT","KION",
                "KIRO","KKTV","KLAS","KLBK","KLEW","KLFY","KLST","KMEG","KMOV","KMTV",
                "KMVT","KNOE","KOAM","KOIN","KOLD","KOLN","KOLR","KOSA","KOTV","KOVR",
                "KPHO","KPIC","KPIX","KPLO","KRCG","KREG","KREM","KREX","KREY","KREZ",
                "KRQE","KRTV","KSLA","KSTF","KTAB","KTHV","KTNL","KTVA","KTVL","KTVN",
                "KTVQ","KTVT","KUBD","KUSG","KUTV","KVAL","KVIH","KVII","KVIQ","KWCH",
                "KWTV","KWTX","KXII","KXJB","KXLF","KXMA","KXMB","KXMC","KXMD","KYTX",
                "KYW","KZTV","WAFB","WAKA","WANE","WBBM","WBKB","WBNG","WBNS","WBTV",
                "WBTW","WBZ","WCAV","WCAX","WCBI","WCBS","WCCO","WCIA","WCSC","WCTV",
                "WDBJ","WDEF","WDJT","WDTV","WEVV","WFMY","WFOR","WFRV","WFSB","WGCL",
                "WGFL","WGME","WHBF","WHIO","WHLT","WHNT","WHP","WIAT","WIBW","WIFR",
                "WINK","WISC","WISH","WIVB","WJHL","WJMN","WJTV","WJZ","WKBN","WKBT",
                "WKMG","WKRC","WKRG","WKYT","WLFI","WLKY","WLNS","WLTX","WMAZ","WMBD",
                "WMDN","WNCT","WNEG","WNEM","WOIO","WOWK","WPEC","WPRI","WRAL","WRBL",
                "WRDW","WREG","WRGB","WROC","WSAW","WSBT","WSEE","WSPA","WSWG","WTAJ",
                "WTEV","WTHI","WTKR","WTOC","WTOL","WTRF","WTSP","WTVF","WTVH","WTVR",
                "WTVY","WUSA","WVLT","WVNS","WVXF","WWJ","WWL","WWMT","WWNY","WWTV",
                "WWUP","WXVT","WYMT","WYOU");

        // Call signs shorter than four characters in this list, such as "WGN", are likewise
        // reachable only by exact name.
        country.addIconWithChannel(LogoUS.CW,
                "KBCW","KSTW","WGNT","WPCW","WPSG","WTOG","WUPA","KASN","KASW","KASY",
                "KBCA","KCEB","KCWE","KCWI","KCWK","KCWL","KCWX","KDAF","KDMI","KFRE",
                "KGCW","KHCW","KLCW","KLWB","KMAX","KMTF","KNIN","KNVA","KOCB","KPLR",
                "KPXJ","KQCW","KRCW","KREN","KRWB","KSCW","KSKN","KTLA","KTVK","KUCW",
                "KVCW","KWBA","KWBQ","KWGN","KWKB","KWSD","KWWT","KXVO","WAZE","WBDT",
                "WBKI","WBMM","WBNX","WBPG","WBSF","WBUI","WBUW","WBXX","WCVI","WCWG",
                "WCWJ","WCWN","WDBB","WDCW","WFLI","WGN","WGSA","WHDF","WIWB","WJZY",
                "WKBD","WKCF","WLFL","WLGA","WLMT","WLVI","WLWC","WLYH","WNAB","WNLO",
                "WNOL","WNUV","WPIX","WPXT","WQCW","WRBJ","WSFL","WSWB","WTLF","WTTK",
                "WTTO","WTTV","WTVX","WTXX","WUCW","WUPV","WVTV","WWHO","WWMB","WXCW",
                "WYCW","WZRB","KIAH","WSTQ","WCCT");
        country.addIconWithChannel(LogoUS.ETV,
                "KAZQ","KBSV","KETC","KLVX","KMTP","KNXT","KSCE","KSPX","WATC","WBEC",
                "WELU","WFME","WFSU","WIPM","WNMU","WNVC","WNVT","WNYE","WPNE","WQPT",
                "WTCT","WTGL","WUJA","WUSI","WYBE");
        country.addIconWithChannel(LogoUS.FOX,
                "KAAS","KABB","KADN","KAII","KARD","KASA","KAYU","KBRR","KBSI","KBTZ",
                "KBVU","KCBA","KCIT","KCPQ","KCVU","KDFW","KDSM","KDVR","KECY","KEVN",
                "KFCT","KFFX","KFJX","KFNB","KFNE","KFNR","KFOX","KFQX","KFTC","KFXA",
                "KFXF","KFXK","KFXP","KHAW","KHMT","KHON","KIDY","KIVV","KJRR","KJTL",
                "KJTV","KLJB","KLMN","KLRT","KLSR","KLWY","KMMF","KMPH","KMSB","KMSP",
                "KMSS","KMVU","KNDX","KNRR","KOCW","KOKH","KOKI","KPEJ","KPTH","KPTM",
                "KPTV","KQDS","KRIV","KRXI","KSAS","KSAZ","KSFX","KSNB","KSTU","KSWB",
                "KTBC","KTBY","KTRV","KTTM","KTTV","KTTW","KTVG","KTVI","KTVU","KTXL",
                "KUQI","KVCT","KVHP","KVRR","KVTV","KVVU","KWKT","KXLT","KXND","KXRM",
                "KXTF","KXVA","KYLE","KYOU","WACH","WAGA","WALA","WAWS","WBFF","WBRC",
                "WCCB","WCCU","WCOV","WDAF","WDBD","WDFX","WDKY","WDRB","WDSI","WEMT",
                "WEUX","WFFF","WFFT","WFLD","WFLX","WFQX","WFTX","WFUP","WFXB","WFXG",
                "WFXI","WFXL","WFXP","WFXR","WFXS","WFXT","WFXV","WFXW","WGHP","WGMB",
                "WGXA","WHBQ","WHNS","WICZ","WITI","WJBK","WJKT","WJW","WLAX","WLOV",
                "WLUK","WMQF","WMSN","WNAC","WNTZ","WNYW","WOFL","WOGX","WOLF","WPFO",
                "WPGH","WPGX","WPMT","WQRF","WRAZ","WRGT","WRLH","WRSP","WSFX","WSJV",
                "WSMH","WSVN","WSYM","WSYT","WTAT","WTGS","WTIC","WTLH","WTNZ","WTTE",
                "WTTG","WTVT","WTVW","WTXF","WUHF","WUPW","WUTV","WVAH","WVBT","WVFX",
                "WVUE","WWCP","WWCW","WXIN","WXIX","WXMI","WXTX","WXXA","WXXV","WYDC",
                "WYDO","WYZZ","WZDX","WZTV","KTUV" , "WBOC");
        // "ION" and "IONLife" are not call-sign shaped, so they match only as exact names.
        // "IONLife" is stored as "ionlife".
        country.addIconWithChannel(LogoUS.Ion,
                "WINP","WQEX","KFPX","KGPX","KKPX","KLEI","KOPX","KPPX","KPXB","KPXC",
                "KPXD","KPXE","KPXG","KPXL","KPXM","KPXN","KPXO","KPXR","KTPX","KUPX",
                "KWPX","WBNA","WBPX","WCPX","WDPX","WEPX","WFPX","WGPX","WHPX","WIPX",
                "WLPX","WNMN","WNPX","WOPX","WPPX","WPXA","WPXC","WPXD","WPXE","WPXG",
                "WPXH","WPXJ","WPXK","WPXL","WPXM","WPXN","WPXP","WPXQ","WPXR","WPXU",
                "WPXV","WPXW","WPXX","WQPX","WRPX","WSPX","WTPX","WUPX","WVPX","WWPX",
                "WXPX","WYPX","WZPX","ION", "IONLife");
        country.addIconWithChannel(LogoUS.MyNetworkTV,
                "KCOP","KDFI","KMYQ","KTVD","KTXH","KUPT","KUTP","WCTX","WDCA","WFTC",
                "WPWR","WUFX","WUTB","WWOR", "KEJB", "WACY", "WAOE", "WATL", "WCFN", "WHTV",
                "WNYA", "WNDY", "KMYT", "KTTU", "WUPL", "KPDX", "WMYO", "WRJM", "KAIL",
                "KAME", "KAUT", "KCPM", "KJZZ", "KMTW", "KMYS", "KPBI", "KSHV", "KSMO",
                "KUVI", "KVMY", "KWBM", "KYES", "WABM", "WCGV", "WDKA", "WFGX", "WKTC",
                "WMMP", "WMYA", "WMYD", "WMYV", "WNYO", "WNYS", "WPHL", "WPME", "WPMY",
                "WQMY", "WRBU", "WRBW", "WRDC", "WSTR", "WTTA", "WTVZ", "WUXP", "WUAB",
                "WSBK", "KQCA", "WBFS", "KZJO", "WAMY", "WBPN", "WXSP");
        // "KOB", "KGW", "KHQ", "KSL", "WHO", "WIS", "WMC" and "WRC" need exact matches. A name
        // such as "KOB-DT" fails to guess because '-' is not a letter.
        country.addIconWithChannel(LogoUS.NBC,
                "KAMR","KARE","KARK","KBAO","KBBJ","KBFD","KBJR","KBTV","KCBD","KCEN",
                "KCFW","KCRA","KCWY","KDLT","KDLV","KECI","KENV","KETK","KFDX","KFOR",
                "KFYR","KGET","KGNS","KGW","KHAS","KHBC","KHNL","KHQ","KIEM","KING",
                "KJRH","KJWY","KKCO","KMCB","KMIR","KMOT","KMTR","KNAZ","KNBC","KNBN",
                "KNDO","KNDU","KNOP","KNSD","KNTV","KNVN","KNWA","KOAA","KOBF","KOBG",
                "KOBI","KOBR","KOB","KOGG","KOMU","KOTI","KPLC","KPNX","KPRC","KPVI",
                "KQCD","KRBC","KRII","KRNV","KSAN","KSBW","KSBY","KSDK","KSEE","KSHB",
                "KSL","KSNC","KSNF","KSNG","KSNK","KSNT","KSNW","KSWY","KTAL","KTCW",
                "KTEN","KTIV","KTSM","KTTC","KTUU","KTVB","KTVE","KTVF","KTVH","KTVM",
                "KTVZ","KUAM","KULR","KUMV","KUSA","KVBC","KVEO","KVLY","KVNV","KVOA",
                "KWAB","KWES","KWHY","KWNV","KWQC","KWWL","KXAM","KXAN","KXAS","KYMA",
                "KYTV","KYUS","WAFF","WALB","WAND","WAVE","WAVY","WBAL","WBBH","WBIR",
                "WBOY","WBRE","WCAU","WCBD","WCMH","WCNC","WCSH","WDAM","WDIV","WDSU",
                "WDTN","WEAU","WECT","WEEK","WESH","WETM","WEYI","WFIE","WFLA","WFMJ",
                "WGAL","WGBA","WGBC","WGEM","WGRZ","WHAG","WHDH","WHEC","WHIZ","WHO",
                "WICD","WICS","WICU","WILX","WIS","WISE","WITN","WIVT","WJAC","WJAR",
                "WJFW","WJHG","WKAQ","WKEF","WKTV","WKYC","WLBT","WLBZ","WLEX","WLIO",
                "WLTZ","WLUC","WLWT","WMAQ","WMC","WMGM","WMGT","WMTV","WNBC","WNCN",
                "WNDU","WNKY","WNNE","WNWO","WNYT","WOAI","WOOD","WOWT","WPBN","WPMI",
                "WPSD","WPTV","WPTZ","WPXI","WRCB","WRC","WREX","WSAV","WSAZ","WSFA",
                "WSLS","WSMV","WSTM","WTAP","WTHR","WTLV","WTMJ","WTOM","WTOV","WTVA",
                "WTVJ","WTWC","WTWO","WVIT","WVLA","WVTM","WVVA","WWBT","WWLP","WXIA",
                "WXII","WYFF","WWDP", "WBGH", "KBCB");
        country.addIconWithChannel(LogoUS.PBS,
                "KACV","KAET","KAFT","KAID","KAKM","KAMU","KAWB","KAWE","KBDI","KBHE",
                "KBIN","KBME","KBTC","KBYU","KCDT","KCET","KCGE","KCKA","KCOS","KCPT",
                "KCSD","KCSM","KCTS","KCWC","KDCK","KDIN","KDSD","KDSE","KEDT","KEET",
                "KEMV","KENW","KEPB","KERA","KESD","KETA","KETG","KETS","KETZ","KFME",
                "KFTS","KGFE","KGTF","KHET","KHIN","KHNE","KIIN","KIPT","KISU","KIXE",
                "KJRE","KLCS","KLNE","KLPA","KLPB","KLRN","KLRU","KLTL","KLTM","KLTS",
                "KMBH","KMDE","KMEB","KMNE","KMOS","KNCT","KNMD","KNME","KNPB","KOAB",
                "KOAC","KOCE","KOED","KOET","KOOD","KOPB","KOZJ","KOZK","KPBT","KPNE",
                "KPSD","KPTS","KPTW","KQED","KQET","KQIN","KQSD","KRCB","KRIN","KRMA",
                "KRMJ","KRMU","KRMZ","KRNE","KRSC","KRWG","KSIN","KSMN","KSMQ","KSPS",
                "KSRE","KSWK","KSYS","KTCA","KTCI","KTEH","KTEJ","KTIN","KTNE","KTNW",
                "KTOO","KTSC","KTSD","KTVR","KTWU","KTXT","KUAC","KUAS","KUAT","KUED",
                "KUEN","KUES","KUEW","KUFM","KUHT","KUID","KUON","KUSD","KUSM","KVCR",
                "KVIE","KVPT","KWBU","KWCM","KWET","KWKS","KWSE","KWSU","KWYP","KXNE",
                "KYIN","KYNE","KYVE","KZSD","WABW","WACS","WAIQ","WBCC","WBGU","WBIQ",
                "WBRA","WCBB","WCES","WCET","WCEU","WCFE","WCIQ","WCML","WCMU","WCMV",
                "WCMW","WCNY","WCPB","WCTE","WCVE","WCVN","WCVW","WDCQ","WDIQ","WDPB",
                "WDSE","WEAO","WEBA","WEDH","WEDN","WEDU","WEDW","WEDY","WEIQ","WEIU",
                "WEKW","WENH","WETA","WETK","WETP","WFIQ","WFPT","WFSG","WFUM","WFWA",
                "WFXU","WFYI","WGBH","WGBX","WGBY","WGCU","WGIQ","WGPT","WGTE","WGTV",
                "WGVK","WGVU","WHA","WHIQ","WHLA","WHMC","WHRM","WHRO","WHTJ","WHUT",
                "WHWC","WHYY","WIIQ","WILL","WIPB","WIPR","WITF","WITV","WJCT","WJPM",
                "WJSP","WJWJ","WKAR","WKAS","WKGB","WKHA","WKLE","WKMA","WKMJ","WKMR",
                "WKMU","WKNO","WKOH","WKON","WKOP","WKPC","WKPD","WKPI","WKSO","WKYU",
                "WKZT","WLAE","WLED","WLEF","WLIW","WLJT","WLPB","WLRN","WLVT","WMAB",
                "WMAE","WMAH","WMAO","WMAU","WMAV","WMAW","WMEA","WMEB","WMEC","WMED",
                "WMEM","WMFE","WMHT","WMPB","WMPN","WMPT","WMSY","WMTJ","WMUM","WMVS",
                "WMVT","WNED","WNEH","WNEO","WNET","WNGH","WNIN","WNIT","WNJB","WNJN",
                "WNJS","WNJT","WNPB","WNPI","WNPT","WNSC","WNTV","WOSU","WOUB","WOUC",
                "WPBA","WPBO","WPBS","WPBT","WPBY","WPSU","WPTD","WPTO","WQEC","WQED",
                "WQLN","WQTO","WRET","WRJA","WRLK","WRPT","WSBE","WSBN","WSEC","WSIU",
                "WSKA","WSKG","WSRE","WSWP","WTCI","WTIU","WTJX","WTTW","WTVI","WTVP",
                "WTVS","WUFT","WUNC","WUND","WUNE","WUNF","WUNG","WUNJ","WUNK","WUNL",
                "WUNM","WUNP","WUNU","WUSF","WVAN","WVER","WVIA","WVIZ","WVPT","WVPY",
                "WVTA","WVTB","WVUT","WWPB","WXEL","WXGA","WXXI","WYCC","WYES","WYIN",
                "KPBS", "WUGA", "WCMZ");
        country.addIconWithChannel(LogoUS.TeleFutura,
                "KAJB","KFPH","KFSF","KFTH","KFTR","KFTU","KSTR","KTFD","KTFF","KTFK",
                "KTFN","KTFQ","WAMI","WFTT","WFTY","WFUT","WOTF","WUTF","WXFT", "WFPA",
                "WMDO");
        country.addIconWithChannel(LogoUS.TeleMundo,
                "KBLR","KDEN","KHRR","KNSO","KSTS","KTAS","KTAZ","KTDO","KTEL","KTLM",
                "KTMD","KTUZ","KVDA","KVEA","KXTX","WNEU","WNJU","WOLE","WSCV","WSNS",
                "WWSI","KULX","KUTU", "WYTU", "KGLA");

        // These last three use literal icon paths instead of LogoUS fields. "qubo" and "TCN" also
        // only match exactly.
        country.addIconWithChannel("us/qubo.png",
                "qubo");
        country.addIconWithChannel("us/tcn.png",
                "TCN");
        country.addIconWithChannel("us/tct.png",
                "WNYB");
        return country;
    }

    /**
     * Builds the Canadian table with guessing on. Many Canadian call signs begin with C, which
     * guessCallSign accepts just as it accepts K or W.
     */
    public static DianShiChannelLogoCountryInfo createCA() {
        // Only "ca" and "en-ca" are accepted by supportCode for this table.
        DianShiChannelLogoCountryInfo country = new DianShiChannelLogoCountryInfo(true, "ca", "en-ca");
        // "CBLTDT" is six characters and matches only as an exact name. A query like "CBLT HD" is
        // cut to "cblt", which is also in this list, so both reach the same logo.
        country.addIconWithChannel(LogoCanada.CBC,
                "CBLTDT",
                "CBXT",
                "CBWT",
                "CBUT",
                "CBRT",
                "CBOT",
                "CBNT",
                "CBMT",
                "CBLT",
                "CBKT",
                "CBKST",
                "CBIT",
                "CBHT",
                "CBET",
                "CBCT",
                "CBAT",
                "CKWS",
                "CKSA",
                "CKPR",
                "CJDC",
                "CHEX",
                "CFTK",
                "CHAK",
                "CFYK",
                "CFWH",
                "CFFB");
        // "CIII-HD" and "CIII-SD" are registered as exact names. A variant such as "CIII DT" still
        // reaches "ciii" through the guessed call sign.
        country.addIconWithChannel(LogoCanada.Global,
                "CKND",
                "CKMI",
                "CITV",
                "CISA",
                "CIII",
                "CIII-HD",
                "CIII-SD",
                "CIHF",
                "CICT",
                "CHBC",
                "CHAN",
                "CFSK",
                "CFRE",
                "CHFD");
        // "CITYTV" would otherwise be split by guessing into call sign "city" and rest "tv".
        // "city" is also registered, so both routes give the same icon.
        country.addIconWithChannel(LogoCanada.City,
                "CKVU",
                "CKEM",
                "CKAL",
                "CITY",
                "CHMI",
                "CKPG",
                "CHAT",
                "CFJC",
                "CITYTV");
        // "CKY" is three characters and therefore reachable only by exact name.
        country.addIconWithChannel(LogoCanada.CTV,
                "CKY",
                "CKNY",
                "CKLT",
                "CKCW",
                "CKCO",
                "CKCK",
                "CJOH",
                "CJCH",
                "CJCB",
                "CIVT",
                "CITO",
                "CIPA",
                "CICI",
                "CICC",
                "CHBX",
                "CFRN",
                "CFQC",
                "CFCN",
                "CFCF",
                "CJBN",
                "CITL",
                "CFTO");
        country.addIconWithChannel(LogoCanada.SRC,
                "CKTV",
                "CKTM",
                "CKSH",
                "CJBR",
                "CBXF",
                "CBWF",
                "CBVT",
                "CBUF",
                "CBST",
                "CBRF",
                "CBOF",
                "CBLF",
                "CBKF",
                "CBGA",
                "CBFT",
                "CBEF",
                "CBAF",
                "CKRT",
                "CKRN");
        country.addIconWithChannel(LogoCanada.TVA,
                "CJPM",
                "CHLT",
                "CHEM",
                "CFTM",
                "CFER",
                "CFCM",
                "CIMT",
                "CHOT",
                "CHAU",
                "CFEM");
        country.addIconWithChannel(LogoCanada.V,
                "CFJP",
                "CFAP",
                "CFVS",
                "CFTF",
                "CFRS",
                "CFKS",
                "CFKM",
                "CFGS");
        country.addIconWithChannel(LogoCanada.A,
                "CKVR",
                "CIVI",
                "CHWI",
                "CHRO",
                "CFPL");
        country.addIconWithChannel(LogoCanada.Access,
                "CJAL",
                "CIAN");

        country.addIconWithChannel(LogoCanada.APTN,
                "CHWT",
                "CHTY");
        country.addIconWithChannel(LogoCanada.CTS,
                "CKES",
                "CKCS",
                "CITS");
        country.addIconWithChannel(LogoCanada.JoyTV,
                "CIIT",
                "CHNU");
        // "OMNI" does not start with k, w or c, so it can't be reached by guessing and needs an
        // exact match.
        country.addIconWithChannel(LogoCanada.OMNI,
                "CJMT",
                "CJEO",
                "CJCO",
                "CHNM",
                "CFMT",
                "OMNI");
        // "TVO" is matched only exactly, because it is too short and has the wrong first letter
        // for guessing.
        country.addIconWithChannel(LogoCanada.TVO,
                "TVO");
        return country;
    }

    /**
     * Builds the Australian table with guessing off, so findChannelInfo returns only exact matches
     * of the normalized names added here.
     */
    public static DianShiChannelLogoCountryInfo createAU() {
        // With the flag false, findChannelInfo never consults CableChannelInfo for this table.
        DianShiChannelLogoCountryInfo country = new DianShiChannelLogoCountryInfo(false, "au", "en-au");
        // addChannel is used one name at a time here because almost every name has its own icon.
        country.addChannel("ONE", "au/one.png");
        country.addChannel("ABC1", "au/abc.png");
        country.addChannel("Nine", "au/nine.png");
        country.addChannel("TEN Digital", "au/ten.png");
        country.addChannel("ELEV", "au/eleven.png");
        // The whole string, slash and spaces included, is the key "abc2 / abc4"; a broadcast name
        // of just "ABC2" would not match.
        country.addChannel("ABC2 / ABC4", "au/abc2.png");
        country.addChannel("ABC3", "au/abc3.png");
        country.addChannel("ABC News 24", "au/abc-news-24.png");
        country.addChannel("GEM", "au/gem.png");
        country.addChannel("SBS ONE", "au/sbs-one.png");
        country.addChannel("SBS TWO", "au/sbs-two.png");
        // "ELEV" and "ELEVEN" are separate keys that share one icon path.
        country.addChannel("ELEVEN", "au/eleven.png");
        country.addChannel("GO!", "au/go.png");
        country.addChannel("SBS 3", "au/sbs.png");
        country.addChannel("SBS 4", "au/sbs.png");
        country.addChannel("SBS HD", "au/sbs.png");
        country.addChannel("Nine Digital", "au/nine.png");
        country.addChannel("TVSN", "au/tvsn.png");
        country.addChannel("7TWO", "au/7network_two.png");
        country.addChannel("7 Digital", "au/seven.png");
        country.addChannel("7 Digital 1", "au/seven.png");
        country.addChannel("7mate", "au/seven-mate.png");
        return country;
    }

    /**
     * Builds the UK table with guessing off; lookups must match the normalized names exactly.
     */
    public static DianShiChannelLogoCountryInfo createGB() {
        // supportCode for this table accepts only "gb" and "en-gb".
        DianShiChannelLogoCountryInfo country = new DianShiChannelLogoCountryInfo(false, "gb", "en-gb");
        country.addChannel("More 4", "gb/more4.png");
        country.addChannel("E4", "gb/E4.png");
        // Keys keep symbols such as '+' and '*', so "E4+1" and "E4 +1" are different keys.
        country.addChannel("E4+1", "gb/E4+1.png");
        country.addChannel("Channel 4", "gb/channel4.png");
        country.addChannel("Channel 4+1", "gb/channel4.png");
        country.addChannel("5*", "gb/channel5_star.png");
        country.addChannel("5 USA", "gb/channel5_usa.png");
        country.addChannel("Dave", "gb/dave_uktv.png");
        country.addChannel("Food Network", "gb/food_network_uk.png");
        country.addChannel("Gems TV", "gb/gems_tv.png");
        country.addChannel("QVC", "gb/qvc_uk.png");
        country.addChannel("QUEST", "gb/quest.png");
        country.addChannel("bid", "gb/bid_tv.png");
        country.addChannel("Sky News", "gb/sky_uk_news.png");
        country.addChannel("Challenge", "gb/challenge_tv.png");
        country.addChannel("BBC ONE", "gb/bbc_one.png");
        country.addChannel("BBC TWO", "gb/bbc2.png");
        country.addChannel("BBC THREE", "gb/bbc_three.png");
        country.addChannel("BBC FOUR", "gb/bbc4.png");
        country.addChannel("BBC NEWS", "gb/bbc_news.png");
        country.addChannel("ITV1", "gb/itv1.png");
        country.addChannel("ITV1 +1", "gb/itv1.png");
        country.addChannel("ITV2", "gb/itv2.png");
        country.addChannel("ITV2 +1", "gb/itv2.png");
        country.addChannel("ITV3", "gb/itv3.png");
        country.addChannel("ITV4", "gb/itv4.png");
        country.addChannel("Channel 5", "gb/channel5.png");
        country.addChannel("Channel 5+1", "gb/channel5.png");
        return country;
    }

    /**
     * Builds the French table with guessing off, so only exact normalized names match.
     */
    public static DianShiChannelLogoCountryInfo createFR() {
        // The factory passes "fr" and "fr-fr" as this table's codes.
        DianShiChannelLogoCountryInfo country = new DianShiChannelLogoCountryInfo(false, "fr", "fr-fr");
        country.addChannel("TF1", "fr/tf1.png");
        country.addChannel("TF1 HD", "fr/tf1_hd.png");
        country.addChannel("TPS Star", "fr/tps_star.png");
        country.addChannel("BFM Business Pa", "fr/bfm_business.png");
        country.addChannel("BFM TV", "fr/bfm_tv.png");
        country.addChannel("France 0", "fr/france_o.png");
        country.addChannel("France 2", "fr/france2.png");
        country.addChannel("France 2 HD", "fr/france2_hd.png");
        country.addChannel("France 3", "fr/france3.png");
        country.addChannel("France 4", "fr/france4.png");
        country.addChannel("France 5", "fr/france5.png");
        country.addChannel("Gulli", "fr/gulli.png");
        // The '>' stays in the key "i>tele", so the incoming name must contain it.
        country.addChannel("i>TELE", "fr/itele.png");
        country.addChannel("LCP", "fr/lcp_an_fr.png");
        country.addChannel("M6HD", "fr/m6_hd.png");
        country.addChannel("NRJ12", "fr/nrj12.png");
        country.addChannel("NRJ Paris", "fr/nrj_paris.png");
        country.addChannel("ARTE HD", "fr/arte_fr_hd.png");
        country.addChannel("ARTE", "fr/arte_fr.png");
        country.addChannel("M6", "fr/m6_ch.png");
        country.addChannel("W9", "fr/w9_fr.png");
        country.addChannel("D17", "fr/d17.png");
        return country;
    }

    /**
     * Builds the Danish table with guessing off; the codes passed are "dk" and "dk-dk".
     */
    public static DianShiChannelLogoCountryInfo createDK() {
        // Without guessing, "TV 2 News" and "TV2 News" are different keys here.
        DianShiChannelLogoCountryInfo country = new DianShiChannelLogoCountryInfo(false, "dk", "dk-dk");
        country.addChannel("CNN Int.", "dk/cnn.png");
        country.addChannel("DR 1", "dk/dr1.png");
        country.addChannel("DR 2", "dk/dr2.png");
        country.addChannel("DR K", "dk/dr_k.png");
        country.addChannel("DR HD", "dk/dr_hd.png");
        country.addChannel("MTV", "dk/mtv_dk.png");
        country.addChannel("MTV HD", "dk/mtv_dk.png");
        country.addChannel("TV 2 News", "dk/tv2_news.png");
        country.addChannel("TV 2 Zulu", "dk/tv2_zulu_denmark.png");
        country.addChannel("TV 2 Sport", "dk/tv2_sport_premier_league.png");
        country.addChannel("TV 2 Sport HD", "dk/tv2_sport_premier_league_hd.png");
        country.addChannel("TV 2 Film", "dk/tv2_film.png");
        country.addChannel("TV 2 Film HD", "dk/tv2_film.png");
        country.addChannel("TV3", "dk/tv3.png");
        country.addChannel("TV3+ HD", "dk/tv3_plus.png");
        country.addChannel("TV 3 Puls", "dk/tv3_puls.png");
        country.addChannel("DK4", "dk/dk4.png");
        country.addChannel("CNN", "dk/cnn.png");
        // The slash is kept in the key "tv2/nord" while the icon is the plain "dk/tv2.png".
        country.addChannel("TV2/Nord", "dk/tv2.png");
        country.addChannel("Kanal 4", "dk/kanal_4.png");
        country.addChannel("Kanal 5", "dk/kanal5_dk.png");
        country.addChannel("CANAL9", "dk/canal9.png");
        country.addChannel("CANAL9 HD", "dk/canal9.png");
        // "6'eren HD" and "6'eren" are separate keys pointing at the same icon.
        country.addChannel("6'eren HD", "dk/6_eren.png");
        country.addChannel("6'eren", "dk/6_eren.png");
        country.addChannel("TV 2 Charlie", "dk/tv2_charlie.png");
        return country;
    }

    /**
     * Builds the German table with guessing off; each icon path mirrors the display name, spaces
     * and case included.
     */
    public static DianShiChannelLogoCountryInfo createDE() {
        // This table is matched by supportCode for "de" and "de-de".
        DianShiChannelLogoCountryInfo country = new DianShiChannelLogoCountryInfo(false, "de", "de-de");
        // "CNN Int." also appears in the Danish table, but each factory builds its own instance
        // and map, so the two entries are independent.
        country.addChannel("CNN Int.", "de/CNN Int..png");
        country.addChannel("AstroTV", "de/AstroTV.png");
        // Only the key is lowercased, so "WDR HD BONN" matches a query of "wdr hd bonn" while its
        // icon keeps the mixed-case path "de/WDR HD Bonn.png".
        country.addChannel("WDR HD BONN", "de/WDR HD Bonn.png");
        country.addChannel("WDR Bonn", "de/WDR Bonn.png");
        country.addChannel("Einfestival HD", "de/Einfestival HD.png");
        country.addChannel("Das Vierte", "de/Das Vierte.png");
        country.addChannel("DMAX", "de/DMAX.png");
        country.addChannel("ANIXE HD", "de/ANIXE HD.png");
        country.addChannel("VIVA", "de/VIVA.png");
        country.addChannel("1-2-3.tv", "de/1-2-3.tv.png");
        country.addChannel("zdf.kultur HD", "de/zdf.kultur HD.png");
        country.addChannel("zdf_neo HD", "de/zdf_neo HD.png");
        country.addChannel("ZDF HD", "de/ZDF HD.png");
        country.addChannel("n-tv", "de/n-tv.png");
        country.addChannel("VOX", "de/VOX.png");
        country.addChannel("SUPER RTL", "de/SUPER RTL.png");
        country.addChannel("RTL2", "de/RTL2.png");
        country.addChannel("RTL Television", "de/RTL Television.png");
        country.addChannel("ServusTV Deutschland", "de/ServusTV Deutschland.png");
        country.addChannel("Eurosport Deutschland", "de/Eurosport Deutschland.png");
        country.addChannel("iM1", "de/iM1.png");
        country.addChannel("TELE 5", "de/TELE 5.png");
        country.addChannel("SIXX", "de/SIXX.png");
        country.addChannel("N24", "de/N24.png");
        country.addChannel("kabel eins", "de/kabel eins.png");
        country.addChannel("ProSieben", "de/ProSieben.png");
        country.addChannel("SAT.1", "de/SAT.1.png");
        country.addChannel("ZDFinfo HD", "de/ZDFinfo HD.png");
        country.addChannel("KiKA HD", "de/KiKA HD.png");
        country.addChannel("3sat HD", "de/3sat HD.png");
        country.addChannel("MDR Sachsen", "de/MDR Sachsen.png");
        country.addChannel("NDR FS HH", "de/NDR FS HH.png");
        country.addChannel("zdf.kultur", "de/zdf.kultur.png");
        country.addChannel("zdf_neo", "de/zdf_neo.png");
        country.addChannel("ZDFinfo", "de/ZDFinfo.png");
        country.addChannel("KiKA", "de/KiKA.png");
        country.addChannel("3sat", "de/3sat.png");
        country.addChannel("ZDF", "de/ZDF.png");
        country.addChannel("SWR Fernsehen B", "de/SWR Fernsehen B.png");
        country.addChannel("Bayerisches FS", "de/Bayerisches FS.png");
        country.addChannel("hr-fernsehen", "de/hr-fernsehen.png");
        country.addChannel("Das Erste", "de/Das Erste.png");
        country.addChannel("SWR RP HD", "de/SWR RP HD.png");
        country.addChannel("arte HD", "de/arte HD.png");
        country.addChannel("Das Erste HD", "de/Das Erste HD.png");
        country.addChannel("PHOENIX HD", "de/PHOENIX HD.png");
        country.addChannel("NDR FS HH HD", "de/NDR FS HH HD.png");
        country.addChannel("BR Nord HD", "de/BR Nord HD.png");
        country.addChannel("rhein main tv", "de/rhein main tv.png");
        country.addChannel("PHOENIX", "de/PHOENIX.png");
        country.addChannel("arte", "de/arte.png");
        country.addChannel("EinsPlus", "de/EinsPlus.png");
        country.addChannel("Einsfestival", "de/Einsfestival.png");
        country.addChannel("tagesschau24", "de/tagesschau24.png");
        return country;
    }
}
