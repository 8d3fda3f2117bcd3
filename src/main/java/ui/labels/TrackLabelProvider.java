/*
 * Contract for turning a media Format into a display label string.
 */
package ui.labels;

import media.Format;

public interface TrackLabelProvider {
    String getLabel(Format format);
}
