package dortanex.tech.core;

import dortanex.tech.unfiled.AdException;

/**
 * Result of {@link DortanexCore#initialize}.
 */
public interface InitializationListener {
    void onInitializeSuccess();

    void onInitializeFailed(AdException exception);
}
