/*
 * Joins the send and receive interfaces into one channel type, with a singleton companion that
 * supplies the default buffer size.
 */
package channels;

import kotlinx.coroutines.internal.SystemPropsKt;

public interface Channel<E> extends SendChannel<E>, ReceiveChannel<E> {
   Channel.Companion companion = Channel.Companion.INSTANCE;

   static final class Companion {
      static final Channel.Companion INSTANCE = new Channel.Companion();
      /**
       * Read once when the class loads, with a default of 64 and an allowed range of 1 to
       * 2147483646.
       */
      private static final int DEFAULT_BUFFER_SIZE = SystemPropsKt.systemProp("kotlinx.coroutines.channels.defaultBuffer", 64, 1, 2147483646);

      private Companion() {
      }

      public final int getDefaultBuffer() {
         return DEFAULT_BUFFER_SIZE;
      }
   }
}
