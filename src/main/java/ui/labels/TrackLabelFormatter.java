package ui.labels;

import android.content.res.Resources;
import android.text.TextUtils;

import util.MimeTypes;
import util.ResourceUtil;
import util.Util;

import java.util.Locale;

import media.Format;

/**
 * Builds a track label from whichever Format fields are set. A value of -1 marks a field as unset
 * throughout.
 */
public class TrackLabelFormatter implements TrackLabelProvider {
    private final Resources _resources;

    public TrackLabelFormatter(final Resources resources) {
        this._resources = ResourceUtil.getResources(resources);
    }

    // 2 = video, 1 = audio, -1 = unknown
    private static int getTrackType(Format instance) {
        // The codec string decides first. The sample MIME type is checked only when the codecs
        // give -1.
        int value = MimeTypes.getTrackTypeOfCodec(instance.codecs);
        if (value != -1) {
            return value;
        }
        if (MimeTypes.getVideoMediaMimeType(instance.sampleMimeType) != null) {
            return 2;
        }
        if (MimeTypes.getAudioMediaMimeType(instance.sampleMimeType) != null) {
            return 1;
        }
        // With no dimensions, any audio field makes the track audio. A single set dimension is
        // enough to make it video.
        if (instance.width == -1 && instance.height == -1) {
            return (instance.channelCount == -1 && instance.sampleRate == -1) ? -1 : 1;
        }
        return 2;
    }

    private String getBitrateText(Format instance) {
        int bitrate = instance.bitrate;
        // Divides bits per second by a million, so 2500000 is passed as 2.5f.
        return (bitrate == -1) ? "" : _resources.getString(StringResIds.bitrateFormat, Float.valueOf(bitrate / 1000000f));
    }

    private String getChannelCountText(Format instance) {
        int channelCount = instance.channelCount;
        // Counts below 1, including -1, give empty text.
        if (channelCount == -1 || channelCount < 1) {
            return "";
        } else {
            int stringResId;
            if (channelCount != 1) {
                if (channelCount != 2) {
                    // 6 and 7 both map to 5.1. Counts 3 to 5 and above 8 get the generic text.
                    if (channelCount == 6 || channelCount == 7) {
                        stringResId = StringResIds.surround51;
                    } else {
                        if (channelCount != 8) {
                            return _resources.getString(StringResIds.channelsUnknown);
                        }

                        stringResId = StringResIds.surround71;
                    }
                } else {
                    stringResId = StringResIds.stereo;
                }
            } else {
                stringResId = StringResIds.mono;
            }

            return _resources.getString(stringResId);
        }
    }


    private String getLabelOrEmpty(Format instance) {
        return TextUtils.isEmpty(instance.label) ? "" : instance.label;
    }

    private String getLanguageAndRoleLabel(Format instance) {
        String languageAndRole = joinNonEmpty(getLanguageName(instance), getRoleFlagsText(instance));
        // Falls back to the Format's own label only when language and role text are both empty.
        return TextUtils.isEmpty(languageAndRole) ? getLabelOrEmpty(instance) : languageAndRole;
    }

    private String getLanguageName(Format instance) {
        String language = instance.language;
        // "und" counts as no language. Locale.forLanguageTag exists only from API 21, so older
        // devices treat the tag as a bare language code.
        return !TextUtils.isEmpty(language) && !"und".equals(language) ? Util.SDK_INT >= 21 ? Locale.forLanguageTag(language).getDisplayName() : new Locale(language).getDisplayName() : "";
    }

    private String getResolutionText(Format instance) {
        return instance.width != -1 && instance.height != -1 ? _resources.getString(StringResIds.resolutionFormat, Integer.valueOf(instance.width), Integer.valueOf(instance.height)) : "";
    }

    private String getRoleFlagsText(Format instance) {
        String withAlternate = (instance.roleFlags & 2) != 0 ? _resources.getString(StringResIds.roleAlternate) : "";
        String withSupplementary = (instance.roleFlags & 4) != 0 ? joinNonEmpty(withAlternate, _resources.getString(StringResIds.roleSupplementary)) : withAlternate;
        String withCommentary = (instance.roleFlags & 8) != 0 ? joinNonEmpty(withSupplementary, _resources.getString(StringResIds.roleCommentary)) : withSupplementary;
        // 1088 = 1024 + 64, and either bit marks the track as dubbed.
        return (instance.roleFlags & 1088) != 0 ? joinNonEmpty(withCommentary, _resources.getString(StringResIds.roleDub)) : withCommentary;
    }

    /**
     * Skips empty parts and folds the rest left to right through joinPattern. All-empty input
     * gives "". Every part must be non-null.
     */
    private String joinNonEmpty(String... parts) {
        String result = "";
        for (String part : parts) {
            if (part.length() > 0) {
                result = TextUtils.isEmpty(result) ? part : _resources.getString(StringResIds.joinPattern, result, part);
            }
        }
        return result;
    }

    @Override
    public String getLabel(Format instance) {
        int trackType = getTrackType(instance);
        // Video labels leave out language. Audio labels add channel text. Other types show only
        // language, roles or label.
        String languageAndRoleLabel = trackType == 2 ? joinNonEmpty(getRoleFlagsText(instance), getResolutionText(instance), getBitrateText(instance)) : trackType == 1 ? joinNonEmpty(getLanguageAndRoleLabel(instance), getChannelCountText(instance), getBitrateText(instance)) : getLanguageAndRoleLabel(instance);
        // Never returns an empty string, because noLabel stands in.
        return languageAndRoleLabel.length() == 0 ? _resources.getString(StringResIds.noLabel) : languageAndRoleLabel;
    }
}
