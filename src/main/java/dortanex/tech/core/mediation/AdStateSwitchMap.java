package dortanex.tech.core.mediation;

/**
 * Lookup from an AdLoadState ordinal to a 1-based case number. Any state not listed below keeps
 * the default 0.
 */
public abstract class AdStateSwitchMap {
    static final int[] CASE_BY_STATE = new int[AdLoadState.values().length];

    static {
        // NoSuchFieldError is swallowed so that a constant absent from AdLoadState leaves its slot
        // at 0 instead of failing class initialisation.
        try {
            CASE_BY_STATE[AdLoadState.LOADED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            CASE_BY_STATE[AdLoadState.NOT_LOADED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            CASE_BY_STATE[AdLoadState.LOADING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            CASE_BY_STATE[AdLoadState.SHOWING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
