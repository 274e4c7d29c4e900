/*
 * The companion factories create the fragment and set its selector and dismiss action.
 * onCreateDialog then lists what tracksOf finds in the selector's mapped track info, and a click
 * turns that entry into a track override. willHaveContent and hasTrackContent run the same scan,
 * so a caller can skip the dialog when it would be empty.
 */
package com.alletec.player.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.OptIn
import androidx.fragment.app.DialogFragment
import androidx.media3.common.C
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.example.purpleiptv.R

/**
 * Lists the audio and subtitle tracks of the stream ExoPlayer is playing; picking one makes the
 * track selector use it. The dismiss action runs however the dialog closes.
 */
@OptIn(UnstableApi::class)
class TrackSelectionDialog : DialogFragment() {
    private var trackSelector: DefaultTrackSelector? = null
    private var onDismissAction: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once when the dialog is built; tracks that change while it is open are not shown.
        val tracks = tracksOf(trackSelector)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.btn_tracks)
            .setItems(tracks.map { it.label }.toTypedArray()) { _, which ->
                val track = tracks[which]
                trackSelector?.let {
                    // Re-enables the track type in case it was turned off. It also sets an
                    // override that replaces any earlier override of that type, so one audio and
                    // one subtitle pick stand at a time.
                    it.setParameters(
                        it.buildUponParameters()
                            .setTrackTypeDisabled(track.type, false)
                            .setOverrideForType(TrackSelectionOverride(track.group, track.index))
                    )
                }
            }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismissal, whether the dialog closed by a pick, Back or a
        // touch outside.
        onDismissAction()
    }

    private class Track(val type: Int, val group: TrackGroup, val index: Int, val label: String)

    companion object {
        /** True when the playing stream has an audio or subtitle track to choose. */
        @JvmStatic
        fun willHaveContent(trackSelector: DefaultTrackSelector): Boolean = tracksOf(trackSelector).isNotEmpty()

        @JvmStatic
        fun createForTrackSelector(trackSelector: DefaultTrackSelector?, onDismiss: () -> Unit): TrackSelectionDialog =
            TrackSelectionDialog().apply {
                this.trackSelector = trackSelector
                this.onDismissAction = onDismiss
            }

        @JvmStatic
        fun hasTrackContent(trackSelector: DefaultTrackSelector?): Boolean = tracksOf(trackSelector).isNotEmpty()

        /**
         * Adapts a callback that takes a DialogInterface; it always receives null.
         */
        @JvmStatic
        fun createForSelector(trackSelector: DefaultTrackSelector?, onDismiss: (DialogInterface?) -> Unit): TrackSelectionDialog =
            createForTrackSelector(trackSelector) { onDismiss(null) }

        private fun tracksOf(trackSelector: DefaultTrackSelector?): List<Track> {
            // With no selector, or before the player has mapped tracks, the list is empty.
            val info = trackSelector?.currentMappedTrackInfo ?: return emptyList()
            val tracks = ArrayList<Track>()
            for (renderer in 0 until info.rendererCount) {
                val type = info.getRendererType(renderer)
                // Only audio and text renderers contribute entries.
                if (type != C.TRACK_TYPE_AUDIO && type != C.TRACK_TYPE_TEXT) continue
                val groups = info.getTrackGroups(renderer)
                for (groupIndex in 0 until groups.length) {
                    val group = groups.get(groupIndex)
                    for (trackIndex in 0 until group.length) {
                        val format = group.getFormat(trackIndex)
                        // Example: a track with no label but language "de" shows "de"; one with
                        // none of the three, at index 2, shows "3".
                        val label = format.label ?: format.language ?: format.sampleMimeType ?: (trackIndex + 1).toString()
                        tracks.add(Track(type, group, trackIndex, label))
                    }
                }
            }
            return tracks
        }
    }
}
