package dortanex.tech.dsp.presentation.activities;

/**
 * Immutable wrapper around a single string.
 */
public final class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
