package dortanex.tech.core.mediation;

/**
 * Lookup from an AdState ordinal to a 1-based case number. Any state not listed below keeps the
 * default 0.
 */
public abstract class AdStateSwitchMap {
    static final int[] $SwitchMap$dortanex$tech$core$mediation$AdState = new int[AdLoadState.values().length];

    static {
        // NoSuchFieldError is swallowed so that a constant absent from AdState leaves its slot at
        // 0 instead of failing class initialisation.
        try {
            $SwitchMap$dortanex$tech$core$mediation$AdState[AdLoadState.LOADED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$dortanex$tech$core$mediation$AdState[AdLoadState.NOT_LOADED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$dortanex$tech$core$mediation$AdState[AdLoadState.LOADING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$dortanex$tech$core$mediation$AdState[AdLoadState.SHOWING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
