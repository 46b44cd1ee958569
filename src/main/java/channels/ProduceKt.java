/*
 * Launches a producer coroutine that owns a new channel and returns it as the receive side. The
 * channel is built from the capacity and overflow policy, the coroutine runs block in the scope's
 * context, and callers read what block sends. produce$default first fills in omitted arguments
 * from a bit mask.
 */
package channels;

import static kotlinx.coroutines.channels.Channel.RENDEZVOUS;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.BufferOverflow;

public final class ProduceKt {
   // Applies the default arguments for the parameters flagged in mask.
   public static ReceiveChannel produce$default(CoroutineScope scope, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, CoroutineStart start, Function1 onCompletion, Function2 block, int mask, Object handler) {
      // Bits 1, 2, 4, 8 and 16 select context, capacity, overflow policy, start mode and
      // completion handler; mask 0 keeps every value passed in.
      if ((mask & 1) != 0) {
         context = EmptyCoroutineContext.INSTANCE;
      }

      if ((mask & 2) != 0) {
         capacity = RENDEZVOUS;
      }

      if ((mask & 4) != 0) {
         onBufferOverflow = BufferOverflow.SUSPEND;
      }

      if ((mask & 8) != 0) {
         start = CoroutineStart.DEFAULT;
      }

      if ((mask & 16) != 0) {
         onCompletion = null;
      }

      return ProduceKt.produce(scope, context, capacity, onBufferOverflow, start, onCompletion, block);
   }

   public static final <E> ReceiveChannel<E> produce(CoroutineScope scope, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, CoroutineStart start, Function1<? super Throwable, Unit> onCompletion, Function2<? super ProducerScope<? super E>, ? super Continuation<? super Unit>, ? extends Object> block) {
      // The producer's channel never has an undelivered-element handler.
      Channel<E> channel = ChannelsKt.createChannel(capacity, onBufferOverflow, null);
      // Merges the scope's context with the extra context given.
      CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
      ProducerCoroutine<E> coroutine = new ProducerCoroutine<>(newContext, channel);
      // Registered before start, so the handler is in place before block runs.
      if (onCompletion != null) {
         coroutine.invokeOnCompletion(onCompletion);
      }

      // The coroutine is both the receiver that block gets as its ProducerScope and the returned
      // channel.
      coroutine.start(start, coroutine, block);
      return coroutine;
   }
}
