package ads.core;

/**
 * One step of a load chain: gets the previous step's result and starts the next.
 */
public abstract class ResultCallback {
    /**
     * The result is untyped; each step must cast it.
     */
    public abstract void onResult(Object result);
}
