/*
 * Builds a readable label for a media track from its Format. getLabel first classifies the track
 * as video, audio or unknown, then gathers per-type pieces (role flags, resolution, language,
 * channel layout, bitrate). Each piece returns an empty string when its field is unset, and the
 * non-empty pieces are merged with a localized join pattern. When nothing is left, a no-label
 * string is returned instead.
 */
package ui.labels;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import util.MimeTypes;
import util.ResourceUtil;
import util.Util;

import java.util.Locale;

import media.Format;

public class TrackLabelFormatter implements TrackLabelProvider {
    private final Resources resources;

    public TrackLabelFormatter(final Resources resources) {
        this.resources = ResourceUtil.getResources(resources);
    }

    // 2 = video, 1 = audio, -1 = unknown
    private static int getTrackType(Format format) {
        // The codec string decides first; the sample MIME type is consulted only when the codec
        // gives -1, and size or audio fields only after both fail.
        int codecTrackType = MimeTypes.getTrackTypeOfCodec(format.codecs);
        if (codecTrackType != -1) {
            return codecTrackType;
        }
        if (MimeTypes.getVideoMediaMimeType(format.sampleMimeType) != null) {
            return 2;
        }
        if (MimeTypes.getAudioMediaMimeType(format.sampleMimeType) != null) {
            return 1;
        }
        // Example: width and height -1 with channelCount 2 yields 1; with channelCount and
        // sampleRate also -1 it yields -1; any known dimension yields 2.
        if (format.width == -1 && format.height == -1) {
            return (format.channelCount == -1 && format.sampleRate == -1) ? -1 : 1;
        }
        return 2;
    }

    private String getBitrateText(Format format) {
        int bitrate = format.bitrate;
        // Bitrate is divided by 1,000,000 before formatting, so 128000 becomes 0.128; -1 gives an
        // empty string.
        return (bitrate == -1) ? "" : resources.getString(StringResIds.bitrateFormat, bitrate / 1000000f);
    }

    private String getChannelCountText(Format format) {
        int channelCount = format.channelCount;
        // Mapping: 1 mono, 2 stereo, 6 or 7 the 5.1 string, 8 the 7.1 string, any other positive
        // count the unknown-channels string; zero or below gives an empty string.
        if (channelCount == -1 || channelCount < 1) {
            return "";
        } else {
            int stringResId;
            if (channelCount != 1) {
                if (channelCount != 2) {
                    if (channelCount == 6 || channelCount == 7) {
                        stringResId = StringResIds.surround51;
                    } else {
                        if (channelCount != 8) {
                            return resources.getString(StringResIds.channelsUnknown);
                        }

                        stringResId = StringResIds.surround71;
                    }
                } else {
                    stringResId = StringResIds.stereo;
                }
            } else {
                stringResId = StringResIds.mono;
            }

            return resources.getString(stringResId);
        }
    }


    private String getLabelOrEmpty(Format format) {
        return TextUtils.isEmpty(format.label) ? "" : format.label;
    }

    private String getLanguageAndRoleLabel(Format format) {
        String languageAndRole = joinNonEmpty(getLanguageName(format), getRoleFlagsText(format));
        // The format's own label is used only when neither language nor role text exists.
        return TextUtils.isEmpty(languageAndRole) ? getLabelOrEmpty(format) : languageAndRole;
    }

    private String getLanguageName(Format format) {
        String language = format.language;
        // The code und is treated as no language. From Lollipop on the tag is parsed as BCP 47 via
        // forLanguageTag; earlier versions pass it straight to the Locale constructor.
        return !TextUtils.isEmpty(language) && !"und".equals(language) ? Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.forLanguageTag(language).getDisplayName() : new Locale(language).getDisplayName() : "";
    }

    private String getResolutionText(Format format) {
        return format.width != -1 && format.height != -1 ? resources.getString(StringResIds.resolutionFormat, format.width, format.height) : "";
    }

    private String getRoleFlagsText(Format format) {
        // Role names are appended in a fixed order: alternate (bit 2), supplementary (bit 4),
        // commentary (bit 8), then dub when either bit of mask 1088 is set. Example: roleFlags 10
        // gives alternate joined with commentary.
        String withAlternate = (format.roleFlags & 2) != 0 ? resources.getString(StringResIds.roleAlternate) : "";
        String withSupplementary = (format.roleFlags & 4) != 0 ? joinNonEmpty(withAlternate, resources.getString(StringResIds.roleSupplementary)) : withAlternate;
        String withCommentary = (format.roleFlags & 8) != 0 ? joinNonEmpty(withSupplementary, resources.getString(StringResIds.roleCommentary)) : withSupplementary;
        return (format.roleFlags & 1088) != 0 ? joinNonEmpty(withCommentary, resources.getString(StringResIds.roleDub)) : withCommentary;
    }

    private String joinNonEmpty(String... parts) {
        String result = "";
        for (String part : parts) {
            if (part.length() > 0) {
                // The first non-empty part is taken as is; each later one is merged with the
                // result through the join pattern, so parts A, empty, B give the pattern applied
                // to A and B.
                result = TextUtils.isEmpty(result) ? part : resources.getString(StringResIds.joinPattern, result, part);
            }
        }
        return result;
    }

    @Override
    public String getLabel(Format format) {
        int trackType = getTrackType(format);
        // Unknown track types get only language and role text, without bitrate.
        String label = trackType == 2 ? joinNonEmpty(getRoleFlagsText(format), getResolutionText(format), getBitrateText(format)) : trackType == 1 ? joinNonEmpty(getLanguageAndRoleLabel(format), getChannelCountText(format), getBitrateText(format)) : getLanguageAndRoleLabel(format);
        return label.length() == 0 ? resources.getString(StringResIds.noLabel) : label;
    }
}
