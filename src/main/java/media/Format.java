package media;

/**
 * A media track's fields, set by the caller. -1 or null marks a field as unset.
 */
public class Format {
    public String codecs;
    public String sampleMimeType;
    public String label;
    public String language;
    public int width = -1;
    public int height = -1;
    public int channelCount = -1;
    public int sampleRate = -1;
    public int bitrate = -1;
    public int roleFlags;
}
