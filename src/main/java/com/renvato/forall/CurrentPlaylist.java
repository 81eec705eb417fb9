/*
 * Lazily created singleton that holds the playlist picked in MainActivity so other screens can
 * read it. It holds an empty Playlist until setPlaylist replaces it.
 */
package com.renvato.forall;

public class CurrentPlaylist {
    private static CurrentPlaylist instance;
    private Playlist playlist = new Playlist();

    public static CurrentPlaylist getInstance() {
        if (instance == null) {
            instance = new CurrentPlaylist();
        }
        return instance;
    }

    private CurrentPlaylist() {

    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }


}
