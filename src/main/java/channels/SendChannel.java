/*
 * Sending side of a channel: a direct send, a suspending send and close with an optional cause.
 */
package channels;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SendChannel<E> {
   boolean close(Throwable cause);

   Object send(E element);

   Object sendSuspend(E element, Continuation<? super Unit> continuation);

   public static final class SendChannelDefaults {
      public static boolean close$default(SendChannel channel, Throwable cause, int mask, Object handler) {
         // A non-null handler marks a super call with defaults and is refused; otherwise bit 1 of
         // mask replaces cause with null.
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
         } else {
            if ((mask & 1) != 0) {
               cause = null;
            }

            return channel.close(cause);
         }
      }
   }
}
