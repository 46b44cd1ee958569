/*
 * Cancels a receive channel after it has been consumed, passing null when there is no cause.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.ExceptionsKt;

final class ChannelConsumeImplKt {
   public static final void cancelConsumed(ReceiveChannel<?> channel, Throwable cause) {
      CancellationException cancellation = null;
      if (cause != null) {
         // A cause that is already a CancellationException passes through unchanged; any other
         // cause is wrapped below, with the original kept as its cause.
         if (cause instanceof CancellationException) {
            cancellation = (CancellationException)cause;
         }

         if (cancellation == null) {
            cancellation = ExceptionsKt.CancellationException("Channel was consumed, consumer had failed", cause);
         }
      }

      channel.cancel(cancellation);
   }
}
