package channels;

import coroutines.CancellableContinuation;
import coroutines.SegmentWaiter;

import internal.Segment;

/**
 * Lets a cancellable continuation wait in a segment slot by forwarding the cancellation hook.
 */
final class SelectClauseAdapter<E> implements SegmentWaiter {
   public final CancellableContinuation<ChannelResult<? extends E>> continuation;

   @Override
   public void invokeOnCancellation(Segment<?> segment, int index) {
      this.continuation.invokeOnCancellation(segment, index);
   }

   public SelectClauseAdapter(CancellableContinuation<? super ChannelResult<? extends E>> continuation) {
      // The unchecked cast only changes the wildcard type. The same continuation object is stored.
      this.continuation = (CancellableContinuation<ChannelResult<? extends E>>) (CancellableContinuation) continuation;
   }
}
