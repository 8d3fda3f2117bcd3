package util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps codec strings, such as "avc1.64001F, mp4a.40.2", to MIME types.
 */
public final class MimeTypes {
    private static final Map<String, String> CODEC_MIME_TYPES = new HashMap<>();

    static {
        CODEC_MIME_TYPES.put("avc1", "video/avc");
        CODEC_MIME_TYPES.put("avc3", "video/avc");
        CODEC_MIME_TYPES.put("hvc1", "video/hevc");
        CODEC_MIME_TYPES.put("hev1", "video/hevc");
        CODEC_MIME_TYPES.put("vp08", "video/x-vnd.on2.vp8");
        CODEC_MIME_TYPES.put("vp09", "video/x-vnd.on2.vp9");
        CODEC_MIME_TYPES.put("av01", "video/av01");
        CODEC_MIME_TYPES.put("mp4a", "audio/mp4a-latm");
        CODEC_MIME_TYPES.put("opus", "audio/opus");
        CODEC_MIME_TYPES.put("vorbis", "audio/vorbis");
        CODEC_MIME_TYPES.put("ac-3", "audio/ac3");
        CODEC_MIME_TYPES.put("ec-3", "audio/eac3");
        CODEC_MIME_TYPES.put("flac", "audio/flac");
    }

    /**
     * 2 when the first codec is video, 1 when it is audio, -1 otherwise.
     */
    public static int getTrackTypeOfCodec(String codecs) {
        if (codecs == null) {
            return -1;
        }
        String firstCodec = codecs.split(",")[0];
        return getVideoMediaMimeType(firstCodec) != null ? 2 : getAudioMediaMimeType(firstCodec) != null ? 1 : -1;
    }

    public static String getVideoMediaMimeType(String mimeTypeOrCodecs) {
        return getMediaMimeType(mimeTypeOrCodecs, "video/");
    }

    public static String getAudioMediaMimeType(String mimeTypeOrCodecs) {
        return getMediaMimeType(mimeTypeOrCodecs, "audio/");
    }

    /**
     * The MIME type of the given top-level type that s is, or that the first of its codecs of that
     * type maps to, else null.
     */
    private static String getMediaMimeType(String s, String topLevelType) {
        if (s == null) {
            return null;
        }
        for (String part : s.split(",")) {
            String codec = part.trim().toLowerCase(Locale.ROOT);
            String mimeType = codec.startsWith(topLevelType) ? codec : CODEC_MIME_TYPES.get(codec.split("\\.")[0]);
            if (mimeType != null && mimeType.startsWith(topLevelType)) {
                return mimeType;
            }
        }
        return null;
    }
}
