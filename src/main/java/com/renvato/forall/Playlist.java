package com.renvato.forall;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Backed by the Parse class "Playlist". It must be registered with registerSubclass before
 * Parse.initialize.
 */
@ParseClassName("Playlist")
public class Playlist extends ParseObject {
    public static ParseQuery<Playlist> query() {
        return ParseQuery.getQuery(Playlist.class);
    }

    public String getName() {
        return this.getString("name");
    }

    public String getUrl() {
        return this.getString("url");
    }

    public String getCoverUrl() {
        // Returns "" instead of null when no cover file is set.
        return this.getParseFile("cover") != null ? this.getParseFile("cover").getUrl() : "";
    }
}
