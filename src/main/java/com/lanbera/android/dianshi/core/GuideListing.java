package com.lanbera.android.dianshi.core;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of the guide listing (listing_v2.json): a region, a city and its guide URLs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuideListing {
    /**
     * Fields are matched to the listing's JSON keys by name. Keys without a field are skipped, as
     * the annotation allows.
     */
    public String Region;
    public String City;
    public String[] URLs;
}
