/*
 * Public entry point that forwards cancel-after-consumption to the internal implementation.
 */
package channels;

public final class ChannelConsumeKt {
   public static final void cancelConsumed(ReceiveChannel<?> channel, Throwable cause) {
      ChannelConsumeImplKt.cancelConsumed(channel, cause);
   }
}
