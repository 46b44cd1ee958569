/*
 * Lets a cancellable continuation awaiting a channel result be registered as a Waiter, forwarding
 * cancellation registration to it.
 */
package channels;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Waiter;
import kotlinx.coroutines.channels.ChannelResult;

import kotlinx.coroutines.internal.Segment;

final class SelectClauseAdapter<E> implements Waiter {
   public final CancellableContinuation<? super ChannelResult<? extends E>> continuation;

   /**
    * Casts the continuation to Waiter, so a continuation that does not implement it throws
    * ClassCastException here.
    */
   @Override
   public void invokeOnCancellation(Segment<?> segment, int index) {
      ((Waiter) this.continuation).invokeOnCancellation(segment, index);
   }

   public SelectClauseAdapter(CancellableContinuation<? super ChannelResult<? extends E>> continuation) {
      this.continuation = continuation;
   }
}
