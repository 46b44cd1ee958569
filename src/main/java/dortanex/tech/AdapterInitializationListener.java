/*
 * An adapter reports the end of its initialize call here.
 */
package dortanex.tech;

public interface AdapterInitializationListener {
    void onInitializationFinished();

    void onInitializationFailed(AdException e);
}
