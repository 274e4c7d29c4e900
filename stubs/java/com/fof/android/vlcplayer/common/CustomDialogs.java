// Stand-in for the VLC wrapper's CustomDialogs (com.fof.android.vlcplayer.common): it makes no track dialog and returns null.
package com.fof.android.vlcplayer.common;

import androidx.fragment.app.DialogFragment;

import com.fof.android.vlcplayer.models.MediaTrackModel;
import com.fof.android.vlcplayer.models.TrackModel;

import java.util.ArrayList;

public final class CustomDialogs {

    private CustomDialogs() {
    }

    public static DialogFragment createForTrackSelector(ArrayList<MediaTrackModel> tracks, TrackSelectionListener listener) {
        return null;
    }

    /** The picked track and its kind: 0 subtitle, 1 audio, 2 video. */
    public interface TrackSelectionListener {
        void onTrackSelected(TrackModel track, int type);
    }
}
