/*
 * Scope for producer code: a coroutine scope that is also a send channel.
 */
package channels;

import kotlinx.coroutines.CoroutineScope;

public interface ProducerScope<E> extends CoroutineScope, SendChannel<E> {
}
