// Stand-in for the VLC wrapper's TrackModel (com.fof.android.vlcplayer.models): one audio, subtitle or video track.
package com.fof.android.vlcplayer.models;

public class TrackModel {

    private final int id;

    public TrackModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
