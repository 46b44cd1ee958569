/*
 * Wraps a kotlinx-coroutines channel and forwards every Channel call to it. The constructors pick
 * the capacity, the overflow rule and the handler for undelivered elements. The suspending calls
 * follow Kotlin's continuation passing: the caller's continuation is handed through unchanged. Two
 * inline-class-returning methods are reached through method handles that are resolved once, when
 * the class loads.
 */
package channels;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.ChannelResult;

/**
 * A channel whose senders suspend while its buffer is full (capacity 0 is a rendezvous,
 * Integer.MAX_VALUE is unlimited). Every call goes to kotlinx-coroutines' own channel. trySend and
 * receiveCatching carry JVM names that Java cannot spell, so they are reached by method handles
 * and return what those return: the unboxed ChannelResult holder, or the suspension marker.
 */
class BufferedChannel<E> implements Channel<E> {
   /**
    * Both handles are looked up when the class is initialized, so a missing method makes class
    * loading fail instead of failing on the first call.
    */
   private static final MethodHandle TRY_SEND = handle(kotlinx.coroutines.channels.SendChannel.class, "trySend-JP2dKIU", Object.class);
   private static final MethodHandle RECEIVE_CATCHING = handle(kotlinx.coroutines.channels.ReceiveChannel.class, "receiveCatching-JP2dKIU", Continuation.class);

   private final kotlinx.coroutines.channels.Channel<E> channel;

   /**
    * The default overflow rule is SUSPEND, so a sender waits whenever the buffer is full.
    */
   BufferedChannel(int capacity, Function1<? super E, Unit> onUndeliveredElement) {
      this(capacity, BufferOverflow.SUSPEND, onUndeliveredElement);
   }

   BufferedChannel(int capacity, BufferOverflow onBufferOverflow, Function1<? super E, Unit> onUndeliveredElement) {
      this.channel = ChannelKt.Channel(capacity, onBufferOverflow, onUndeliveredElement);
   }

   /**
    * The method type must match the JVM signature exactly: it returns Object and takes one
    * parameter. Any other shape makes findVirtual throw, and the error is rethrown as a
    * LinkageError carrying the method name.
    */
   private static MethodHandle handle(Class<?> owner, String name, Class<?> parameter) {
      try {
         return MethodHandles.publicLookup().findVirtual(owner, name, MethodType.methodType(Object.class, parameter));
      } catch (ReflectiveOperationException e) {
         throw new LinkageError(name, e);
      }
   }

   /**
    * The handle is invoked with the wrapped channel as its receiver. Unchecked exceptions and
    * errors pass through unchanged; any other Throwable, which MethodHandle.invoke declares, is
    * wrapped in an IllegalStateException.
    */
   private Object invoke(MethodHandle method, Object argument) {
      try {
         return method.invoke(this.channel, argument);
      } catch (RuntimeException | Error e) {
         throw e;
      } catch (Throwable e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   public boolean close(Throwable cause) {
      return this.channel.close(cause);
   }

   @Override
   public Object send(E element) {
      // Never suspends: whether the buffer is full or the channel is closed shows only in the
      // returned holder.
      return this.invoke(TRY_SEND, element);
   }

   @Override
   public Object sendSuspend(E element, Continuation<? super Unit> continuation) {
      return this.channel.send(element, continuation);
   }

   @Override
   public Object receive(Continuation<? super E> continuation) {
      return this.channel.receive(continuation);
   }

   @Override
   @SuppressWarnings("deprecation")
   public Object poll() {
      // Returns the next element, or null when no element is waiting.
      return this.channel.poll();
   }

   @Override
   public Object receiveCatching(Continuation<? super ChannelResult<? extends E>> continuation) {
      return this.invoke(RECEIVE_CATCHING, continuation);
   }

   @Override
   public void cancel(CancellationException cause) {
      this.channel.cancel(cause);
   }

   @Override
   public ChannelIterator<E> iterator() {
      // The underlying iterator is created once per call. Its hasNext must complete before each
      // next, which then returns the element that hasNext fetched.
      kotlinx.coroutines.channels.ChannelIterator<E> iterator = this.channel.iterator();
      return new ChannelIterator<E>() {
         @Override
         public Object hasNext(Continuation<? super Boolean> continuation) {
            return iterator.hasNext(continuation);
         }

         @Override
         public E next() {
            return iterator.next();
         }
      };
   }
}
