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
        // Returns null when no cover file is set: Picasso's load(null) only clears the image,
        // while load("") throws.
        return this.getParseFile("cover") != null ? this.getParseFile("cover").getUrl() : null;
    }
}
