// Stand-in for the VLC wrapper's MediaTrackModel (com.fof.android.vlcplayer.models): the tracks of one kind; the stand-in player lists none.
package com.fof.android.vlcplayer.models;

public class MediaTrackModel {
}
