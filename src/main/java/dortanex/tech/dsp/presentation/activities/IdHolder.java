package dortanex.tech.dsp.presentation.activities;

/**
 * Immutable wrapper around a single identifier string.
 */
public final class IdHolder {
    public final String id;

    public IdHolder(String id) {
        this.id = id;
    }
}
