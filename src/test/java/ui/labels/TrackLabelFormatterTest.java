/*
 * Checks TrackLabelFormatter's labels for hand-built Formats against the text of the app's string
 * resources, loaded through Robolectric. The format() helper fills only the fields that can decide
 * the track type, and its height follows width, so any set width gives a 720-high picture. The
 * cases cover which of codecs, sample MIME type and filled fields decides the type, the texts for
 * channel counts, the order of role flags, and the fallback label.
 */
package ui.labels;

import static org.junit.Assert.assertEquals;

import media.Format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackLabelFormatterTest {
    private final TrackLabelFormatter formatter = new TrackLabelFormatter(RuntimeEnvironment.getApplication().getResources());

    private static Format format(String codecs, String sampleMimeType, int width, int channelCount) {
        Format format = new Format();
        format.codecs = codecs;
        format.sampleMimeType = sampleMimeType;
        format.width = width;
        format.height = width == -1 ? -1 : 720;
        format.channelCount = channelCount;
        return format;
    }

    @Test
    public void labelsVideoAudioOtherAndEmptyTracks() {
        Format video = format("avc1.64001F", null, 1280, -1);
        // Flag 2 adds the alternate role first, ahead of resolution and bitrate; the language en
        // is expected to be left out for video.
        video.roleFlags = 2;
        // 2500000 bit/s is expected as 2.50 with two decimals, and 128000 below as 0.13.
        video.bitrate = 2500000;
        video.language = "en";
        assertEquals("Альтернативная, 1280 × 720, 2.50 Мбит/с", formatter.getLabel(video));

        Format audio = format(null, "audio/mp4a-latm", -1, 2);
        audio.language = "en";
        audio.bitrate = 128000;
        assertEquals("English, Стерео, 0.13 Мбит/с", formatter.getLabel(audio));
        // und counts as no language, so the label field takes its place in the label.
        audio.language = "und";
        audio.label = "Эфир";
        assertEquals("Эфир, Стерео, 0.13 Мбит/с", formatter.getLabel(audio));

        Format other = format(null, "text/vtt", -1, -1);
        other.language = "en";
        other.roleFlags = 8;
        assertEquals("English, Комментарии", formatter.getLabel(other));

        // An empty Format yields no parts, so the fallback text is returned.
        assertEquals("Неизвестно", formatter.getLabel(new Format()));
    }

    @Test
    public void codecsDecideBeforeTheSampleMimeTypeThenFieldsDo() {
        // The first codec decides: with mp4a first the track is audio, despite the video sample
        // MIME type and the width.
        assertEquals("Стерео", formatter.getLabel(format("mp4a.40.2, avc1.64001F", "video/avc", 1280, 2)));
        assertEquals("1280 × 720", formatter.getLabel(format("avc1.64001F, mp4a.40.2", "audio/mp4a-latm", 1280, 2)));
        // An unknown codec falls through to the sample MIME type.
        assertEquals("Стерео", formatter.getLabel(format("unknown", "audio/opus", 1280, 2)));
        // With neither set, a channel count alone makes the track audio, while a width without a
        // height (640, -1) leaves it unknown.
        assertEquals("Стерео", formatter.getLabel(format(null, null, -1, 2)));
        Format oneDimension = format(null, null, -1, 2);
        oneDimension.width = 640;
        assertEquals("Неизвестно", formatter.getLabel(oneDimension));
    }

    @Test
    public void channelCountsMapToTheirText() {
        // The index is the channel count: 0 gives no channel text, 6 and 7 give 5.1, 8 gives 7.1,
        // and other counts above 2 give the plain surround text.
        String[] expected = {"", "Моно", "Стерео", "Объёмный звук", "Объёмный звук", "Объёмный звук",
                "Объёмный звук 5.1", "Объёмный звук 5.1", "Объёмный звук 7.1", "Объёмный звук"};
        for (int channels = 0; channels < expected.length; channels++) {
            String label = formatter.getLabel(format(null, "audio/flac", -1, channels));
            assertEquals(expected[channels].isEmpty() ? "Неизвестно" : expected[channels], label);
        }
    }

    @Test
    public void roleFlagsJoinInOrderAndEitherDubBitCounts() {
        Format audio = format(null, "audio/opus", -1, -1);
        // Flags 2, 4, 8 and 64 appear in that order. 1024 alone also gives the dub text, and flag
        // 1 adds no text, which leaves only the label.
        audio.roleFlags = 2 | 4 | 8 | 64;
        assertEquals("Альтернативная, Дополнительная, Комментарии, Дубляж", formatter.getLabel(audio));
        audio.roleFlags = 1024;
        assertEquals("Дубляж", formatter.getLabel(audio));
        audio.roleFlags = 1;
        audio.label = "Эфир";
        assertEquals("Эфир", formatter.getLabel(audio));
    }
}
