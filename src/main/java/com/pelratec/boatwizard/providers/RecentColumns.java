/*
 * Names the recents table and its columns for the helper and the provider; _ID comes from
 * BaseColumns. The default sort puts the newest timestamp first, so reading and trimming keep the
 * most recent boats.
 */
package com.pelratec.boatwizard.providers;

import android.provider.BaseColumns;

// SQLite column names for the content provider
public class RecentColumns implements BaseColumns {
    public static final String TABLE_NAME = "recents";

    public static final String TIMESTAMP = "timestamp";
    public static final String IDENTIFIER = "identifier";
    public static final String TITLE = "title";
    public static final String LOCATION = "location";
    public static final String PRICE = "price";
    public static final String CURRENCY = "currency";
    public static final String THUMBNAIL = "thumbnail";

    public static final String SORT_DEFAULT = TIMESTAMP + " desc";
}
