/*
 * Couples a coroutine's lifecycle to a channel. The send, receive, poll, iterator and close calls
 * go straight to the wrapped delegate. Cancelling the coroutine also cancels that delegate with
 * the same exception. Subclasses reach the channel through getChannel, so they can close it when
 * the coroutine ends.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.JobCancellationException;
import kotlinx.coroutines.channels.ChannelResult;

public class ChannelCoroutine<E> extends AbstractCoroutine<Unit> implements Channel<E> {
   /**
    * Channel that carries the actual elements; this class adds only lifecycle handling on top of
    * it.
    */
   private final Channel<E> delegate;

   public ChannelCoroutine(CoroutineContext parentContext, Channel<E> channel, boolean active, boolean initParentJob) {
      super(parentContext, active, initParentJob);
      this.delegate = channel;
   }

   @Override
   public void cancelInternal(Throwable cause) {
      CancellationException cancellation = this.toCancellationException(cause, null);
      this.delegate.cancel(cancellation);
      this.cancelCoroutine(cancellation);
   }

   @Override
   public final void cancel(CancellationException cause) {
      // Cancelling again after the coroutine is cancelled does nothing; a null cause is replaced
      // by a JobCancellationException that names this coroutine as its job.
      if (!this.isCancelled()) {
         this.cancelInternal(cause != null ? cause : new JobCancellationException(this.cancellationExceptionMessage(), null, this));
      }
   }

   @Override
   public Object send(E element) {
      return this.delegate.send(element);
   }

   @Override
   public Object receive(Continuation<? super E> continuation) {
      return this.delegate.receive(continuation);
   }

   protected final Channel<E> getChannel() {
      return this.delegate;
   }

   @Override
   public ChannelIterator<E> iterator() {
      return this.delegate.iterator();
   }

   @Override
   public Object poll() {
      return this.delegate.poll();
   }

   @Override
   public Object receiveCatching(Continuation<? super ChannelResult<? extends E>> continuation) {
      return this.delegate.receiveCatching(continuation);
   }

   @Override
   public boolean close(Throwable cause) {
      return this.delegate.close(cause);
   }

   @Override
   public Object sendSuspend(E element, Continuation<? super Unit> continuation) {
      return this.delegate.sendSuspend(element, continuation);
   }
}
