/*
 * Exercises the channel API from Java: producer coroutines, send, receive and poll,
 * cancelConsumed, and how capacity and overflow choose the kind of channel. Suspending calls go
 * through await, which runs each one to its end in runBlocking on the calling thread. send and
 * poll are used as attempts that do not suspend: a send succeeded only when it returns
 * Unit.INSTANCE.
 */
package channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;

import org.junit.Test;

public class ChannelsTest {
    /** Runs one suspending call to its end on this thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T await(Function1<Continuation, Object> call) {
        try {
            // The continuation of the runBlocking coroutine is passed into the call; if the call
            // suspends, runBlocking blocks until it resumes, and its result is cast to T without a
            // check.
            return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> call.invoke(c));
        } catch (InterruptedException e) {
            // runBlocking declares InterruptedException; it is wrapped in an AssertionError so
            // that tests need not declare it.
            throw new AssertionError(e);
        }
    }

    private static <E> List<E> receiveAll(ReceiveChannel<E> channel) {
        List<E> received = new ArrayList<>();
        ChannelIterator<E> iterator = channel.iterator();
        // hasNext suspends until a value arrives or the channel closes; false ends the loop, and
        // next returns the value that hasNext fetched.
        while (ChannelsTest.<Boolean>await(iterator::hasNext)) {
            received.add(iterator.next());
        }
        return received;
    }

    /** kotlinx-coroutines may hand on a copy that has the original as its cause. */
    private static List<Throwable> causes(Throwable thrown) {
        List<Throwable> chain = new ArrayList<>();
        // The chain starts with the thrown exception itself and follows getCause until it reaches
        // null.
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            chain.add(t);
        }
        return chain;
    }

    private ReceiveChannel<Integer> produce(int capacity, Function1<Throwable, Unit> onCompletion,
                                            Function2<ProducerScope<? super Integer>, Continuation<? super Unit>, Object> block) {
        // A new scope on the default dispatcher for each call, so producers run off the test
        // thread.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
        return ProduceKt.produce(scope, EmptyCoroutineContext.INSTANCE, capacity, BufferOverflow.SUSPEND, CoroutineStart.DEFAULT, onCompletion, block);
    }

    @Test
    public void producedValuesAreReceivedUntilTheProducerCompletes() throws InterruptedException {
        // Starts as a non-null Throwable so that a completion handler that never ran can be told
        // apart from one that ran with a null cause.
        AtomicReference<Throwable> completion = new AtomicReference<>(new Throwable("not completed"));
        CountDownLatch completed = new CountDownLatch(1);
        // Capacity 0 makes a rendezvous channel: each send waits until receiveAll takes the value.
        ReceiveChannel<Integer> channel = produce(0, cause -> {
            completion.set(cause);
            completed.countDown();
            return Unit.INSTANCE;
        }, (producer, c) -> {
            for (int i = 1; i <= 3; i++) {
                int value = i;
                // The producer blocks its worker thread in a nested runBlocking until the receiver
                // takes each value.
                await(k -> producer.sendSuspend(value, k));
            }
            return Unit.INSTANCE;
        });

        assertEquals(List.of(1, 2, 3), receiveAll(channel));
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        // A null cause means the producer completed normally.
        assertNull(completion.get());
    }

    @Test
    public void aFailingOrCancelledProducerClosesItsChannelWithTheCause() {
        // Capacity 4 lets send(1) succeed without suspending before the producer throws.
        ReceiveChannel<Integer> failed = produce(4, null, (producer, c) -> {
            producer.send(1);
            throw new IllegalStateException("producer failed");
        });
        assertEquals(1, (int) ChannelsTest.<Integer>await(failed::receive));
        // The buffered 1 is received first; the next receive rethrows the producer's exception
        // with its message intact.
        IllegalStateException thrown = assertThrows(IllegalStateException.class, () -> await(failed::receive));
        assertEquals("producer failed", thrown.getMessage());

        // The producer suspends on a rendezvous send that no one receives, until cancelling the
        // channel ends it.
        ReceiveChannel<Integer> cancelled = produce(0, null, (producer, c) -> producer.sendSuspend(1, c));
        cancelled.cancel(null);
        CancellationException cancellation = assertThrows(CancellationException.class, () -> await(cancelled::receive));
        // Only the "was cancelled" part of the message is checked; the full message is the
        // assertion text, so a failure shows it.
        assertTrue(cancellation.getMessage(), cancellation.getMessage().contains("was cancelled"));
    }

    @Test
    public void aChannelSendsAndReceivesAndACancelledConsumedOneRefusesBoth() {
        Channel<String> channel = ChannelsKt.createChannel(2, BufferOverflow.SUSPEND, null);
        assertSame(Unit.INSTANCE, channel.send("a"));
        assertSame(Unit.INSTANCE, channel.send("b"));
        // With both slots full, the third send returns something other than Unit.INSTANCE instead
        // of waiting.
        assertFalse("a full buffer refuses without suspending", channel.send("c") == Unit.INSTANCE);
        assertEquals("a", await(channel::receive));
        // After the suspending receive takes "a", poll takes "b", and a poll on the empty channel
        // gives null.
        assertEquals("b", channel.poll());
        assertNull(channel.poll());

        IOException failure = new IOException("consumer failed");
        // Cancelling with a non-cancellation failure makes receive throw a CancellationException
        // with this fixed message, and the IOException appears in its cause chain.
        ChannelConsumeKt.cancelConsumed(channel, failure);
        CancellationException cancellation = assertThrows(CancellationException.class, () -> await(channel::receive));
        assertEquals("Channel was consumed, consumer had failed", cancellation.getMessage());
        assertTrue(causes(cancellation).contains(failure));
        // The cancelled channel also refuses sends.
        assertFalse(channel.send("d") == Unit.INSTANCE);

        Channel<String> done = ChannelsKt.createChannel(1, BufferOverflow.SUSPEND, null);
        CancellationException given = new CancellationException("done");
        // When the given cause is itself a CancellationException, it appears in the chain of what
        // receive throws.
        ChannelConsumeKt.cancelConsumed(done, given);
        assertTrue(causes(assertThrows(CancellationException.class, () -> await(done::receive))).contains(given));
    }

    @Test
    public void capacityAndOverflowChooseTheChannel() {
        List<String> undelivered = new ArrayList<>();
        // Capacity -1 with SUSPEND keeps only the latest value; the replaced "old" goes to the
        // undelivered-element handler.
        Channel<String> conflated = ChannelsKt.createChannel(-1, BufferOverflow.SUSPEND, e -> { undelivered.add(e); return Unit.INSTANCE; });
        conflated.send("old");
        conflated.send("new");
        assertEquals("new", conflated.poll());
        assertEquals(List.of("old"), undelivered);

        // Capacity 0 with DROP_LATEST gives one slot: "first" is kept, "second" is dropped, and
        // poll returns "first".
        Channel<String> dropLatest = ChannelsKt.createChannel(0, BufferOverflow.DROP_LATEST, null);
        assertSame("a rendezvous with a dropping policy has one slot", Unit.INSTANCE, dropLatest.send("first"));
        dropLatest.send("second");
        assertEquals("first", dropLatest.poll());

        // Capacity -2 fits exactly getDefaultBuffer() sends; the next one is refused.
        Channel<Integer> buffered = ChannelsKt.createChannel(-2, BufferOverflow.SUSPEND, null);
        for (int i = 0; i < Channel.companion.getDefaultBuffer(); i++) {
            assertSame(Unit.INSTANCE, buffered.send(i));
        }
        assertFalse(buffered.send(-1) == Unit.INSTANCE);

        // With Integer.MAX_VALUE, all 1000 sends are kept despite DROP_OLDEST, so 0 is still
        // first.
        Channel<Integer> unlimited = ChannelsKt.createChannel(Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST, null);
        for (int i = 0; i < 1000; i++) {
            unlimited.send(i);
        }
        assertEquals(0, unlimited.poll());

        // Capacity -1 is accepted only with SUSPEND, and -5 matches no known capacity; both throw.
        assertThrows(IllegalArgumentException.class, () -> ChannelsKt.createChannel(-1, BufferOverflow.DROP_LATEST, null));
        assertThrows(IllegalArgumentException.class, () -> ChannelsKt.createChannel(-5, BufferOverflow.SUSPEND, null));
    }
}
