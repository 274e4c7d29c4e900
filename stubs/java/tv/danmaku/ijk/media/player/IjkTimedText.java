// Stand-in for the ijk player library's IjkTimedText (tv.danmaku.ijk.media.player): a subtitle cue; the stand-in player makes none.
package tv.danmaku.ijk.media.player;

/**
 * Empty here; the library's cue carries text and bounds.
 */
public final class IjkTimedText {
}
