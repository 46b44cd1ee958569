package channels;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.BufferOverflow;

/**
 * A channel whose full buffer drops an element instead of suspending the sender: the oldest one
 * (DROP_OLDEST, conflation) or the new one (DROP_LATEST). kotlinx-coroutines' conflated buffered
 * channel does the work.
 */
final class OverflowChannel<E> extends BufferedChannel<E> {
   /**
    * The overflow choice is passed on unchecked; SUSPEND would make this an ordinary buffered
    * channel.
    */
   OverflowChannel(int capacity, BufferOverflow onBufferOverflow, Function1<? super E, Unit> onUndeliveredElement) {
      super(capacity, onBufferOverflow, onUndeliveredElement);
   }
}
