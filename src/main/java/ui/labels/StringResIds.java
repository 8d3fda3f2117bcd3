/*
 * Gives each string resource used for track labels a named constant, so label code reads its
 * format patterns and fixed texts through one class.
 */
package ui.labels;

import com.zalvora.studradio.app.R;

/**
 * The string resources that TrackLabelFormatter formats.
 */
public final class StringResIds {
    public static final int bitrateFormat = R.string.track_bitrate;
    public static final int resolutionFormat = R.string.track_resolution;
    /**
     * TrackLabelFormatterTest's expected labels show the parts joined with a comma and a space.
     */
    public static final int joinPattern = R.string.track_join;
    public static final int mono = R.string.track_mono;
    public static final int stereo = R.string.track_stereo;
    public static final int surround51 = R.string.track_surround_5_1;
    public static final int surround71 = R.string.track_surround_7_1;
    public static final int channelsUnknown = R.string.track_channels_unknown;
    /**
     * TrackLabelFormatterTest expects the role texts in this order when several role flags are set
     * together.
     */
    public static final int roleAlternate = R.string.track_role_alternate;
    public static final int roleSupplementary = R.string.track_role_supplementary;
    public static final int roleCommentary = R.string.track_role_commentary;
    public static final int roleDub = R.string.track_role_dub;
    public static final int noLabel = R.string.track_no_label;
}
