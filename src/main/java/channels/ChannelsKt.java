/*
 * Maps a requested capacity and overflow policy onto a channel implementation. The special
 * capacity constants are handled first; for ordinary sizes the choice is a suspending
 * BufferedChannel or a dropping OverflowChannel. createChannel$default fills in omitted arguments
 * from a bit mask before delegating.
 */
package channels;

import static kotlinx.coroutines.channels.Channel.BUFFERED;
import static kotlinx.coroutines.channels.Channel.CONFLATED;
import static kotlinx.coroutines.channels.Channel.RENDEZVOUS;
import static kotlinx.coroutines.channels.Channel.UNLIMITED;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.BufferOverflow;

public final class ChannelsKt {
   // Applies the default arguments for the parameters flagged in mask.
   public static Channel createChannel$default(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement, int mask, Object handler) {
      // Bit 1 is capacity, bit 2 the overflow policy and bit 4 the undelivered handler; for
      // example, mask 5 yields a rendezvous channel with no handler but keeps the given policy.
      if ((mask & 1) != 0) {
         capacity = RENDEZVOUS;
      }

      if ((mask & 2) != 0) {
         onBufferOverflow = BufferOverflow.SUSPEND;
      }

      if ((mask & 4) != 0) {
         onUndeliveredElement = null;
      }

      return createChannel(capacity, onBufferOverflow, onUndeliveredElement);
   }

   public static final <E> Channel<E> createChannel(int capacity, BufferOverflow onBufferOverflow, Function1<? super E, Unit> onUndeliveredElement) {
      Channel<E> channel;
      if (capacity == BUFFERED) {
         // buffered with the default buffer size
         if (onBufferOverflow == BufferOverflow.SUSPEND) {
            channel = new BufferedChannel<>(Channel.companion.getDefaultBuffer(), onUndeliveredElement);
         } else {
            // BUFFERED with a dropping policy gets a single slot rather than the default buffer
            // size.
            channel = new OverflowChannel<>(1, onBufferOverflow, onUndeliveredElement);
         }
      } else if (capacity == CONFLATED) {
         // conflated
         if (onBufferOverflow != BufferOverflow.SUSPEND) {
            // CONFLATED already implies dropping the oldest element, so any policy other than
            // SUSPEND is rejected.
            throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
         }
         channel = new OverflowChannel<>(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
      } else if (capacity == RENDEZVOUS) {
         if (onBufferOverflow == BufferOverflow.SUSPEND) {
            channel = new BufferedChannel<>(0, onUndeliveredElement);
         } else {
            // A dropping policy on RENDEZVOUS gets a one-slot OverflowChannel instead of zero
            // capacity.
            channel = new OverflowChannel<>(1, onBufferOverflow, onUndeliveredElement);
         }
      } else if (capacity == UNLIMITED) {
         // UNLIMITED ignores onBufferOverflow.
         channel = new BufferedChannel<>(UNLIMITED, onUndeliveredElement);
      } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
         // Any other capacity is used as given: 10 with SUSPEND gives a BufferedChannel of 10, and
         // 10 with DROP_LATEST gives an OverflowChannel of 10.
         channel = new BufferedChannel<>(capacity, onUndeliveredElement);
      } else {
         channel = new OverflowChannel<>(capacity, onBufferOverflow, onUndeliveredElement);
      }

      return channel;
   }
}
