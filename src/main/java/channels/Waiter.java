package channels;

import coroutines.SegmentWaiter;

/**
 * Wraps a segment waiter; toString labels it for debug output.
 */
final class Waiter {
   public final SegmentWaiter waiter;

   @Override
   public String toString() {
      return "WaiterEB(" + this.waiter + ')';
   }

   public Waiter(SegmentWaiter waiter) {
      this.waiter = waiter;
   }
}
