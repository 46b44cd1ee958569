/*
 * Declares a source of an advertising identifier, delivered as a UUID through a Kotlin coroutine
 * continuation.
 */
package app.advertising;

import java.util.UUID;

import kotlin.coroutines.Continuation;

public interface AdvertisingIdProvider {

    Object getId(Continuation<? super UUID> continuation);
}
