/*
 * Channel record whose match test needs an equal Name and an equal Extra, where a null Extra
 * matches only null.
 */
package com.lanbera.android.dianshi.common;

public class DianShiChannelInfo {
    public String Name;
    public String Extra;
    public String Logo;
    public String FullName;
    public DianShiCableChannelInfo.ChannelCategory Category = DianShiCableChannelInfo.ChannelCategory.Undefined;

    public DianShiChannelInfo(String name, String fullName, String logo, DianShiCableChannelInfo.ChannelCategory category) {
        this.Name = name;
        this.Logo = logo;
        this.FullName = fullName;
        this.Category = category;
    }

    /**
     * The constructor does not set Extra, so it stays null until assigned and only a null extra
     * then matches; a null Name throws.
     */
    public Boolean likelySameChannel(String name, String extra) {
        if (! this.Name.equals(name)) {
            return false;
        }

        if (Extra == null && extra == null) {
            return true;
        } else if (Extra == null || extra == null) {
            return false;
        } else if (Extra.equals(extra)) {
            return true;
        } else {
            return false;
        }
    }
}
