/*
 * Holds an Australian logo image path in a public, non-final static field.
 */
package com.lanbera.android.dianshi.common;

public class LogoAustralia {
    public static String ABC = "au/cbc.png";
}
