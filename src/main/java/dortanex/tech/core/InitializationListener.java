/*
 * Has a success callback and a failure callback carrying the AdException.
 */
package dortanex.tech.core;

import dortanex.tech.AdException;

/**
 * Result of {@link DortanexCore#initialize}.
 */
public interface InitializationListener {
    void onInitializeSuccess();

    void onInitializeFailed(AdException exception);
}
