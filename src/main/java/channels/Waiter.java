/*
 * Boxes a coroutine-library Waiter and shows it as WaiterEB(...) in its string form.
 */
package channels;

final class Waiter {
   public final kotlinx.coroutines.Waiter waiter;

   @Override
   public String toString() {
      return "WaiterEB(" + this.waiter + ')';
   }

   public Waiter(kotlinx.coroutines.Waiter waiter) {
      this.waiter = waiter;
   }
}
