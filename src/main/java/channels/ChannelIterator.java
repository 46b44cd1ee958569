/*
 * Iterates in two steps: a suspendable hasNext, then next to take the element.
 */
package channels;

import kotlin.coroutines.Continuation;

public interface ChannelIterator<E> {
   Object hasNext(Continuation<? super Boolean> continuation);

   E next();
}
