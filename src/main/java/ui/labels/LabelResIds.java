/*
 * Holds one fixed integer resource identifier as a public constant.
 */
package ui.labels;

public final class LabelResIds {
    public static final int labelResId = 2131558430;
}
