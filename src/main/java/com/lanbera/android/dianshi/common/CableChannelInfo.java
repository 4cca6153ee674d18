/*
 * Builds a static catalogue that maps the short channel labels found in listings to a display
 * name, a logo file and a category, and answers lookups against it. The static initialiser fills
 * the ordered list channels through the add methods and fills channels_prefix through
 * addPrefixMatch. It then creates the two maps and calls _convertToHash to index every sign in
 * channels and every name in KnownUSChannel.Known. findCableChannelInfo checks the exact-sign map
 * first, then channels_prefix, then the no-data map, while findCableChannel only scans channels in
 * order. All state is static and indexed once at class load, so entries appended later reach the
 * linear scans but never the maps.
 */
package com.lanbera.android.dianshi.common;

import com.lanbera.android.dianshi.common.DianShiCableChannelInfo.ChannelCategory;
import com.lanbera.android.dianshi.parcel.MatchChannel;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the catalogue is used through the class name and lives as long as the
 * class stays loaded; the instance constructor Java supplies by default adds no state of its own.
 */
public class CableChannelInfo
{
	/**
	 * The order of this list decides two things: which entry findCableChannel returns for a sign
	 * that several entries share, since it stops at the first hit, and which entry _convertToHash
	 * leaves in _logoHash, since a later put replaces an earlier one. The order follows the add
	 * calls in the static block and the add lines inside each method. The list is package-private
	 * and mutable, so code in the package can still append to it after the hash has been built.
	 */
	static List<DianShiCableChannelInfo> channels = new ArrayList<DianShiCableChannelInfo>();
	/**
	 * Entries tested one by one through hasSign in findCableChannelInfo, and only when the exact-sign
	 * map has no hit. The first entry in list order that matches is used.
	 */
	static List<DianShiCableChannelInfo> channels_prefix = new ArrayList<DianShiCableChannelInfo>();
	
	/**
	 * Exact-sign index built from channels. Each key is a sign exactly as written in a constructor
	 * call, with its case and spacing. Each value is a fresh DianShiChannelInfo holding that sign
	 * and the entry's full name, logo and category. The field stays null until the static block
	 * assigns it, so any read that runs earlier throws NullPointerException.
	 */
	private static Map<String, DianShiChannelInfo> _logoHash;
	/**
	 * Fallback index of names from KnownUSChannel.Known, keyed by the lower-cased, trimmed name.
	 * Each value uses the name as both sign and full name, with a null logo and the Undefined
	 * category, so a caller that gets a result from this map has no logo file to show.
	 */
	private static Map<String, DianShiChannelInfo> _logo_NoData;
	
	/**
	 * Fills both maps from lists that must already be complete. It has to run after every add
	 * method that feeds channels and after both maps exist; otherwise it indexes a partial list or
	 * throws on a null map. It never clears the maps, so a second call would put every sign again
	 * and log an error for every known name already present.
	 */
	private static void _convertToHash()
	{
		// Entries are visited in list order and their signs in array order, so when two entries
		// share a sign the later put wins. For example, "CNBCHD" is a sign of both CNBC and CNBC
		// HD in addNews, and CNBC HD is added second. _logoHash therefore maps "CNBCHD" to CNBC HD
		// with cnbc_hd.png, while findCableChannel stops at CNBC and returns cnbc.png.
		for (DianShiCableChannelInfo ci : channels)
		{
			for (String sign : ci.Signs)
			{
				// Each sign gets its own value object, so the stored sign is the key that was
				// matched rather than the entry's first sign. Every later get for that key hands
				// back this same object. A sign listed twice within one entry is simply put twice
				// with matching contents.
				_logoHash.put(sign, new DianShiChannelInfo(sign, ci.FullName, ci.Logo, ci.Category));
			}
		}
		
		// Known names go only into _logo_NoData and never into _logoHash, so they cannot hide a
		// catalogue sign; findCableChannelInfo also consults their map last.
		for (String s : KnownUSChannel.Known)
		{
			// These keys are normalised, unlike the _logoHash keys. findCableChannelInfo does not
			// normalise its argument, so a name only reaches this map if the caller already passed
			// it in lower case with no surrounding spaces.
			String sign = s.toLowerCase().trim();
			
			// Names that differ only in case or surrounding spaces collide once normalised, and
			// the first one kept wins. For example, "ABC " and "abc" both become "abc", so the
			// second is logged and skipped.
			if (_logo_NoData.containsKey(sign))
			{
				// This only logs, and the loop carries on, so one duplicate name does not stop the
				// remaining known names from being indexed.
				Log.error("Key already exists: " + sign);
			}
			else
			{
				// The value uses the normalised name for both sign and full name with no logo, so
				// each no-data result shows the same lower-cased text the lookup key used.
				_logo_NoData.put(sign,
				new DianShiChannelInfo(sign, sign, null,
						ChannelCategory.Undefined));
			}
		}
		
		Log.debug("Done");
	}
	
	/**
	 * Runs once, when the class is first initialised and before any static method here can be
	 * used. The add calls come before _convertToHash because the hash is a snapshot of channels at
	 * that moment. The order of the add calls fixes list order, so moving one changes which entry
	 * wins a shared sign in both lookups.
	 */
	static
	{
		Log.debug("Setup cable logo information");
		// addLocal runs first, so its broadcast-network entries head the list and win any shared
		// sign in findCableChannel's scan. In _logoHash the opposite holds: the last method to add
		// a sign owns it.
		addLocal();
		addFamily();
		addPremium();
		addLife();
		addShopping();
		addMusic();
		addNews();
		addMovie();
		addSports();
		addKnowledge();
		addReligious();
		addInternational();
		addVariety();
		addMisc();
		// addPrefixMatch fills only channels_prefix, so its entries never reach _logoHash and are
		// seen only by findCableChannelInfo's fallback loop. notYetAvailable is not in this
		// sequence, so after initialisation its entries are in neither list.
		addPrefixMatch();
		
		Log.debug("Converting to hash based lookup");
		// The maps are created here, after the lists are filled, rather than at their
		// declarations. If _convertToHash were moved above these two assignments, it would throw
		// NullPointerException inside class initialisation. That surfaces as
		// ExceptionInInitializerError and leaves the class unusable for the rest of the run.
		_logoHash = new HashMap<String, DianShiChannelInfo>();
		_logo_NoData = new HashMap<String, DianShiChannelInfo>();
		_convertToHash();
		Log.debug("Done");
	}

	/**
	 * Each constructor call takes the display name, then the logo file name, then the category,
	 * and the strings after that are the signs that map to the entry. West and Pacific feeds such
	 * as "BET - West" reuse the main feed's logo file and differ only in name and signs.
	 */
	private static void addReligious()
	{
		ChannelCategory cat = ChannelCategory.Religious;
		channels.add(new DianShiCableChannelInfo("BET", "bet.png", cat,
				"BET", "BET HD",
				"BET East", "BETHD", "BETD", "BET Gospel" ));
		channels.add(new DianShiCableChannelInfo("BET - West", "bet.png", cat,
				new String[] {"BETP"} ));
		// Several signs, this one among them, end mid-word at 15 characters. Because _logoHash
		// matches whole keys, such a sign is found there only for a name cut at exactly the same
		// point.
		channels.add(new DianShiCableChannelInfo("The Word Network", "the_word.png", cat,
				"The Word Networ","TWN WORD NET", "THE WORD", "WORD The Word N", "WORD", "WORDNET" ));
		channels.add(new DianShiCableChannelInfo("The CatholicTV Network", "catholic.png", cat,
				new String[] {"CATHTV"} ));
		channels.add(new DianShiCableChannelInfo("The Church Channel", "church.png", cat,
				new String[] {"Church Channel"} ));
		channels.add(new DianShiCableChannelInfo("Inspiration Network", "inspiration.png", cat,
				"INSP", "INSPIRATION","INSPIRATIONAL N" ));
		channels.add(new DianShiCableChannelInfo("3ABN", "3abn.png", cat,
				new String[] {"3ABN"} ));
		// "EWTN SPANISH" belongs to EWTN here, while "EWTN EN ESPANOL" belongs to Global Catholic
		// Network in addInternational. The two are distinct keys that show the same ewtn.png with
		// different full names.
		channels.add(new DianShiCableChannelInfo("EWTN", "ewtn.png", cat,
				"EWTN",  "EWTNH", "EWTN HD","EWTN SPANISH", "EWTNHD" ));
		channels.add(new DianShiCableChannelInfo("JCTV", "jctv.png", cat,
				new String[] {"JCTV"} ));
	}
	
	/**
	 * Appends the Variety entries after addInternational, so for any sign it shares with an
	 * earlier method, this method's entry is the one _logoHash keeps.
	 */
	private static void addVariety()
	{
		ChannelCategory cat = ChannelCategory.Variety;

		channels.add(new DianShiCableChannelInfo("Comcast Network 8", "cn8.png", cat, new String[] {"CN8"}));
		channels.add(new DianShiCableChannelInfo("SoapNet", "soap.png", cat, "Soapnet", "SOAP"));
		channels.add(new DianShiCableChannelInfo("SoapNet - West", "soap.png", cat, new String[] {"SOAPP"}));
		channels.add(new DianShiCableChannelInfo("TV Land", "tvland.png", cat,
				"TV Land (East)", "TVLAND", "TVLND", "TV LAND", "TVLANDH"));
		channels.add(new DianShiCableChannelInfo("TV Land - West", "tvland.png", cat, new String[] {"TVLANDP"} ));
		channels.add(new DianShiCableChannelInfo("TruTV", "tru.png", cat,
				"truTV", "tru TV HD", "tru TV East", "TruTD", "trutv hd", "TRU TV", "TRUTVHD"));
		channels.add(new DianShiCableChannelInfo("TruTV - West", "tru.png", cat, new String[] {"TRUTVP"} ));
		channels.add(new DianShiCableChannelInfo("Turner Broadcasting System", "tbs.png", cat,
				"TBS", "TBS (East)", "TBS HD", "TBSHD", "HD TBS" ));
		channels.add(new DianShiCableChannelInfo("Turner Broadcasting System - West", "tbs.png", cat, "TBSP", "TBSHDP" ));
		// Spike TV and Spike TV - West use the constructor without a category argument, so they
		// are not given this method's cat; their category is whatever that constructor assigns.
		channels.add(new DianShiCableChannelInfo("Spike TV", "spike.png", new String[] {"SPKHD Spike HD",
				"Spike TV (East)", "SPIKEHD", "SPIKE", "Spike HD (East)", "SPIKE HD", "SPKHD", "SPIKETV", "Spike TV", "SPIKE East", "SPK",
				"SPIKETV HD"}));
		channels.add(new DianShiCableChannelInfo("Spike TV - West", "spike.png", "SPIKEP", "SPIKPHD" ));
		channels.add(new DianShiCableChannelInfo("Ovation", "ovation.png", cat, "Ovation",
				"OVATION HD", "OVATHD", "OVATNHD" ));
		channels.add(new DianShiCableChannelInfo("Oxygen", "oxygen.png", cat,
				"Oxygen East", "OXYHD", "OXYG", "OXYGEN", "OXYGEN HD", "OXGN", "OXYGNHD"));
		channels.add(new DianShiCableChannelInfo("Oxygen - West", "oxygen.png", cat, new String[] {"OXYGENP"} ));
		channels.add(new DianShiCableChannelInfo("The Blaze", "blaze.png", cat,
				"BLAZE", "BLAZE TV"));
		channels.add(new DianShiCableChannelInfo("Tango", "tango.png", cat,
				"TANGO", "TANGO TRAFFIC" ));
		channels.add(new DianShiCableChannelInfo("RFD TV", "rfd.png", cat,
				"RFD TV", "RFDTV" ));
		channels.add(new DianShiCableChannelInfo("Current TV", "current.png", cat,
				"current", "Current TV" ));
		channels.add(new DianShiCableChannelInfo("Halogen", "halogen.png", cat,
				"HALO", "Halogen" ));
		channels.add(new DianShiCableChannelInfo("USA Network", "usa.png", cat,
				"USA (East)", "USA HD", "USA", "USAHD", "HD USA"));
		channels.add(new DianShiCableChannelInfo("USA Network - West", "usa.png", cat, "USAP", "USAHDP" ));
		channels.add(new DianShiCableChannelInfo("WE", "we.png", cat,
				"WE TV (HD)", "WE HD", "WE", "WEHD"));
		channels.add(new DianShiCableChannelInfo("WE - West", "we.png", cat, new String[] {"WEP"} ));
		
		channels.add(new DianShiCableChannelInfo("Leeds United TV", "lutv.png", cat, new String[] {"LUTV"}));
	}

	/**
	 * Appends entries with the Undefined category, and runs last among the methods that feed
	 * channels. That makes its entries the final owners in _logoHash of any sign they share with
	 * earlier entries.
	 */
	private static void addMisc()
	{
		ChannelCategory cat = ChannelCategory.Undefined;

		channels.add(new DianShiCableChannelInfo("SonLife", "sbn.png", cat, new String[] {"SonLife"}));
		
		channels.add(new DianShiCableChannelInfo("TV One", "tvone.png", cat,
				"TVONE", "TV One", "TV ONE HD", "TVONE HD", "TVONEHD"));
		// TV Guide Network and its West feed pass no category, so like Spike TV their category
		// comes from the constructor and not from cat.
		channels.add(new DianShiCableChannelInfo("TV Guide Network", "tv_guide_network.png",
				"TV GUIDE NETWOR", "TV Guide Nation", "TVGN", "TVGHD", "TVGNHD"));
		channels.add(new DianShiCableChannelInfo("TV Guide Network - West", "tv_guide_network.png", new String[] {"TVGNP"} ));
		channels.add(new DianShiCableChannelInfo("Xfinity", "xfinity.png", cat, new String[] {"XFINITY 3D"} ));
		// The sign keeps its leading space, and the hash lookup does not trim, so only a name with
		// that same leading space finds this entry through findCableChannelInfo.
		channels.add(new DianShiCableChannelInfo("Comcast network", "comcast_network.png", new String[] {" COMCAST NETWORK"} ));
	}
	
	/**
	 * Appends the broadcast-network entries first in channels. Several signs, such as "HD WPVI"
	 * under ABC, route a local station label to its network's logo, so all those labels resolve to
	 * the network's display name.
	 */
	private static void addLocal()
	{
		ChannelCategory cat = ChannelCategory.Local;
		channels.add(new DianShiCableChannelInfo("News 12 New Jersey", "news12_nj.png", cat,
				new String[] {"NEWS12 NJ HD"} ));
		// Plain "ABC" here and "ABC NEWS NOW" in addNews are different exact keys, so the hash
		// keeps both. Which one findCableChannel picks depends only on what hasSign accepts,
		// tested in list order.
		channels.add(new DianShiCableChannelInfo("ABC", "abc.png", cat, "ABC", "ABCHD", "PVI-ABC", "HD WPVI"));
		channels.add(new DianShiCableChannelInfo("NBC", "nbc.png", cat, "NBC", "NBCHD", "NBC10", "HD WCAU", "WTVE"));
		channels.add(new DianShiCableChannelInfo("CBS", "cbs.png", cat, "CBS", "CBSHD", "CBS-3",
				"CBS4", "CBS4HD", "KYW-CBS", "HD KYW" ));
		channels.add(new DianShiCableChannelInfo("PBS", "pbs.png", cat, "PBS", "PBSHD", "HD WLVT",
				"Y Arts", "Y Info", "HD WHYY"));
		channels.add(new DianShiCableChannelInfo("FOX", "fox.png", cat, "FOX", "FOXHD", "HD WTXF",
				"HD WNYW LV" ));
		channels.add(new DianShiCableChannelInfo("CW", "cw.png", cat, "CW", "CWHD", "HD WPSG",
				"CWPSG", "HD WPIX" ));
		channels.add(new DianShiCableChannelInfo("MyNetworkTV", "my_network_tv.png", cat,
				"PHL17", "METV", "ME TV", "HD WWOR", "HD WPHL" ));
		channels.add(new DianShiCableChannelInfo("ION", "ion.png", cat, "ION", "ION Life",
				"ION QUBO", "IONHD", "ION HD", "HD ION" ));
		channels.add(new DianShiCableChannelInfo("Univision", "univision.png", cat,
				"Univision", "UNIHD", "Univision Depor", "UNIVISION WEST", "UNIVIS", "HD UNIVISION-WX" ));
		channels.add(new DianShiCableChannelInfo("Univision - Pacific", "univision.png", cat, new String[] {"UNIP"} ));
		channels.add(new DianShiCableChannelInfo("DayStar", "daystar.png", cat,
				new String[] {"DAYSTAR"} ));
		channels.add(new DianShiCableChannelInfo("Telemundo", "telemundo.png", cat,
				new String[] {"TELMUN"} ));
		channels.add(new DianShiCableChannelInfo("WFMZ", "wfmz.png", cat, "WFMZ", "HD WFMZ"));
		channels.add(new DianShiCableChannelInfo("WBPH", "wbpn.png", cat, "WBPH", "WBPH-"));
		channels.add(new DianShiCableChannelInfo("TV2", "sectv2.png", cat, "HD TV2", "TV2"));
		channels.add(new DianShiCableChannelInfo("PCN", "pcn.png", cat, "PCN", "HD PCN"));
	}

	/**
	 * Most add methods are public. Calling one after initialisation appends a second copy of its
	 * entries to channels: findCableChannel still stops at the earlier copy, and neither map
	 * changes because _convertToHash is not run again.
	 */
	public static void addLife()
	{
		ChannelCategory cat = ChannelCategory.LifeStyle;
		channels.add(new DianShiCableChannelInfo("NBC Nonstop", "nonstop.png", cat, new String[] {"Nonstop"} ));
		channels.add(new DianShiCableChannelInfo("Create", "create.png", cat, new String[] {"CREATE"}));
		channels.add(new DianShiCableChannelInfo("WealthTV", "wealth.png", cat, "Wealth TV HD", "Wealth TV"));
		channels.add(new DianShiCableChannelInfo("Jewish Life TV", "jltv.png", cat, "JLTV", "JEWISH LIFE TV"));
		channels.add(new DianShiCableChannelInfo("Retirement Living", "rltv.png", cat, "Retirement Livi", "RLTV"));
		// Keys are case-sensitive, so the lower-case sign "a e" in _logoHash matches only that
		// exact lower-case text, not "A E".
		channels.add(new DianShiCableChannelInfo("A & E Network", "a_and_e.png", cat,
				"A&E", "A&E HD", "A&E East", "A&EHD", "AEHD", "a e", "HD A&E", "AETV", "AETVHD" ));
		channels.add(new DianShiCableChannelInfo("A & E Network - West", "a_and_e.png", cat, new String[] {"AETVP"} ));
		// The single-letter sign "E" is an exact key in _logoHash, so it matches only the name
		// "E"; its West feed uses "EP".
		channels.add(new DianShiCableChannelInfo("E! Entertainment", "e!.png", cat,
				"E", "E! TV East", "E!", "E! HD", "E! TV HD", "E!HD", "E TV", "E TV HD", "HD E!", "EHD" ));
		channels.add(new DianShiCableChannelInfo("E! Entertainment - West", "e!.png", cat, new String[] {"EP"} ));
		channels.add(new DianShiCableChannelInfo("Destination America", "destination_america.png", cat,
				"Destination Ame", "DEST", "DEST AMERICA SD", "DEST AMERICA HD" ));
		channels.add(new DianShiCableChannelInfo("Food Network", "food.png", cat,
				"Food Network Ea", "FOOD", "Food Network HD", "FOOD HD", "FOODH", "FDHD", "FOODHD",
				"TVFOOD NET", "FOOD NETWORK", "HD FOOD NETWORK"));
		channels.add(new DianShiCableChannelInfo("Food Network - West", "food.png", cat, new String[] {"FOODP"} ));
		channels.add(new DianShiCableChannelInfo("Outdoor Channel", "outdoor.png", cat,
				"OUTD", "Outdoor Channel", "OUTHD", "HD OUTDOOR CHAN", "OUTDRCH",
				"OUTHD2"));
		channels.add(new DianShiCableChannelInfo("Oprah Winfrey Network", "own.png", cat, "OWN", "OWN SD" ));
		channels.add(new DianShiCableChannelInfo("Oprah Winfrey Network - West", "own.png", cat, new String[] {"OWNP"} ));
		channels.add(new DianShiCableChannelInfo("Style Network", "style.png", cat,
				"STYLE", "Style West", "Style (East)", "STYLE HD", "STYLEw", "STYLEHD", "STYLE Style", "STYLE Style HD", "StyleHDe",
				"STYLD"));
		channels.add(new DianShiCableChannelInfo("The Cooking Channel", "cooking.png", cat,
				"Cooking Channel", "COOK", "COOKING", "COOKHD" ));
		channels.add(new DianShiCableChannelInfo("Live Well", "live.png", cat,
				 "LiveWell", "LiveWel", "LivWell", "LWN", "LIVE WELL NETWO", "HD LIVE WELL"));
		channels.add(new DianShiCableChannelInfo("The Travel Channel", "travel.png", cat,
				"Travel Channel", "TRAV", "TRAV HD TRAVEL", "TRAVD",
				"TRAVEL", "TRAVEL HD", "TRAVELe", "HD TRAVEL", "TRAVL", "TRAVHD"));
		channels.add(new DianShiCableChannelInfo("The Travel Channel - West", "travel.png", cat, new String[] {"TRAVP"} ));
		channels.add(new DianShiCableChannelInfo("Logo", "logo.png", cat, new String[] {"logo"} ));
		channels.add(new DianShiCableChannelInfo("Logo - West", "logo.png", cat, new String[] {"logop"} ));
	}

	/**
	 * Appends the Shopping entries. The generic sign "SHOP" belongs to Home Shopping Network, so
	 * an exact "SHOP" resolves to HSN rather than Shop NBC.
	 */
	public static void addShopping()
	{
		ChannelCategory cat = ChannelCategory.Shopping;
		channels.add(new DianShiCableChannelInfo("Quality Value Convinence", "qvc.png", cat,
				"QVC", "QVC HD", "QVCHD", "QVC Network", "HD QVC" ));
		channels.add(new DianShiCableChannelInfo("Shop NBC", "shopnbc.png", cat,
				"Shop NBC", "ShopNBC", "SNBC", "HD SHOP NBC" ));
		channels.add(new DianShiCableChannelInfo("Home Shopping Network", "hsn.png", cat,
				"HSN", "HSN HD", "HSNHD", "SHOP", "HD HSN" ));
		channels.add(new DianShiCableChannelInfo("Jewelry TV", "Jewelry.png", cat,
				"JWLTV", "Jewelry", "JEWL", "JTV", "JEWELRY TV WEST", "JEWELRY TV", "JEWEL" ));
		channels.add(new DianShiCableChannelInfo("Liquidation Channel", "lc.png", cat,
				"Liquidation Cha", "LC Liquidation" ));
	}
	
	/**
	 * Appends the KidsAndTeen entries right after addLocal, so in findCableChannel's scan they
	 * come before every later category.
	 */
	public static void addFamily()
	{
		ChannelCategory cat = ChannelCategory.KidsAndTeen;
		
		channels.add(new DianShiCableChannelInfo("BABY FIRST TV", "baby_first.png", cat,
				"BABY FIRST TV", "BABY FIRST TV E", "BABYFIRST AMERI", "BABY1", "BABYUS" ));
		channels.add(new DianShiCableChannelInfo("The Hub", "the_hub.png", cat,
				"The Hub", "The Hub HD", "HUB", "HUBHD" ));
		channels.add(new DianShiCableChannelInfo("Comedy Central", "comedy_central.png", cat,
				"Comedy Central", "COMEDY HD", "CMDY", "CMDHD", "COMHD", "comedy", "HD COMEDY CENTR", "Comedy.TV HD", "CCHD",
				"COMDY" ));
		channels.add(new DianShiCableChannelInfo("Comedy Central - West", "comedy_central.png", cat,
				"COMEDYP", "CCHDP" ));
		channels.add(new DianShiCableChannelInfo("Boomerang", "boomerang.png", cat,
				"Boomerang", "BOOM", "BOOM-A-RANG" ));
		channels.add(new DianShiCableChannelInfo("Cartoon Network", "cartoon.png", cat,
				"Cartoon Network", "CART", "TOONH", "TOON", "TOONHD", "TOOND", "cartoon", "cartoon hd", "HD CARTOON NET" ));
		channels.add(new DianShiCableChannelInfo("Cartoon Network - West", "cartoon.png", cat,
				"TOONP", "TOONPHD" ));
		channels.add(new DianShiCableChannelInfo("Teen Nick", "teennick.png", cat,
				"Teen Nick", "TeenNick", "TNCK" ));
		channels.add(new DianShiCableChannelInfo("The Disney Channel", "disney.png", cat,
				"Disney East", "Disney Channel", "DISNEY", "DISNEY HD", "DISN", "DIS", "DISNYHD",
				"DIS61DISNXD", "HD DISNEY", "DISNHD" ));
		channels.add(new DianShiCableChannelInfo("The Disney Channel - West", "disney.png", cat,
				"DISNP", "DISNHDP" ));
		channels.add(new DianShiCableChannelInfo("Disney XD", "disney_xd.png", cat,
				"Disney XD HD", "Disney XD East", "DISXD", "DISNEY XD", "DISNXD", "DISXDHD", "DIS XD",
				"DISNEY XD EN ES", "DXD", "DXDHD"));
		channels.add(new DianShiCableChannelInfo("Disney XD - West", "disney_xd.png", cat, new String[] {"DXDHDP"} ));
		// "NICK" is a sign of Nicktoons Network, not of the Nickelodeon entry further down. An
		// exact "NICK" therefore yields the Nicktoons full name, though both entries use
		// nickelodeon.png.
		channels.add(new DianShiCableChannelInfo("Nicktoons Network", "nickelodeon.png", cat,
				"Nick Toons", "NICK", "Nick HD (East)", "NICKH", "NICK HD", "NTOON",
				"NICK TOONES", "NICKTNS", "NIKTON" ));
		channels.add(new DianShiCableChannelInfo("Nick Too", "nickelodeon.png", cat,
				"Nick Too", "NICK 2", "NICK2", "NICKTOO"));
		channels.add(new DianShiCableChannelInfo("Disney Junior", "disney_junior.png", cat,
				"Disney Junior (", "DISJR", "DISNEY JR WEST", "DISNEY JR", "Disney Jr.", "DJCH", "DISNEYJR" ));
		channels.add(new DianShiCableChannelInfo("Disney Junior - West", "disney_junior.png", cat, new String[] {"DJCHP"} ));
		channels.add(new DianShiCableChannelInfo("Nick Jr.", "nick_jr.png", cat,
				"Nick Jr.", "NICK JR", "Nick Jr. (East)", "NKJR", "NicJr", "NICKJR" ));
		channels.add(new DianShiCableChannelInfo("Nick Jr. - West", "nick_jr.png", cat, new String[] {"NICJRP"} ));
		channels.add(new DianShiCableChannelInfo("Nickelodeon", "nickelodeon.png", cat,
				"Nickelodeon Eas", "NIK", "NIKHD", "NICHD", "NICKELODEON HD",
				"NICKELODEON", "HD NICKELODEON" ));
		channels.add(new DianShiCableChannelInfo("Nickelodeon - Pacific", "nickelodeon.png", cat,
				"NIKP", "NIKPHD" ));
		channels.add(new DianShiCableChannelInfo("Sprout", "sprout.png", cat,
				"SPROU", "SPROH", "PBS Kids Sprout", "SPROUT", "SPROUT HD", "SPROT", "SPRTH", "SPRO HD SPROUT", "SPROUT E",
				"SPRHD Sprout HD", "SPROU Sprout TV", "SPROUTD",
				"HD SPROUT", "SPROUTH" ));
		channels.add(new DianShiCableChannelInfo("ABC Family", "abc_family.png", cat,
				"ABC Family East", "ABC Family HD", "FAM", "FAMHD", "FAM HD", "ABCFAM",
				"ABCF", "ABC FAMILY", "HD ABC FAMILY", "ABCFMLY" ));
		channels.add(new DianShiCableChannelInfo("ABC Family - West", "abc_family.png", cat,
				"ABCFP", "ABCFHDP" ));
	}

	/**
	 * Appends the Music entries. The MTV family (MTV, MTV2, Jams, Hits and the West feeds) shares
	 * mtv.png, so only the full name tells them apart.
	 */
	public static void addMusic()
	{
		ChannelCategory cat = ChannelCategory.Music;
		channels.add(new DianShiCableChannelInfo("Centric", "centric.png", cat, "CTRC", "Centric" ));
		channels.add(new DianShiCableChannelInfo("LATV", "latv.png", cat, new String[] {"LATV"} ));
		channels.add(new DianShiCableChannelInfo("Fuse", "fuse.png", cat,
				"FUSE", "FUSE (HD)", "Fuse HD", "FUSED", "FUSEHD" ));
		channels.add(new DianShiCableChannelInfo("Fuse - West", "fuse.png", cat, new String[] {"FUSEP"} ));
		channels.add(new DianShiCableChannelInfo("VH-1 Soul", "vh1.png", cat,
				"VH1", "VH1HD", "VH1 (East)", "VH1 HD (East)", "VH1 HD", "VH1 Soul", "VH1SOUL", "VH1SO", "HD VH-1", "VH-1"));
		channels.add(new DianShiCableChannelInfo("VH-1 Classic Rock", "vh1_classic.png", cat,
				"VH1 Classics", "VH1CL", "VH1 CLASSIC ROC" ));
		channels.add(new DianShiCableChannelInfo("Great American Country", "gac.png", cat,
				"GAC", "Great American" ));
		// Gospel Music Channel passes no category, so unlike its neighbours it is not given Music.
		channels.add(new DianShiCableChannelInfo("Gospel Music Channel", "gmc.png", 
				 "GMC", "GOSPEL MUSIC CH", "GMCHD"));
		channels.add(new DianShiCableChannelInfo("CMT Pure Country", "cmt_pure_country.png", cat,
				"CMT Pure Countr", "CMTPC", "CMTPURE", "CMTP" ));
		channels.add(new DianShiCableChannelInfo("Country Music TV", "cmt.png", cat,
				"CMT East", "CMT HD (East)", "CMT", "CMT HD", "CMTHD", "CMTV", "HD CMT", "CMTVHD" ));
		channels.add(new DianShiCableChannelInfo("Country Music TV - West", "cmt.png", cat, "CMTVP", "CMTVHDP" ));
		channels.add(new DianShiCableChannelInfo("MTV", "mtv.png", cat,
				"MTV", "MTVHD", "MTV East", "MTV HD (East)", "MTV HD", "MTVH", "MTV U", "HD HD MTV", "HD MTV" ));
		channels.add(new DianShiCableChannelInfo("MTV - West", "mtv.png", cat, "MTVP", "MTVPHD" ));
		channels.add(new DianShiCableChannelInfo("MTV2", "mtv.png", cat, "MTV 2", "MTV2"));
		channels.add(new DianShiCableChannelInfo("MTV2 - West", "mtv.png", cat, new String[] {"MTV2P"} ));
		channels.add(new DianShiCableChannelInfo("MTV Jams", "mtv.png", cat, "MTV Jams", "MTVJAMS" ));
		channels.add(new DianShiCableChannelInfo("MTV Hits", "mtv.png", cat, "MTV Hits", "MTVHIT" ));
		channels.add(new DianShiCableChannelInfo("MTV Tr3s", "tr3s.png", cat, "MTV TR3S", "Tr3s", "MTV MUSICA Y MA", "MTV3S"));
		channels.add(new DianShiCableChannelInfo("TCN", "tcn.png", cat, "tcn", "HD TCN", "TCNHD"));
	}
	
	/**
	 * Appends news and weather entries, all with NewsAndWeather except CNN, which is built without
	 * a category argument.
	 */
	public static void addNews()
	{
		ChannelCategory cat = ChannelCategory.NewsAndWeather;
		channels.add(new DianShiCableChannelInfo("MSNBC", "msnbc.png", cat,
				"MSNBC", "MSNBC HD", "mnbcD", "HD MSNBC", "MSNDH", "MNBCHD" ));
		// Weather channels
		channels.add(new DianShiCableChannelInfo("AccuWeather", "accuweather.png", cat, new String[] {"LVACCU"} ));
		channels.add(new DianShiCableChannelInfo("WeatherScan Local Network", "weather_scan.png", cat,
				"WTHRSCN", "Weather Scan", "WSCAN", "WEATHERSCAN LOC" ));
		channels.add(new DianShiCableChannelInfo("The Weather Channel", "weather.png", cat,
				"The Weather Cha", "Weather Channel", "TWC", "WEATHER", "WEATH" ));
		channels.add(new DianShiCableChannelInfo("The Weather Channel HD", "weather_hd.png", cat,
				"TWCHD", "TWC HD", "weather hd", "HD THE WEATHER" ));
		channels.add(new DianShiCableChannelInfo("ABC News Now", "abc_news_now.png", cat,
				"ABCNW", "ABC NEWS NOW" , "ABCNEWS" ));
		// BBC World and BBC America signs all lead to this single entry and bbc_america.png, so
		// the two services are not told apart.
		channels.add(new DianShiCableChannelInfo("BBC America", "bbc_america.png", cat,
				"BBC World", "BBC AMS", "BBCW", "BBC BBC America",
				"BBCW BBC World", "BBC-W H", "BBCAM", "BBC World News",
				"BBCAM BBC Ameri", "BBC AM AMERICA", "BBC Americas", 
				"BBC WRLD", "BBCAM HD BBC AM", "BBC America HD", "BBCA",
				"BBC", "BBCHD", "BBCAM HD", "BBC HD", "BBC AMERICA", "BBCAM-W" ,
				"BBCWN", "BBCWLD", "BBCAHD"));
		channels.add(new DianShiCableChannelInfo("Bloomberg Business Television", "bloomberg.png", cat,
				"Bloomburg TV", "BLOOM", "BTV", "BTVHD", "BLOOMBERG HD",
				"BLOOMBERG", "BLOOMBERG TELEV", "BLOOMBG", "BLMHD", "BLOOMHD" ));
		channels.add(new DianShiCableChannelInfo("CNBC", "cnbc.png", cat,
				"CNBC", "CNBC World", "CNBCD", "CNBC D", "CNBC CNBC", "CNBCHD" ));
		// Shares "CNBCHD" with the CNBC entry above. Being added later, this entry owns that key
		// in _logoHash, while findCableChannel returns CNBC's logo for it.
		channels.add(new DianShiCableChannelInfo("CNBC HD", "cnbc_hd.png", cat,
				"CNBC HD", "CNBCD CNBC HD", "CNBCHD", "CNBCH", "CNBC+ HD", "HD CNBC LV" ));
		channels.add(new DianShiCableChannelInfo("Fox Business", "fox_business.png", cat,
				"FBNHD", "Fox Business Ch", "Fox Business Ne", "FBN",
				"FOX BUSINESS HD", "FOX BUSINESS", "HD FOX BUSINESS", "FOX BUS",
				"FOXBUSNET" ));
		channels.add(new DianShiCableChannelInfo("CNN", "cnn.png", 
		      "CNN", "CNN HD", "CNNHD", "CNN Internation",
				"HD CNN"  ));
		channels.add(new DianShiCableChannelInfo("Fox News Channel", "fox_news.png", cat,
				"Fox News", "Fox News HD", "FOXNW", "FNC", "FOXNEWS",
				"FOX NEWS CHANNE", "HD FOX NEWS", "FNCHD" ));
		channels.add(new DianShiCableChannelInfo("HLN", "hln.png", cat,
				"HDLNNEWS", "HLN", "HLNHD", "CNN H", "CNN Headline Ne",
				"CNN HN HD", "CNN HN", "CNN - Cable New", "HEADLINE NEWS H",
				"HEADLINE NEWS", "HD CNN HEADLINE",
				"HDLNNEWS HD", "HDLN" ));
		// All three C-SPAN feeds and their spellings are folded into one entry, so each resolves
		// to the same name and logo.
		channels.add(new DianShiCableChannelInfo("CSPAN", "cspan.png", cat,
				"C-Span1", "C-Span2", "C-Span3", "C-SPAN", "CSPAN", "CSPN3",
				"CSPN2", "CSPAN2", "C-SPAN 2", "C-SPAN 3", "CSPAN3", "CSPAN1", "CSPAN HD" ));
	}

	/**
	 * Appends the Movie entries. Several of them share signs, so their relative order decides the
	 * outcome in each lookup.
	 */
	public static void addMovie()
	{
		ChannelCategory cat = ChannelCategory.Movie;
		channels.add(new DianShiCableChannelInfo("This TV", "this.png", cat, "THIS", "This TV" ));
		channels.add(new DianShiCableChannelInfo("Turner Network TV", "tnt.png", cat,
				"TNT", "TNT HD", "TNT (East)", "TNTHD", "HD TNT"));
		channels.add(new DianShiCableChannelInfo("Turner Network TV - West", "tnt.png", cat,
				"TNTP", "TNTPHD" ));
		channels.add(new DianShiCableChannelInfo("Sundance Channel", "sundance.png", cat,
				"SUNDANCE", "SUNDANCE EAST", "SUNDNCE" ));
		channels.add(new DianShiCableChannelInfo("Sundance Channel - West", "sundance.png", cat,
				new String[] {"SUNDANP"} ));
		channels.add(new DianShiCableChannelInfo("Chiller", "chiller.png", cat, new String[] {"Chiller"} ));
		// FLIX and FLIX - West are built without cat, so their category comes from the
		// constructor.
		channels.add(new DianShiCableChannelInfo("FLIX", "flix.png", new String[] {"FLIX", "FLIXe", "Flix East" }));
		channels.add(new DianShiCableChannelInfo("FLIX - West", "flix.png", new String[] {"FLIXP", "Flix West" }));
		channels.add(new DianShiCableChannelInfo("Reelz", "reelz.png", cat,
				"Reelz Channel", "REELZ", "REELZH","HD REELZ", "REELZHD" ));
		channels.add(new DianShiCableChannelInfo("Antenna TV", "antenna.png", cat,
				"ANTTV", "Antenna", "ANTENNA TV" ));
		channels.add(new DianShiCableChannelInfo("Retro TV", "retro.png", cat,
				"RETRO", "RTV", "RTN" ));
		channels.add(new DianShiCableChannelInfo("Syfy Channel", "syfy.png", cat,
				"SYFY (East)", "SYFY HD", "Syfy", "SyfyH", "SYFY CHANNEL", "HD SCIFI", "SYFYHD", "SCIFIHD"));
		channels.add(new DianShiCableChannelInfo("Syfy Channel - West", "syfy.png", cat,
				"SYFYP" , "SYFYHDP"));
		channels.add(new DianShiCableChannelInfo("Independent Film Channel", "ifc.png", cat,
				"IFC", "IFC (HD)", "IFC HD", "INDEPENDENT FIL", "IFCHD" ));
		channels.add(new DianShiCableChannelInfo("Independent Film Channel - West", "ifc.png", cat,
				new String[] {"IFCP"} ));
		// "LMNHD" is a sign of both Lifetime and Lifetime Movie Network. LMN is added later, so
		// _logoHash maps "LMNHD" to lmn.png, while findCableChannel meets Lifetime first and
		// returns lifetime.png.
		channels.add(new DianShiCableChannelInfo("Lifetime", "lifetime.png", cat,
				"Lifetime East", "Lifetime HD", "Life", "LIFEH", "Lifetime",
				"HD LIFETIME", "LMNHD", "LIFEHD", "LIFHD" ));
		channels.add(new DianShiCableChannelInfo("Lifetime - West", "lifetime.png", cat,
				"LIFEP", "LIFEPHD" ));
		channels.add(new DianShiCableChannelInfo("Lifetime Real Women", "lrw.png", cat,
				"Lifetime Real W", "LRW" ));
		// The two-letter sign "LM" is an exact key in the hash, distinct from "LMN", so each
		// resolves on its own.
		channels.add(new DianShiCableChannelInfo("Lifetime Movie Network", "lmn.png", cat,
				"LMN", "LIFETIME MOVIES", "LIFETIME MOVIE", "LMN HD", "LMNHD", "HD LIFTIME MOVI", "LM", "LIFEMOV HD", "LIFEMOV" ));
		channels.add(new DianShiCableChannelInfo("Turner Classic Movies", "tcm.png", cat,
				"TCM", "TCMHD", "Turner Classic", "TCM HD"));
		channels.add(new DianShiCableChannelInfo("The Movie Channel", "tmc.png", cat,
				"TMC", "TMC HD", "TMCHD", "TMC E", "THE MOVIE CHANN" ));
		channels.add(new DianShiCableChannelInfo("The Movie Channel - West", "tmc.png", cat,
				"TMCP", "TMC W", "TMCHDP" ));
		channels.add(new DianShiCableChannelInfo("The Movie Channel Extra", "tmc.png", cat,
				"TMCX", "TMCXe", "TMC Xtra", "TMC Xtra HD", "TMC XTRA E", "TMCXTRA HD", "TMCXHD"));
		channels.add(new DianShiCableChannelInfo("The Movie Channel Extra - West", "tmc.png", cat,
				"TMCXP", "TMC Xtra W", "TMCXPHD" ));
		channels.add(new DianShiCableChannelInfo("MGM", "mgm.png", cat,
				"MGMHD", "MGM HD", "HD MGM", "MGM Channel HD" ));
		channels.add(new DianShiCableChannelInfo("Bravo", "bravo.png", cat, "BRAVO", "Bravo HD" , "BRAVOD", "HD BRAVO", "BRAVOHD", "BRAVD"));
		channels.add(new DianShiCableChannelInfo("Bravo - West", "bravo.png", cat,
				 "BRAVOP", "BRAVOHP" ));
		channels.add(new DianShiCableChannelInfo("NBC Universal", "nbc_universal.png", cat,
				"UHD", "Universal HDTV", "Universal HD", "HD NBC UNIVERSA" ));
		channels.add(new DianShiCableChannelInfo("AXSTV", "axs.png", cat, "AXSTV", "AXS.tv", "AXS TV HD" ));
		channels.add(new DianShiCableChannelInfo("FEARnet", "fear.png", cat, "FearNet", "FEARNET ON DEMA", "FEAR", "FEARHD" ));
		channels.add(new DianShiCableChannelInfo("FX", "fx.png", cat, "FX", "FX East", "FXHD", "FX HD (EAST)", "FX HD", "HD FX", "FXX", "FXX HD", "FXX SD", "FXXHD"));
		channels.add(new DianShiCableChannelInfo("FX - West", "fx.png", cat, "FXP", "FXXP", "FXPHD", "FXXPHD"));
		channels.add(new DianShiCableChannelInfo("Hallmark Movie Channel", "hallmark_movie.png", cat,
				"Hallmark Movie", "HALLMV", "HMC", "HALLMARK MOVIES", "HALLMRK MOV CH", "HALLMOV", "HMHD", "HALLMAR", "HMCHD","HALL", "HALLHD" ));
		channels.add(new DianShiCableChannelInfo("Hallmark Movie Channel - West", "hallmark_movie.png", cat,
				"HMCP", "HMCHDP" ));
		channels.add(new DianShiCableChannelInfo("Hallmark Channel", "hallmark.png", cat,
				"Hallmark Channe", "HLMRK", "HALMRK", "hallmrk", "hallmrk hd", "HD HALLMARK" ));
		channels.add(new DianShiCableChannelInfo("Hallmark Channel - West", "hallmark.png", cat,
				"HALLP", "HALLHDP" ));
		channels.add(new DianShiCableChannelInfo("HDNet", "hdnet.png", cat,
				"HDNTM", "HD Net Movies", "HD NET", "HDNETMV" ));
		channels.add(new DianShiCableChannelInfo("American Movie Classics", "amc.png", cat,
				"AMC", "AMCHD", "AMC HD", "AMC (HD)", "AMC East", "HD AMC" ));
		channels.add(new DianShiCableChannelInfo("American Movie Classics - West", "amc.png", cat,
				"AMCP", "AMCPHD" ));
		channels.add(new DianShiCableChannelInfo("FX Movie Channel", "fx.png", cat,
				"FMC", "Fox Movie Chann", "FXM" ));
	}
	
	/**
	 * Appends the Premium entries. Within the Max, Showtime, Starz, Encore and HBO families, every
	 * feed shares one logo file, so a shared sign changes only the full name that
	 * findCableChannelInfo reports.
	 */
	public static void addPremium()
	{
		ChannelCategory cat = ChannelCategory.Premium;
		channels.add(new DianShiCableChannelInfo("Playboy", "playboy.png", cat, "PLAYBOY", "PLAYESP", "PLBY", "PLAYBOY PPV" ));
		channels.add(new DianShiCableChannelInfo("PentHouse TV", "penthouse_tv.png", cat,
				"PENTHOUSE TV", "PENTHOUSE" ));
		channels.add(new DianShiCableChannelInfo("Cinemax", "max.png", cat,
				"MAXHD", "CINEMAX HD", "CINEMAX EAST", "CINEMAX WEST", "CINEMAX E", "HD CINEMAX", "CINEMAX"));
		// "CINEMAX WEST" is listed under both Cinemax and Cinemax - Pacific. The hash keeps the
		// Pacific entry because it is added later; findCableChannel returns max.png either way.
		channels.add(new DianShiCableChannelInfo("Cinemax - Pacific", "max.png", cat,
				"MAXP", "CINEMAX WEST", "MAXHDP" ));
		channels.add(new DianShiCableChannelInfo("MoreMax", "max.png", cat,
				"MOMAX", "MORE MAX EAST", "MORE MAX", "MOREMAX", "MOMAXHD"));
		channels.add(new DianShiCableChannelInfo("MoreMax - West", "max.png", cat,
				"MOMAXP", "MMAXPHD" ));
		channels.add(new DianShiCableChannelInfo("ActionMax", "max.png", cat,
				"ActionMax", "ACMAX", "AMAXe", "ACTION MAX EAST", "ACTION MAX", "ACTNMAX", "ACMAXHD"));
		channels.add(new DianShiCableChannelInfo("ActionMax - West", "max.png", cat,
				"ACMAXP" , "ACMXHDP"));
		channels.add(new DianShiCableChannelInfo("ThrillerMax", "max.png", cat,
				"THMAX", "THMAXe", "THRILLER MAX EA", "THRILLER MAX", "THRLMAX", "ThrillerMax", "THMAXHD" ));
		channels.add(new DianShiCableChannelInfo("ThrillerMax - West", "max.png", cat,
				new String[] {"THMAXP"} ));

		channels.add(new DianShiCableChannelInfo("@Max", "max.png", cat, "@MAX", "@MAX E" ));
		
		channels.add(new DianShiCableChannelInfo("5 StarMax", "max.png", cat, "5MAX", "5STMAX", "5STARMAX E", "MAX 5 STAR", "5MAXHD"));
		channels.add(new DianShiCableChannelInfo("OuterMax", "max.png", cat, "OMAX", "OUTMAX", "OUTER MAX EAST", "OUTERMAX", "MAX OUTTER", "OMAXHD" ));
		channels.add(new DianShiCableChannelInfo("WMax", "max.png", cat, "WOMAX", "WMAX", "WMAX E"));

		channels.add(new DianShiCableChannelInfo("Showtime", "showtime.png", cat,
				"SHO", "SHOHD", "Showtime HD (We", "SHOWTIME EAST", "SHOWTIME HD",
				"SHOWTIME E", "SHOWTIME3", "HD SHOWTIME", "Showtime",
				"SHO HD", "SHOWTME", "SHOWTIM", "SHOWXHD", "SHOWHD"));
		channels.add(new DianShiCableChannelInfo("Showtime - West", "showtime.png", cat,
				"SHOWP","SHOWHDP" ));
		// "SHOWTIME EAST" also appears under Showtime. The later entry here owns it in _logoHash,
		// so findCableChannelInfo reports "Showtime Too" for that label.
		channels.add(new DianShiCableChannelInfo("Showtime Too", "showtime.png", cat,
				"SHOW2e", "Showtime 2", "SHOWTIME2",
				"Showtime Too W", "Showtime 2 HD", "SHOWTIME 2 EAST", "Showtime 2 HD (",
				"SHOWTIME EAST", "Showtime Too", "SHO2 HD", "SHO TOO", "SHO2HD" ));
		channels.add(new DianShiCableChannelInfo("Showtime Too - West", "showtime.png", cat,
				new String[] {"SHO2P"} ));
		channels.add(new DianShiCableChannelInfo("Showtime Showcase", "showtime.png", cat,
				"Showtime Showca", "SHOCSE", "SHOCe", "Showcase HD",
				"Showcase HD (We", "SHO SHOWCASE" ));
		channels.add(new DianShiCableChannelInfo("Showtime Showcase - West", "showtime.png", cat,
				"SHOWCSEP" , "SHOCPHD"));
		channels.add(new DianShiCableChannelInfo("Showtime Extreme", "showtime.png", cat,
				"Showtime Extrem", "SHOWX", "SHOXe", "SHO EXTREME HD", "SHO EXTREME" ));
		channels.add(new DianShiCableChannelInfo("Showtime Extreme - West", "showtime.png", cat,
				"SHOWXP" , "SHWXPHD" ));
		channels.add(new DianShiCableChannelInfo("Showtime Beyond", "showtime.png", cat,
				"Showtime Beyond", "SHOWB", "SHOBe", "SHO BEYOND" ));
		channels.add(new DianShiCableChannelInfo("Showtime Beyond - West", "showtime.png", cat, new String[] {"SHOWBP"} ));
		channels.add(new DianShiCableChannelInfo("Showtime Next", "showtime.png", cat, "SHON", "Showtime Next", "Showtime Next W" ));
		channels.add(new DianShiCableChannelInfo("Showtime Women", "showtime.png", cat,
				"Showtime Women", "SHOW", "Showtime W", "WOMEN" ));
		// Showtime Family passes no category, unlike the other Showtime entries.
		channels.add(new DianShiCableChannelInfo("Showtime Family", "showtime.png", "Showtime Family", "SHOFe" ));
		channels.add(new DianShiCableChannelInfo("Starz", "starz.png", cat,
				"Starz!", "STARZ EAST", "Starz HD",
				"STARZ E", "STARZ4", "STARZ5", "STZ HD",
				"STARZ", "STARZ1H" ));
		channels.add(new DianShiCableChannelInfo("Starz - West", "starz.png", cat, "STARZP", "STARZ1HP" ));
		channels.add(new DianShiCableChannelInfo("Starz Edge", "starz.png", cat,
				"STZE", "STARZ EDGE", "STZ EDGE HD", "Starz! Edge HD", "STRZ2H" ));
		channels.add(new DianShiCableChannelInfo("Starz Edge - West", "starz.png", cat, new String[] {"STZEP"} ));
		channels.add(new DianShiCableChannelInfo("Starz in Black", "starz.png", cat,
				"STZIB", "STZB", "STARZ IN BLACK", "STZ BLACK", "Strz! in Black" ));
		channels.add(new DianShiCableChannelInfo("Starz in Black - West", "starz.png", cat, "STZIBP", "STZIBHP" ));
		channels.add(new DianShiCableChannelInfo("Starz Kids & Family", "starz.png", cat,
				"STZK", "STARZ KIDS & FA", "STZ KIDS & FAM", "STZ FAMILY", "STRZ4" ));
		channels.add(new DianShiCableChannelInfo("Starz Kids & Family - West", "starz.png", cat, new String[] {"STZKP"} ));
		channels.add(new DianShiCableChannelInfo("Starz Cinema", "starz.png", cat,
				"STZCI", "STARZ CINEMA EA", "STZ CINEMA", "STRZCIH" ));
		channels.add(new DianShiCableChannelInfo("Starz Cinema - West", "starz.png", cat, new String[] {"STZCIP"} ));
		channels.add(new DianShiCableChannelInfo("Starz Comedy", "starz.png", cat,
				"STZC", "STARZ COMEDY", "STZ COMEDY HD", "STZ COMEDY", "STRZ6H" ));
		channels.add(new DianShiCableChannelInfo("Starz Comedy - West", "starz.png", cat, new String[] {"STZCP"} ));
		channels.add(new DianShiCableChannelInfo("Starz Movieplex", "movieplex.png", cat, new String[] {"MOVIEPLEX"} ));
		channels.add(new DianShiCableChannelInfo("Starz West", "starz.png", cat, new String[] {"Starz! West"} ));
		channels.add(new DianShiCableChannelInfo("Encore", "encore.png", cat,
				"ENC", "ENCHD", "ENCORE HD", "ENCORE EAST", "ENCORE E",
				"ENCORE3", "ENCORE4", "ENCORE5", "ENCORE6", "ENCORE7",
				"ENCORE", "ENCR1H"));
		channels.add(new DianShiCableChannelInfo("Encore - West", "encore.png", cat, new String[] {"ENCORP"} ));
		channels.add(new DianShiCableChannelInfo("Encore Drama", "encore.png", cat,
				"ENCD", "ENCORE DRAMA EA", "ENCORE DRAMA", "ENCRD" ));
		channels.add(new DianShiCableChannelInfo("Encore Drama - West", "encore.png", cat,
				new String[] {"ENCRDP"} ));
		channels.add(new DianShiCableChannelInfo("Encore Love", "encore.png", cat,
				"ENCRL", "ENCL", "ENCORE LOVE EAS",
				"ENC LOVE STORIE", "ENCORE LOVE" ));
		channels.add(new DianShiCableChannelInfo("Encore Love - West", "encore.png", cat, new String[] {"ENCRLP"} ));
		channels.add(new DianShiCableChannelInfo("Encore Action", "encore.png", cat,
				"ENCRA", "ENCA", "ENCORE ACTION E",
				"ENC ACTION", "Encore Action" ));
		channels.add(new DianShiCableChannelInfo("Encore Action - West", "encore.png", cat, new String[] {"ENCAP"} ));
		// Encore Suspense and its West feed pass no category, so their category comes from the
		// constructor.
		channels.add(new DianShiCableChannelInfo("Encore Suspense", "encore.png",
				"ENCSUS", "ENCORE SUSPENSE" ));
		channels.add(new DianShiCableChannelInfo("Encore Suspense - West", "encore.png",
				new String[] {"ENCSUSP"} ));
		// "ENCFAM" is the only sign of Encore WAM and is also listed under Encore Family below.
		// The later entry owns it in _logoHash, so an exact "ENCFAM" never reports "Encore WAM"
		// there; findCableChannel, which stops at the first hit, does reach it.
		channels.add(new DianShiCableChannelInfo("Encore WAM", "encore.png", cat, new String[] {"ENCFAM"} ));
		channels.add(new DianShiCableChannelInfo("Encore Western", "encore.png", cat,
				"ENCRWS", "ENCWS", "ENCORE WESTERNS" ));
		channels.add(new DianShiCableChannelInfo("Encore Western - West", "encore.png", cat, new String[] {"ENCWSP"} ));
		channels.add(new DianShiCableChannelInfo("Encore Family", "encore.png", cat,
				"ENCFAM", "ENCORE FAMILY E", "ENCORE FAMILY S" ));
		channels.add(new DianShiCableChannelInfo("Encore Family - West", "encore.png", cat, new String[] {"ENCFAMP"} ));
		channels.add(new DianShiCableChannelInfo("HBO", "hbo.png", cat,
				"HBO", "HBOHD", "HBO HD", "HBO East", "HBO E", "HD HBO" ));
		channels.add(new DianShiCableChannelInfo("HBO - West", "hbo.png", cat,
				"HBOP", "HBO WEST", "HBOHDP" ));
		channels.add(new DianShiCableChannelInfo("HBO 2", "hbo.png", cat,
				"HBO2HD", "HBO2", "HBO 2 EAST", "HBO 2 HD", "HD HBO2" ));
		channels.add(new DianShiCableChannelInfo("HBO 2 - West", "hbo.png", cat, "HBO2P", "HBO2PHD" ));
		channels.add(new DianShiCableChannelInfo("HBO Signature", "hbo.png", cat,
				"HBOSIG", "HBOSGe", "HBO SIGNATURE E", "HBO SIGNATURE", "HD HBO SIGNATUR", "HBOSIGN", "HBOSGHD" ));
		channels.add(new DianShiCableChannelInfo("HBO Signature - West", "hbo.png", cat,
				"HBOSIGP", "HBOSPHD" ));
		channels.add(new DianShiCableChannelInfo("HBO Comedy", "hbo.png", cat,
				"HBOC", "HBOCe", "HBO COMEDY E", "HBO COMEDY", "HD HBO COMEDY", "HBO COM", "HBOCHD" ));
		channels.add(new DianShiCableChannelInfo("HBO Comedy - West", "hbo.png", cat, "HBOCP", "HBOCPHD" ));
		channels.add(new DianShiCableChannelInfo("HBO Zone", "hbo.png", cat,
				"HBOZ", "HBOZe", "HBO ZONE E", "HBO ZONE", "HBOZONE", "HBOZHD" ));
		channels.add(new DianShiCableChannelInfo("HBO Zone - West", "hbo.png", cat, "HBOZP", "HBOZPHD" ));
		channels.add(new DianShiCableChannelInfo("HBO Family", "hbo.png", cat,
				"HBOF", "HBOFe", "HBO FAMILY EAST", "HBO FAMILY", "HBO FAM", "HBOFHD" ));
		channels.add(new DianShiCableChannelInfo("HBO Family - West", "hbo.png", cat, "HBOFP", "HBOFPHD" ));
	}
	
	/**
	 * Appends the Sport entries. World Fishing Network and The Game Show Network are built without
	 * a category argument.
	 */
	public static void addSports()
	{
		ChannelCategory cat = ChannelCategory.Sport;
		
		channels.add(new DianShiCableChannelInfo("ESPN Goal Line", "espn_goal_line.png", cat, new String[] {"ESPN GOAL LINE"} ));
		channels.add(new DianShiCableChannelInfo("Sportsman Channel", "spmn.png", cat,
				"SPORTSMAN", "Sportsman Chann", "SPORTSMAN HD", "SPRTMAN", "SPMNHD" ));
		channels.add(new DianShiCableChannelInfo("World Fishing Network", "world_fishing_network.png",
				"WORLD FISHING N", "WFNUS", "WFNUSHD"));
		channels.add(new DianShiCableChannelInfo("TVG Horse Racing", "tvg.png", cat, new String[] {"TVG HORSE RACIN"} ));
		channels.add(new DianShiCableChannelInfo("G4 Tech TV", "g4_tech_tv.png", cat, new String[] {"G4 TECH TV"} ));
		channels.add(new DianShiCableChannelInfo("Versus", "versus.png", cat, new String[] {"VERSUS"} ));
		channels.add(new DianShiCableChannelInfo("Versus HD", "versus_hd.png", cat, new String[] {"HD VERSUS"} ));
		channels.add(new DianShiCableChannelInfo("G4", "g4.png", cat,
				"G4", "G4 HD", "G4TTV", "G4/Tech TV", "G4HD" ));
		channels.add(new DianShiCableChannelInfo("G4 - West", "g4.png", cat, new String[] {"G4P"} ));
		channels.add(new DianShiCableChannelInfo("TV Games Network", "tvg.png", cat, "TVG", "TV Games", "TVGAME" ));
		channels.add(new DianShiCableChannelInfo("FUEL", "fuel.png", cat, "Fuel", "FUELTV" ));
		channels.add(new DianShiCableChannelInfo("The Speed Network", "speed.png", cat, "SPEED", "Speed Channel", "Speed HD", "SPDHD", "HD SPEED" ));
		channels.add(new DianShiCableChannelInfo("Big Ten Network", "btn.png", cat,
				"BTN", "BTN HD", "BTN 1", "BTN 2", "BTNHD", "BTN2", "BTN1", "BIGTEN", "BTFB1", "BTFB2",
				"BIG TEN HD", "BIG TEN NETWORK", "BIG TEN 1 OVERF", "BIG TEN",
				"BIG TEN ONE", "BIG TEN TWO", "HD BIG TEN", "BIG TEN SD", "BIG10HD" ));
		channels.add(new DianShiCableChannelInfo("Fox College Sports", "fcs.png", cat, new String[] {"Fox College Spo"} ));
		channels.add(new DianShiCableChannelInfo("NFL RedZone", "nfl_redzone.png", cat, "NFLNRZ", "NFLRZD",
				"NFL RED ZONE", "NFL RED ZONE HD", "NFLNRZD" ));
		channels.add(new DianShiCableChannelInfo("CBS Sports Network", "cbs_sports.png", cat,
				"CBSSN", "CBS Sports Ntwk", "CBSSD", "CBS SPORTS NETW", "CBS COLLEGE SPO", 
				"HD CBS COLLEGE", "CBSSNHD", "CBSCSHD"));
		channels.add(new DianShiCableChannelInfo("The Golf Channel", "golf.png", cat,
				"GOLF", "Golf HD", "Golf Channel", "GLFHD", "GOLFH", "GOL TV",
				"HD GOLF", "GOLFHD" ));
		channels.add(new DianShiCableChannelInfo("Mid-Atlantic Sports Network", "masn.png", cat,
				"MASN", "MASN HD", "MASN2", "MASN2HD", "MASND", "MASN 2 HD", "MASNHD" ));
		channels.add(new DianShiCableChannelInfo("MLB Network", "mlb.png", cat,
				"MLB Network SD", "MLB Network HD", "MLB HD", "MLBN", "MLB", "MLB NETWORK", "HD MLB", "MLBHD" ));
		channels.add(new DianShiCableChannelInfo("NBC Sports", "nbc_sports.png", cat,
				"NBC Sports Netw", "NBCSP", "NBCSN HD (VS)", "NBCSPTS HD 626",
				"NBCSPTS 34", "NBCSN", "NBCSH", "NBCS", "NBC SPORTS NET", "NBC Sports HD" ));
		channels.add(new DianShiCableChannelInfo("NFL Network", "nfl.png", cat, "NFLHD", 
				"NFL Network", "NFL Network HD", "NFL",
				"NFLNET", "NFL HD", "HD NFL", "NFL NET" ));
		channels.add(new DianShiCableChannelInfo("NBA TV", "nba.png", cat,
				"NBATV", "NBA TV HD", "NBA TV", "NBA HD", "NBAHD", "NBATVHD" ));
		channels.add(new DianShiCableChannelInfo("NHL Network", "nhl.png", cat,
				"NHL Network HD", "NHLNET", "NHL Network", "NHLTV", "NHLHD",
				"NHL CHANNEL", "HD NHL NETWORK", "NHL HD" ));
		channels.add(new DianShiCableChannelInfo("ESPN 3D", "espn_3d.png", cat, "ESPN3D", "ESPN 3D" ));
		channels.add(new DianShiCableChannelInfo("ESPNews", "espnews.png", cat,
				"ESPNews", "ESPNews HD", "ESPN NEWS HD",
				"ESPN NEWS", "HD ESPN NEWS", "ESPNN", "ESPNNWS", "ESPNWHD" ));
		// One entry covers ESPN, ESPN Classic, ESPN3 and the pay-per-view labels, so all of them
		// resolve to espn.png and the name "ESPN".
		channels.add(new DianShiCableChannelInfo("ESPN", "espn.png", cat,
				"ESPNCL", "ESPN", "ESPN HD", "ESPN Classic",
				"ESPN3", "ESPN PPV1", "ESPN PPV2", "ESPN PPV3",
				"ESPN PPV4", "ESPN PPV5", "ESPN PPV6",
				"ESPNHD", "ESPNCLS", "ESP2H", "ESPHD",
				"HD ESPN" ));
		channels.add(new DianShiCableChannelInfo("ESPN 2", "espn.png", cat,
				"ESPN2 HD", "ESPN 2", "ESPN2", "HD ESPN2", "ESPN 2 HD", "ESPN2HD" ));
		channels.add(new DianShiCableChannelInfo("ESPN College Sports", "espnu.png", cat,
				"ESPNU", "ESPNU HD", "ESPNUHD", "ESPN-U HD" ));
		channels.add(new DianShiCableChannelInfo("Fox Soccer Channel", "fox_soccer.png", cat,
				"Fox Soccer SD", "Fox Soccer HD", "FSC", "FOXSOC", "FOX SOCCER CH H", "FOX SOCCER CHAN", "FSCHD" ));
		channels.add(new DianShiCableChannelInfo("Fox College Sports - Atlantic", "fox_sports.png", cat,
				"FCSA", "FOX SPORTS ATLA", "FOX DIGITAL ATL", "FOX SPTS (ATLAN" ));
		channels.add(new DianShiCableChannelInfo("Fox Sports 1", "fox_sports.png", cat,
				"Fox Sports 1 HD", "Fox Sports 1", "Fox Sports", "FS1HD" ));
		channels.add(new DianShiCableChannelInfo("Fox Sports 2", "fox_sports.png", cat, new String[] {"FS2"} ));
		channels.add(new DianShiCableChannelInfo("Fox College Sports - Central", "fox_sports.png", cat,
				"FCSC", "FOX SPORTS CENT", "FOX DIGITAL CEN", "FOX SPTS (CENTR" ));
		channels.add(new DianShiCableChannelInfo("Fox College Sports - Pacific", "fox_sports.png", cat,
				"FCS", "FOX SPORTS PACI", "FOX DIGITAL PAC", "FOX SPTS (PACIF", "FCSP" ));
		channels.add(new DianShiCableChannelInfo("Comcast SportsNet", "csn.png", cat,
				"CSN MidAtlantic", "Comcast SportsN", "CSN New England", "CSN", "CSNHD",
				"COMCAST SPORTS", "HD COMCAST SPOR", "CSN HD", "CSN CHICAGO", "CSN BAY AREA" ));
		channels.add(new DianShiCableChannelInfo("Tennis Channel", "tennis.png", cat,
				"Tennis Channel", "TENNIS CH HD", "TENNIS", "TENNIS HD", "TENISHD" ));
		channels.add(new DianShiCableChannelInfo("Yankees Entertainment & Sports", "yes.png", cat,
				"YES", "YES-HD", "YES HD ( Nation", "YES NETWORK", 
				"YES HD", "YES HD (Nationa", "YESHD"));
		channels.add(new DianShiCableChannelInfo("The Game Show Network", "gsn.png", "GSN", "GSNHD", "GSN HD"));
		channels.add(new DianShiCableChannelInfo("Madison Square Garden", "msg.png", cat,
				"MSG", "MSG HD", "MSG PLUS HD", "MSG PLUS", "MSG PLUS 2 HD", "MSG 2", "MSG PLUS 2" ));
		channels.add(new DianShiCableChannelInfo("SportsNet NY", "sny.png", cat,
				"SNY", "SPORTSNET NY HD", "SPORTSNET NY", "SNYHD" ));
		
		// This entry and ESPN College Sports use different signs, so each keeps its own logo file.
		channels.add(new DianShiCableChannelInfo("ESPNU", "espn_u.png", cat,
				new String[] {"ESPN U LV"} ));
		channels.add(new DianShiCableChannelInfo("ESPNU HD", "espn_u_hd.png", cat,
				new String[] {"HD ESPN U"} ));
	}
	
	/**
	 * Appends the International entries. Several of them, such as supercanal, The Filipino
	 * Channel, the two Phoenix entries and SBTN, are built without a category argument.
	 */
	public static void addInternational()
	{
		ChannelCategory cat = ChannelCategory.International;
		
		channels.add(new DianShiCableChannelInfo("Life OK", "life_ok.png", cat, new String[] {"LIFE OK"} ));
		channels.add(new DianShiCableChannelInfo("V-Me", "vme.png", cat, new String[] {"V-me"} ));
		channels.add(new DianShiCableChannelInfo("Nat Geo Mundo", "national_geographic.png", cat, new String[] {"Nat Geo Mundo"} ));
		channels.add(new DianShiCableChannelInfo("NuvoTV", "nuvo.png", cat, "Nuvo TV", "NUVOTV" ));
		channels.add(new DianShiCableChannelInfo("ZeeTV", "zee.png", cat, "ZEETV", "ZEE TV", "ZEE TV USA" ));
		channels.add(new DianShiCableChannelInfo("Gala TV", "gala.png", cat,
				"Galavison East", "GALAH", "GALA HD", "GALAVISION", "GALA VISION", "GalaE", "GALA", "GALAVISION HD", "Galavision East", "GALAHD" ));
		channels.add(new DianShiCableChannelInfo("PIX11", "pix11.png", cat, new String[] {"PIX11"}));
		channels.add(new DianShiCableChannelInfo("CCTV-4", "cctv_4.png", cat, new String[] {"CCTV-4"}));
		channels.add(new DianShiCableChannelInfo("CTT-Zhong Tian", "cti_zhong_tian.png", cat, new String[] {"CTI - ZHONG TIA"}));
		channels.add(new DianShiCableChannelInfo("BeIN Sport", "bein_sport.png", cat,
				"BEIN SPORTS ENG", "BEIN SPORT", "BEIN1"));
		channels.add(new DianShiCableChannelInfo("RAI", "rai.png", cat,
				"RAI ITALIA", "RAI INTERNATION"));
		channels.add(new DianShiCableChannelInfo("Mediaset", "mediaset.png", cat, new String[] {"MEDIASET"}));
		// As with the Comcast entry, the leading space is part of the exact key, so a trimmed name
		// does not find this entry in the hash.
		channels.add(new DianShiCableChannelInfo("supercanal caribe en vivo", "super_cannel.png", new String[] {" SUPERCANAL CARI"}));
		channels.add(new DianShiCableChannelInfo("TV ASIA", "tv_asia.png", cat, new String[] {"TV ASIA"}));
		channels.add(new DianShiCableChannelInfo("Star News", "star_news.png", cat, new String[] {"ABP NEWS\uFFFD"}));
		channels.add(new DianShiCableChannelInfo("Star India Gold", "star_india_gold.png", cat, new String[] {"STAR INDIA GOLD"}));
		channels.add(new DianShiCableChannelInfo("Star India Plus", "star_india_plus.png", cat, new String[] {"STAR INDIA PLUS"}));
		channels.add(new DianShiCableChannelInfo("Set Asia Sony", "set_asia_sony.png", cat, new String[] {"SET ASIA - SONY"}));
		channels.add(new DianShiCableChannelInfo("TVK", "tvk.png", cat, new String[] {"TVK"}));
		channels.add(new DianShiCableChannelInfo("TV5 Monde", "tv5monde.png", cat, new String[] {"TV5MONDE"}));
		channels.add(new DianShiCableChannelInfo("Gma Life TV", "gma_life_tv.png", cat, new String[] {"GMA LIFE TV"}));
		channels.add(new DianShiCableChannelInfo("Gma Pinoy TV", "gma_pinoy_tv.png", cat, new String[] {"GMA PINOY TV"}));
		channels.add(new DianShiCableChannelInfo("The Filipino Channel", "the_filipino_ch.png","THE FILIPINO CH", "FILIPINO"));
		channels.add(new DianShiCableChannelInfo("ETTV", "ettv_super.png", cat, new String[] {"ETTV SUPER CHAN"}));
		channels.add(new DianShiCableChannelInfo("Phoenix North America", "phoenix_na.png", new String[] {"PHOENIX NORTH A"}));
		channels.add(new DianShiCableChannelInfo("Phoenix Info News", "phoenix_infonews.png", new String[] {"PHOENIX INFO NE"}));
		channels.add(new DianShiCableChannelInfo("The Israeli Network", "israeli_network.png", new String[] {"THE ISARELI NET"}));
		channels.add(new DianShiCableChannelInfo("Ten", "ten.png", cat, new String[] {"TEN"}));
		channels.add(new DianShiCableChannelInfo("Caracol Television", "caracol_tv.png", cat, new String[] {"CARACOL TV"}));
		channels.add(new DianShiCableChannelInfo("Ecuavisa", "ecuavisa.png", cat, new String[] {"ECUAVISA"}));
		channels.add(new DianShiCableChannelInfo("Telefutura", "telefutura.png", cat, new String[] {"TELEFUTURA WEST"}));
		channels.add(new DianShiCableChannelInfo("Sur Peru", "sur_peru.png", cat, new String[] {"SUR PERU"}));
		channels.add(new DianShiCableChannelInfo("Telefe", "telefe.png", cat, new String[] {"TELEFE"}));
		channels.add(new DianShiCableChannelInfo("TV Chile", "tv_chile.png", cat, new String[] {"TV CHILE"}));
		channels.add(new DianShiCableChannelInfo("TV Colombia", "tv_colombia.png", cat, new String[] {"TV COLOMBIA"}));
		channels.add(new DianShiCableChannelInfo("TV Dominicana", "tv_dominicana.png", cat, new String[] {"TV DOMINICANA"}));
		channels.add(new DianShiCableChannelInfo("TV Venezuela", "tv_venezuela.png", cat, new String[] {"TV VENEZUELA"}));
		channels.add(new DianShiCableChannelInfo("Utilisima", "utilisima.png", cat, new String[] {"UTILISIMA"}));
		channels.add(new DianShiCableChannelInfo("PAC-12 National", "pac12.png", cat, new String[] {"PAC-12 NATIONAL"}));
		channels.add(new DianShiCableChannelInfo("Retroplex", "retroplex.png", cat, "RETROPLEX", "RETROHD"));
		channels.add(new DianShiCableChannelInfo("INDIEPLEX", "indieplex.png", cat, "INDIE", "INDIEPLEX", "INDIEHD"));
		channels.add(new DianShiCableChannelInfo("Azteca", "azteca.png", cat, new String[] {"AZTECA"}));
		channels.add(new DianShiCableChannelInfo("News12", "news12.png", cat, new String[] {"NEWS12"}));
		channels.add(new DianShiCableChannelInfo("Latin America Sports", "latin_as.png", cat, new String[] {"LATIN AMER SPOR"}));
		channels.add(new DianShiCableChannelInfo("CBTV", "cbtv.png", cat, new String[] {"CBTV MICHOACAN"}));
		channels.add(new DianShiCableChannelInfo("Mexicanal", "mexicanal.png", cat, new String[] {"MEXICANAL"}));
		channels.add(new DianShiCableChannelInfo("Multimedios", "multimedios.png", cat, new String[] {"MULTIMEDIOS"}));
		channels.add(new DianShiCableChannelInfo("Once TV", "once_tv.png", cat, new String[] {"ONCE TV"}));
		channels.add(new DianShiCableChannelInfo("VME KIDS", "vme_kids.png", cat, new String[] {"VME KIDS"}));
		channels.add(new DianShiCableChannelInfo("Pasiones", "pasiones.png", cat, new String[] {"PASIONES"}));
		channels.add(new DianShiCableChannelInfo("Ritmoson Latino", "ritmoson_latino.png", cat, new String[] {"RITMOSON LATINO"}));
		channels.add(new DianShiCableChannelInfo("Telehit", "telehit.png", cat, new String[] {"TELEHIT"}));
		channels.add(new DianShiCableChannelInfo("HTV Musica", "htv_musica.png", cat, new String[] {"HTV MUSICA"}));
		channels.add(new DianShiCableChannelInfo("ESPN DEPORTES", "espn_deportes.png", cat, new String[] {"ESPN DEPORTES"}));
		// "Fox Deportes (E" and "Fox Deportes (S" also appear in notYetAvailable. Only this entry
		// is added at load time, so it is the one both lookups see.
		channels.add(new DianShiCableChannelInfo("FOX DEPORTES", "fox_deportes.png", cat, "FOX DEPORTES","Fox Deportes (E", "Fox Deportes (S"));
		channels.add(new DianShiCableChannelInfo("History Channel Espanol", "history_espanol.png", new String[] {"HISTORY EN ESPA"}));
		channels.add(new DianShiCableChannelInfo("Discovery Familia", "discovery_familia.png", new String[] {"DISCOVERY FAMIL"}));
		channels.add(new DianShiCableChannelInfo("Xfinity Latino", "xfinity_latino.png", cat, new String[] {"XFINITY LATINO"}));
		channels.add(new DianShiCableChannelInfo("Bandamax", "bandamax.png", cat, new String[] {"BANDAMAX"}));
		channels.add(new DianShiCableChannelInfo("Comcast Live", "comcast.png", cat, new String[] {"COMCAST LIVE"}));
		channels.add(new DianShiCableChannelInfo("Canal 52MX", "52mx.png", cat, new String[] {"CANAL 52MX"}));
		channels.add(new DianShiCableChannelInfo("Trinity Broadcasting Network", "tbn.png", cat, "TBN", "TRINITY"));
		channels.add(new DianShiCableChannelInfo("Enlace TV", "enlace.png", cat, "TBN ENLACE", "TBN ENLACE USA", "Enlace"));
		channels.add(new DianShiCableChannelInfo("Viendo Movies", "viendo_movies.png", cat, new String[] {"VIENDO MOVIES"}));
		channels.add(new DianShiCableChannelInfo("TV Polonia", "tv_polonia.png", cat, new String[] {"TV POLONIA"}));
		channels.add(new DianShiCableChannelInfo("TV Globo", "tv_globo.png", cat, new String[] {"TV GLOBO"}));
		channels.add(new DianShiCableChannelInfo("TV1000", "tv1000.png", cat, new String[] {"TV1000 RUSSIAN"}));
		channels.add(new DianShiCableChannelInfo("Crentro America TV", "centro_america.png", new String[] {"CENTRO AMER TV"}));
		channels.add(new DianShiCableChannelInfo("Cine Latino", "cine_latino.png", cat, new String[] {"CINE LATINO"}));
		channels.add(new DianShiCableChannelInfo("Cine Mexicano", "cine_mexicano.png", cat, new String[] {"CINE MEXICANO"}));
		channels.add(new DianShiCableChannelInfo("CNN EN ESPANOL", "cnn_en_espa\ufffdol.png", cat, new String[] {"CNN EN ESPANOL"}));
		channels.add(new DianShiCableChannelInfo("Videorola", "videorola.png", cat, new String[] {"VIDEOROLA"}));
		channels.add(new DianShiCableChannelInfo("Wapa America", "wapa_america.png", cat, "WAPA AMERICA", "WAPA"));
		channels.add(new DianShiCableChannelInfo("TVE INTERNACIONAL", "tve_internacional.png", new String[] {"TVE INTERNACION"}));
		channels.add(new DianShiCableChannelInfo("HBO Latino", "hbo_latino.png", cat,
				"HBOLAHD", "HBOLAT", "HBO LATINO EAST", "HBO LATINO" ));
		
		channels.add(new DianShiCableChannelInfo("HBO Latino - West", "hbo_latino.png", cat, new String[] {"HBOLPHD"} ));
		// Shares ewtn.png with the EWTN entry but keeps its own full name and the International
		// category.
		channels.add(new DianShiCableChannelInfo("Global Catholic Network", "ewtn.png", cat, new String[] {"EWTN EN ESPANOL"}));
		channels.add(new DianShiCableChannelInfo("Estrella TV", "estrella.png", cat, new String[] {"ESTRELLA"}));
		channels.add(new DianShiCableChannelInfo("Canal Sur", "canal_sur.png", cat, new String[] {"CANAL SUR"}));
		channels.add(new DianShiCableChannelInfo("DE PELICULA", "de_pelicula.png", cat, new String[] {"DE PELICULA"}));
		channels.add(new DianShiCableChannelInfo("DE PELICULA CLASICO", "de_pelicula_clasico.png", new String[] {"DE PELICULA CLA"}));
		channels.add(new DianShiCableChannelInfo("PALLADIA HD", "palladia_hd.png", cat, "PALLADIA HD", "PALLADIA"));
		channels.add(new DianShiCableChannelInfo("New Tang Dynasty Television", "tang.png", cat, new String[] {"Tang"}));
		channels.add(new DianShiCableChannelInfo("Gran Cinema", "gran_cine.png", cat, new String[] {"GRAN CINE"}));
		channels.add(new DianShiCableChannelInfo("WMBC", "wmbc.jpg", cat, new String[] {"WMBC"}));
		channels.add(new DianShiCableChannelInfo("WGN America", "wgn.png", cat, "WGN HD", "WGN", "WGNHD", "WGNAMER"));
		channels.add(new DianShiCableChannelInfo("Aspire", "aspire.png", cat, new String[] {"ASPIRE"}));
		channels.add(new DianShiCableChannelInfo("Gavel Alaska", "gavel_akaska.png", cat, new String[] {"GAVEL TO GAVEL"}));
		channels.add(new DianShiCableChannelInfo("HITN", "hitn.png", cat, new String[] {"HITN"}));
		channels.add(new DianShiCableChannelInfo("MUN2", "mun2.png", cat, new String[] {"MUN2"}));
		channels.add(new DianShiCableChannelInfo("MUN2 - West", "mun2.png", cat, new String[] {"MUN2P"}));
		channels.add(new DianShiCableChannelInfo("Saigon Broadcasting Television Network", "sbtn.png", new String[] {"SBTN"}));
	}
	
	/**
	 * Appends the ScienceAndDocumentary entries. Crime & Investigation Network is the one call
	 * without cat.
	 */
	public static void addKnowledge()
	{
		ChannelCategory cat = ChannelCategory.ScienceAndDocumentary;
		
		channels.add(new DianShiCableChannelInfo("Velocity", "velocity.png", cat,
				 "Velocity", "VELOC", "VELOCITY HD",
				"VLCTY HD VELOCI", "VELOCID", "HD VC" ));
		channels.add(new DianShiCableChannelInfo("Crime & Investigation Network", "crime_and_investigation.png",
				"CIN", "Crime & Investi" ));
		channels.add(new DianShiCableChannelInfo("Smithsonian Channel", "smithsonian.png", cat,
				"Smithsonian Cha", "SMTHD Smithsoni", "Smithsonian", 
				"Smithonian HD", "SMITH Smithsoni",
				"SMITH", "SMITHSONIAN HD", "SMITHSONIAN SD",
				"SMTHD", "SMTHHD"));
		channels.add(new DianShiCableChannelInfo("The Learning Channel", "tlc.png", cat,
				"TLC (East)", "TLC LEARNING CH", "TLC"));
		channels.add(new DianShiCableChannelInfo("The Learning Channel - West", "tlc.png", cat,
				"TLCP", "TLCPHD"));
		channels.add(new DianShiCableChannelInfo("The Learning Channel HD", "tlc_hd.png", cat,
				"TLC HD", "TLCHD", "HD TLC LHV" ));
		channels.add(new DianShiCableChannelInfo("History 2", "h2.png", cat,
				"H2", "H2 HD", "HISI", "HISTI", "HD H2"));
		channels.add(new DianShiCableChannelInfo("Animal Planet", "animal_planet.png", cat,
				"Animal Planet", "Animal Planet H",
				"APLHD", "ANP", "ANPHD", "APL HD", "APHD", "animlpl", "animlpl HD", "HD ANIMAL PLANE", "APL"));
		channels.add(new DianShiCableChannelInfo("Animal Planet - West", "animal_planet.png", cat, 
				"APLP", "APLHDP" ));
		channels.add(new DianShiCableChannelInfo("Discovery Fit & Health", "discovery_fit_and_health.png", cat,
				"Discovery Fit &", "DFH", "FIT", "FIT TV" , "FitTV"));
		channels.add(new DianShiCableChannelInfo("DIY", "diy.png", cat,
				"DIY", "DIY Network", "DIYHD", "DIY HD", "DIYHD diy Netwo", "DIY DIY", "DYI NETWORK"));
		channels.add(new DianShiCableChannelInfo("Investigation Discovery", "investigation_discovery.png", cat,
				"Investigation D", "ID", "IDHD" ));
		channels.add(new DianShiCableChannelInfo("National Geographic Wild", "nat_geo_wild.png", cat,
				"Nat Geo Wild HD", "Nat Geo Wild",
				"NGWILD", "NATGWILD SD", "NGWILDH" ));
		channels.add(new DianShiCableChannelInfo("The Science Channel", "science.png", cat,
				"Science Channe", "SCIENCE", "Science Channel","SCIHD", "SCI", "HDSCI", "HD SCIENCE CHAN"));
		channels.add(new DianShiCableChannelInfo("The Military Channel", "military.png", cat,
				"Military Channe", "MILI" ));
		channels.add(new DianShiCableChannelInfo("NASA", "nasa.png", cat, new String[] {"NASA"} ));
		channels.add(new DianShiCableChannelInfo("Biography", "biography.png", cat,
				"BIO", "BIOHD", "Biography", "Biography Chann", "BIO HD", "BIOGRAPHY HD", "HD BIOGRAPHY", "BIOGRPHY"));
		channels.add(new DianShiCableChannelInfo("HGTV", "hgtv.png", cat,
				"HGTV", "HGTV HD", "HGTVH", "Home & Garden T", "HGTVD", "HD HGTV", "H&GHD" ));
		channels.add(new DianShiCableChannelInfo("HGTV - West", "hgtv.png", cat,
				new String[] {"HGTVP"} ));
		channels.add(new DianShiCableChannelInfo("Military History Channel", "history_military.png", cat,
				"MILH", "Military Histor", "MILTARY CHANNEL"));
		channels.add(new DianShiCableChannelInfo("The History Channel", "history.png", cat,
				"HIST", "History Channel", "History HD", "HSTHD", "History", "HISHD", "HISTH", "hist hd", "HD HISTORY", "HSTRYHD"));
		channels.add(new DianShiCableChannelInfo("The History Channel - West", "history.png", cat,
				new String[] {"HISTP"} ));
		channels.add(new DianShiCableChannelInfo("National Geographic Channel", "national_geographic.png", cat,
				"National Geo HD", "National Geo SD", "NGEOH", "NGEO", "NATHD",  
				"NGC", "NGCHD", "NATIONAL GEO", "NATGEO", "HD NAT GEO", "NATGEOHD", "NAT GEO" ));
		channels.add(new DianShiCableChannelInfo("National Geographic Channel - West", "national_geographic.png", cat,
				"NGCP" , "NGCPHD"));
		// "DSCP" is listed here and under The Discovery Channel - West. The West entry is added
		// later, so it owns "DSCP" in _logoHash; findCableChannel returns discovery.png for
		// either.
		channels.add(new DianShiCableChannelInfo("The Discovery Channel", "discovery.png", cat,
				"Discovery East", "Discovery HD", "DSC", "DSCHD", "DSCVRY",
				"DISHD", "DISC", "DSCP", "HDDSC", "DISCVRY", "DSC HD", "DISCOVERY CHANN", "HD DISCOVERY", "DISCOVE"));
		channels.add(new DianShiCableChannelInfo("The Discovery Channel - West", "discovery.png", cat,
				"DSCP" , "DSCPHD", "DSCHDP"));
		channels.add(new DianShiCableChannelInfo("Planet Green", "planet_green.png", cat, new String[] {"PLANET GREEN"}));
		channels.add(new DianShiCableChannelInfo("Planet Green HD", "planet_green_hd.png", cat, new String[] {"HD PLANET GREEN"}));
		channels.add(new DianShiCableChannelInfo("Think Bright", "think_bright.png", cat, new String[] {"THINK"}));
	}
	
	/**
	 * Fills channels_prefix, which findCableChannelInfo tests in this order only after an exact
	 * miss. The first entry whose hasSign accepts the name wins, so a later entry is used only
	 * when no earlier one accepts. For example, a name accepted by both "GAME" and "ESPN GAME"
	 * resolves to GAME.
	 */
	public static void addPrefixMatch()
	{
		ChannelCategory cat = ChannelCategory.Undefined;
		
		// Music Choice appears twice, once per sign, so either sign leads to the same full name
		// and logo.
		channels_prefix.add(new DianShiCableChannelInfo("Music Choice", "mc_.png", cat, "mc "));
		channels_prefix.add(new DianShiCableChannelInfo("Music Choice", "mc_.png", cat, "mc-"));
		channels_prefix.add(new DianShiCableChannelInfo("Team Channel", "team_.png", cat, "team "));
		channels_prefix.add(new DianShiCableChannelInfo("Game Channel", "game_.png", cat, "game "));
		// VC reuses game_.png, so its results differ from the game entries only in full name.
		channels_prefix.add(new DianShiCableChannelInfo("VC", "game_.png", cat, "vc "));
		
		channels_prefix.add(new DianShiCableChannelInfo("EDUCATIONAL", "EDUCATIONAL_.png", cat, "EDUCATIONAL "));
		channels_prefix.add(new DianShiCableChannelInfo("GAME", "game_.png", cat, "GAME"));
		channels_prefix.add(new DianShiCableChannelInfo("HD GAME", "game_.png", cat, "HD GAME"));
		channels_prefix.add(new DianShiCableChannelInfo("GAME/TEAM", "game_.png", cat, "GAME/TEAM"));
		channels_prefix.add(new DianShiCableChannelInfo("ESPN GAME", "game_.png", cat, "ESPN GAME"));
	}
	
	/**
	 * The static block does not call this. If called later, it appends to channels only, after the
	 * hash was built, so its entries are reachable through findCableChannel alone. There its "Fox
	 * Deportes (E" sign loses to the earlier FOX DEPORTES entry.
	 */
	public static void notYetAvailable()
	{
		ChannelCategory cat = ChannelCategory.Undefined;
		
		channels.add(new DianShiCableChannelInfo("Fox Deportes", ".png", cat, "Fox Deportes (E", "Fox Deportes (S", "FOXDEP" ));
		channels.add(new DianShiCableChannelInfo("Cine Mexico", ".png", cat, new String[] {""}));
		channels.add(new DianShiCableChannelInfo("Fox News Espanol", ".png", cat, new String[] {""}));
	}
	
	/**
	 * Scans channels in list order and returns the logo of the first entry whose hasSign accepts
	 * channel.Name, or null when none does. It does not use the hash or the prefix list. Where a
	 * sign is shared, it can return a different logo than findCableChannelInfo for the same name. A
	 * null channel throws before the loop body runs.
	 */
	public static String findCableChannel(MatchChannel channel)
	{
		String result = null;
		for (DianShiCableChannelInfo ci : channels)
		{
			// The raw Name is passed on without trimming or case change, so whether it matches
			// depends entirely on hasSign.
			if (ci.hasSign(channel.Name))
			{
				result = ci.Logo;
				// Stopping here makes the earliest entry in list order win. This is the reverse of
				// _logoHash, where the latest put wins.
				break;
			}
		}
		// Null when no entry accepts the name, so callers must check for it before using the logo.
		return result;
	}
	
	/**
	 * Resolves a listing name in three tiers: an exact key in _logoHash, then the first
	 * channels_prefix entry whose hasSign accepts it, then an exact key in _logo_NoData. Returns
	 * null if all three miss. The argument is used as given, with no trimming or case change.
	 */
	public static DianShiChannelInfo findCableChannelInfo(String name)
	{
		DianShiChannelInfo result = null;
		
		// The exact lookup is case-sensitive, so "hbo" misses the "HBO" key and falls through to
		// the later tiers.
		if (_logoHash.containsKey(name))
		{
			result = _logoHash.get(name);
		}
		else
		{
			// Reached only on an exact miss, so a name that is both an exact key and accepted by a
			// prefix entry always gets the exact entry.
			for (DianShiCableChannelInfo ci : channels_prefix)
			{
				if (ci.hasSign(name))
				{
					// Builds a new object on every call and stores the caller's name as its sign,
					// so the result reflects the input rather than the entry's sign. Unlike a hash
					// hit, repeated calls return distinct objects.
					result = new DianShiChannelInfo(name, ci.FullName, ci.Logo, ci.Category);
					break;
				}
			}
			
			// The no-data map is tried last, so a known name that also matches a catalogue sign or
			// a prefix entry returns the catalogue data with its logo.
			if (result == null)
			{
				if (_logo_NoData.containsKey(name))
				{
					// Logs on every hit, so a name seen often in listings logs at each lookup.
					Log.debug(String.format("Channel: '%s' is known to have no data", name));
					result = _logo_NoData.get(name);
				}
			}
		}
		
		// Null means no tier matched. A non-null result from the no-data tier still has a null
		// logo.
		return result;
	}

}
