/*
 * Receiving side of a channel, with suspending and non-suspending reads plus cancellation by the
 * consumer.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.ChannelResult;

public interface ReceiveChannel<E> {
   Object receive(Continuation<? super E> continuation);

   Object poll();

   Object receiveCatching(Continuation<? super ChannelResult<? extends E>> continuation);

   void cancel(CancellationException cause);

   ChannelIterator<E> iterator();
}
