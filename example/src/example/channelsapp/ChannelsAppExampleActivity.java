/*
 * Runs a fixed sequence of library demonstrations on one background thread started in onCreate,
 * and prints each result to standard output. The jobs cover coroutine channels, an event cache,
 * preference stores, device identifiers, consent, startup, utilities and JSON streaming. runJobs
 * calls them one after another, so any Exception stops the run at the failing job and the later
 * jobs are skipped. Suspending calls are bridged from Java through await, which blocks the calling
 * thread with runBlocking until the coroutine finishes. isRunning reports whether the worker is
 * still alive, so a host can keep its main looper turning until the jobs end.
 */
package example.channelsapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.StringReader;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.attribution.ConsentPreferences;
import app.attribution.ImeiRequester;
import app.attribution.OaidRequester;
import app.attribution.SourceAppStoreGetter;
import app.attribution.StartupCoordinator;
import app.attribution.TenjinUtils;
import app.json.JsonStreams;
import app.tracking.EventCacheManager;
import app.tracking.QueueEvent;
import app.tracking.SharedPreferencesStore;
import channels.Channel;
import channels.ChannelConsumeKt;
import channels.ChannelIterator;
import channels.ChannelsKt;
import channels.ProduceKt;
import channels.ReceiveChannel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;

/**
 * The host app of Parts C and A: it goes through each job's public API and prints what came back.
 * The jobs block (suspending calls, the database, the Play Store), so they run on a worker thread.
 */
public class ChannelsAppExampleActivity extends Activity {
    /**
     * The thread is created with the activity but not started here. Thread.start throws
     * IllegalThreadStateException if it is called a second time on the same thread, so the jobs
     * can run only once per activity instance.
     */
    private final Thread worker = new Thread(this::runJobs, "example-jobs");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the jobs here lets onCreate return at once, which leaves the main thread free
        // to run its looper while the worker blocks.
        worker.start();
    }

    public boolean isRunning() {
        // Stays true from onCreate until runJobs returns, whether the jobs finished or failed.
        // Before onCreate it is false, because the thread has not been started yet.
        return worker.isAlive();
    }

    private static void print(String line) {
        System.out.println(line);
    }

    /** Runs one suspending call to its end, blocking this thread: a Java block can make only one, as its last step. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T await(Function1<Continuation, Object> call) throws InterruptedException {
        // The lambda ignores the scope and passes runBlocking's continuation to the call, so a
        // suspended call resumes runBlocking when it finishes. The cast is unchecked and erased,
        // so a wrong T only shows up as a ClassCastException where the caller uses the result.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    private void runJobs() {
        // No job returns an error value; each one throws instead, and the single catch turns the
        // first failure into one printed line.
        try {
            produceSquares();
            channelsByPolicy();
            eventCache();
            preferenceStores();
            deviceIds();
            consent();
            startup();
            utils();
            jsonStreams();
        } catch (Exception e) {
            print("example failed: " + e);
        }
    }

    private void produceSquares() throws InterruptedException {
        // Capacity 0 with SUSPEND means each send waits until the receive loop below takes the
        // element. The completion handler prints whatever cause the channel hands it when the
        // producer ends.
        ReceiveChannel<Integer> squares = ProduceKt.produce(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()),
                EmptyCoroutineContext.INSTANCE, 0, BufferOverflow.SUSPEND, CoroutineStart.DEFAULT, cause -> {
                    print("C1 producer completed, cause " + cause);
                    return Unit.INSTANCE;
                }, (producer, continuation) -> {
                    // Sends 1, 4, 9 and 16, then returns. The receive loop ends when hasNext
                    // reports false.
                    for (int i = 1; i <= 4; i++) {
                        int square = i * i;
                        try {
                            // The producer's own continuation is not used. Instead, each send runs
                            // to completion in a nested runBlocking, which blocks the dispatcher
                            // thread until the consumer takes the value. Interruption is rethrown
                            // unchecked, because this lambda cannot throw InterruptedException.
                            await(k -> producer.sendSuspend(square, k));
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    return Unit.INSTANCE;
                });
        ChannelIterator<Integer> iterator = squares.iterator();
        // hasNext suspends, so each check runs in its own runBlocking on the worker. next is then
        // a plain call that returns the element that check made available.
        while (ChannelsAppExampleActivity.<Boolean>await(iterator::hasNext)) {
            print("C1 received " + iterator.next());
        }
        print("C1 channel closed");
    }

    private void channelsByPolicy() throws InterruptedException {
        // Each row holds a capacity and an overflow policy. Every row gets a fresh channel, the
        // same three sends and a full drain, so each printed line shows what that policy accepted
        // and what it kept.
        Object[][] policies = {{2, BufferOverflow.SUSPEND}, {-1, BufferOverflow.SUSPEND}, {2, BufferOverflow.DROP_LATEST},
                {Integer.MAX_VALUE, BufferOverflow.SUSPEND}};
        for (Object[] policy : policies) {
            Channel<String> channel = ChannelsKt.createChannel((Integer) policy[0], (BufferOverflow) policy[1], null);
            StringBuilder line = new StringBuilder("C2 capacity " + policy[0] + " " + policy[1] + ": send");
            for (String element : new String[]{"a", "b", "c"}) {
                // send here is the non-suspending form, so a full channel answers at once instead
                // of blocking the worker. Its return value is printed as it is.
                line.append(' ').append(element).append("->").append(channel.send(element));
            }
            line.append("; poll");
            // The drain stops at the first null from poll.
            for (Object polled = channel.poll(); polled != null; polled = channel.poll()) {
                line.append(' ').append(polled);
            }
            print(line.toString());
        }
        // With a rendezvous channel, a send blocks until someone receives. The sender therefore
        // runs on its own thread while this worker performs the receive.
        Channel<String> rendezvous = ChannelsKt.createChannel(0, BufferOverflow.SUSPEND, null);
        new Thread(() -> {
            try {
                await(k -> rendezvous.sendSuspend("hello", k));
            } catch (InterruptedException ignored) {
            }
        }).start();
        print("C2 rendezvous received " + ChannelsAppExampleActivity.<String>await(rendezvous::receive));
        // Cancels the channel with a cause after its one element was taken. The next two steps
        // show how a plain send and a suspending receive answer on a cancelled channel.
        ChannelConsumeKt.cancelConsumed(rendezvous, new IllegalStateException("consumer failed"));
        print("C2 after cancelConsumed: send -> " + rendezvous.send("late"));
        try {
            // This receive is expected to throw. Catching it here prints the exception and keeps
            // runJobs going; if receive returned normally, nothing would be printed.
            await(rendezvous::receive);
        } catch (Exception e) {
            print("C2 after cancelConsumed: receive threw " + e);
        }
    }

    /** An app event as the cache keeps it until it is sent, made the given time ago. */
    private static QueueEvent appEvent(Map<String, String> params, long age, TimeUnit unit) {
        QueueEvent queued = new QueueEvent();
        queued.setEndpoint("/v0/event");
        queued.setParams(params);
        // The date is set back by the age in milliseconds. For example, 10 DAYS gives now minus
        // 864,000,000 ms, and that backdated date is what the age-based load in eventCache works
        // on.
        queued.setDate(new Date(System.currentTimeMillis() - unit.toMillis(age)));
        return queued;
    }

    private static List<QueueEvent> loaded(Consumer<EventCacheManager.EventsCallback> call) throws Exception {
        CompletableFuture<List<QueueEvent>> events = new CompletableFuture<>();
        // Turns the cache's callback API into a blocking call: the callback completes the future,
        // and get waits up to 10 seconds. If the callback never fires, get throws
        // TimeoutException, which ends runJobs.
        call.accept(events::complete);
        return events.get(10, TimeUnit.SECONDS);
    }

    private static String describe(List<QueueEvent> events) {
        StringBuilder text = new StringBuilder();
        for (QueueEvent event : events) {
            // Age is printed in whole days, rounded down. An event made 2 hours ago prints 0d old,
            // and one made 10 days ago prints 10d old.
            text.append(" #").append(event.getEventId()).append(' ').append(event.getParams()).append(' ')
                    .append(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - event.getDate().getTime())).append("d old");
        }
        return text.toString();
    }

    private void eventCache() throws Exception {
        EventCacheManager cache = new EventCacheManager(this);
        Map<String, String> open = Map.of("event", "open");
        // The purchase map is a LinkedHashMap, so its two params print in insertion order. Map.of
        // gives no such guarantee.
        Map<String, String> purchase = new LinkedHashMap<>();
        purchase.put("event", "purchase");
        purchase.put("value", "9.99");
        // The three events are a fresh open, a two-hour-old purchase and a ten-day-old open. Only
        // the last one is older than the seven days named in the load step's text.
        cache.insertEvent(appEvent(open, 0, TimeUnit.SECONDS));
        cache.insertEvent(appEvent(purchase, 2, TimeUnit.HOURS));
        cache.insertEvent(appEvent(open, 10, TimeUnit.DAYS));
        List<QueueEvent> opens = loaded(callback -> cache.queryEventsByParamsAsync(open, callback));
        print("A1 stored 3 events; query " + open + ":" + describe(opens));
        List<QueueEvent> purchases = loaded(callback -> cache.queryEventsByParamsAsync(purchase, callback));
        print("A1 query " + purchase + ":" + describe(purchases) + "; deleting it");
        // If the purchase query found nothing, get(0) throws IndexOutOfBoundsException and runJobs
        // stops here.
        cache.deleteEvent(purchases.get(0));
        print("A1 load recent (prunes older than 7 days):" + describe(loaded(cache::loadEventsAsync)));
        // Repeats the first query, so its line can be set against the first output after the
        // delete and the load.
        print("A1 query " + open + " after pruning:" + describe(loaded(callback -> cache.queryEventsByParamsAsync(open, callback))));
    }

    private void preferenceStores() {
        EventCacheManager cache = new EventCacheManager(this);
        print("A2 event cache enabled: " + cache.isEventCacheEnabled());
        cache.setEventCacheEnabled(true);
        print("A2 event cache enabled after set: " + cache.isEventCacheEnabled());
        print("A2 advertising info before save: " + cache.getAdvertisingId() + ", tracking " + cache.isAdTrackingEnabled());
        cache.saveAdvertisingInfo("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        print("A2 advertising info after save: " + cache.getAdvertisingId() + ", tracking " + cache.isAdTrackingEnabled());
        SharedPreferencesStore store = new SharedPreferencesStore(this);
        store.putString("user_level", "7");
        // Reading the string value with getBoolean shows how the store answers a read of the wrong
        // type; false is the fallback passed in.
        print("A2 store: user_level " + store.getString("user_level", null) + ", as boolean (mistyped) "
                + store.getBoolean("user_level", false) + ", cache flag " + store.getBoolean("TENJIN_EVENT_CACHE_ENABLED", false));
        store.remove("user_level");
        print("A2 store contains user_level after remove: " + store.contains("user_level"));
    }

    private void deviceIds() throws Exception {
        // Each requester is built on this activity and asked once. A null result prints as the
        // text null.
        print("A3 OAID: " + new OaidRequester(this).getOaid() + " (no Huawei or MSA SDK on this device)");
        print("A4 source app store: " + new SourceAppStoreGetter(this).getStoreName());
        print("A4 IMEI: " + new ImeiRequester(this).getImei());
    }

    private void consent() {
        // What a consent management platform writes: purposes 1 to 4 granted, 5 to 7 refused.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IABTCF_PurposeConsents", "1111000").apply();
        // Built after the consent string is written. SharedPreferences.apply updates the in-memory
        // values at once, so reads through the same default preferences see the new string without
        // waiting for the disk write.
        ConsentPreferences consent = new ConsentPreferences(this);
        print("A5 TCF " + consent.getPurposeConsents() + ": ad personalization " + consent.getAdPersonalization()
                + ", ad user data " + consent.getAdUserData() + ", consent granted " + consent.isConsentGranted());
        // The second print uses the same getters after these setters, so it can be compared
        // directly with the first.
        consent.setAdConsents(false, true);
        consent.setDmaDisabled(true);
        print("A5 after setAdConsents(false, true): ad personalization " + consent.getAdPersonalization()
                + ", ad user data " + consent.getAdUserData() + ", DMA disabled " + consent.isDmaDisabled());
    }

    private void startup() {
        StartupCoordinator coordinator = new StartupCoordinator(this, new SharedPreferencesStore(this));
        // listener is a public field and is assigned before runStartup, so it is in place whenever
        // the coordinator calls it. A null adIdInfo prints as none.
        coordinator.listener = (attribution, adIdInfo) -> print("A6 startup ready: install referrer "
                + attribution.getReferrer() + ", ad id info " + (adIdInfo == null ? "none (no Google Play services here)"
                : adIdInfo.getAdvertisingId()));
        coordinator.runStartup();
        // isCompleted is read as soon as runStartup returns, so it shows the state at that moment.
        // The listener's line may print before or after it.
        print("A6 completed: " + coordinator.isCompleted());
    }

    private void utils() throws InterruptedException {
        Map<String, String> meta = Map.of("bundle_id", "com.example", "platform", "android", "session_id", "s1",
                "tenjin_id", "t1", "sdk_version", "1.0", "sent_at", "100");
        print("A7 signature: " + TenjinUtils.signPayload(meta, "token").trim());
        CompletableFuture<String> ranOn = new CompletableFuture<>();
        // The task records the name of the thread it ran on. A timeout or failure in the 10-second
        // wait is printed here rather than ending runJobs.
        TenjinUtils.postTask(() -> ranOn.complete(Thread.currentThread().getName()));
        try {
            print("A7 posted task ran on " + ranOn.get(10, TimeUnit.SECONDS));
        } catch (Exception e) {
            print("A7 posted task failed: " + e);
        }
        print("A7 retry delay after 5 attempts: " + TenjinUtils.randomDelay(5) + " s (at most 25)");
        print("A7 join: " + TenjinUtils.join(TenjinUtils.concat(new String[]{"a", "b"}, new String[]{"c"}), ".")
                + ", isBlank(\"\"): " + TenjinUtils.isBlank(""));
    }

    private void jsonStreams() throws Exception {
        JsonElement element = JsonStreams.readJsonElement(new JsonReader(new StringReader("{\"event\": \"open\", \"values\": [1, 2.5]}")));
        StringBuilder written = new StringBuilder();
        // The element read above is written back through a JsonWriter whose Writer appends into
        // the StringBuilder.
        JsonStreams.writeJsonElement(element, new JsonWriter(JsonStreams.asWriter(written)));
        print("A8 read " + element.getAsJsonObject().keySet() + ", wrote " + written);
        // Checks the end-of-input case. The line shows whether empty text comes back as JsonNull
        // rather than throwing.
        print("A8 empty input reads as JsonNull: " + JsonStreams.readJsonElement(new JsonReader(new StringReader(""))).isJsonNull());
    }
}
