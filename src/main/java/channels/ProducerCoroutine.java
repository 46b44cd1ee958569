/*
 * Producer coroutine that closes its channel when it finishes: with no cause on normal completion,
 * or with the cause on cancellation.
 */
package channels;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

final class ProducerCoroutine<E> extends ChannelCoroutine<E> implements ProducerScope<E> {
   @Override
   public boolean isActive() {
      return super.isActive();
   }

   @Override
   protected void onCompleted(Unit value) {
      this.getChannel().close(null);
   }

   @Override
   protected void onCancelled(Throwable cause, boolean handled) {
      // If the channel was already closed, the failure cannot be recorded there, so unless it was
      // already handled it goes to the context's exception handler.
      if (!this.getChannel().close(cause) && !handled) {
         CoroutineExceptionHandlerKt.handleCoroutineException(this.getContext(), cause);
      }

   }

   public ProducerCoroutine(CoroutineContext parentContext, Channel<E> channel) {
      super(parentContext, channel, true, true);
   }
}
