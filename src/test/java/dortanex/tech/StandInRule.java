package dortanex.tech;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dortanex.tech.analytics.EventsService;
import dortanex.tech.analytics.UnexpectedErrorService;
import dortanex.tech.core.AdManager;
import dortanex.tech.core.ServerSetting;
import dortanex.tech.core.mediation.MediationWaterfall;
import stubs.servers.DortanexAdServer;

/**
 * Each test gets the ad-server stand-in, the SDK pointed at it, and the SDK's process-wide state
 * as a new process has it.
 */
public class StandInRule extends ExternalResource {
    public DortanexAdServer server;

    @Override
    protected void before() throws Throwable {
        newProcess();
        server = DortanexAdServer.start();
        server.setVersions("1.5.0", "1.5.6");
        System.setProperty(ServerSetting.BASE_URL_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(ServerSetting.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Drops the SDK's singletons and static stores, as a restart does. */
    public static void newProcess() throws ReflectiveOperationException {
        clear(AdManager.class, "instance");
        clear(MediationWaterfall.class, "instance");
        clear(UnexpectedErrorService.class, "singleInstance");
        clear(EventsService.class, "storage");
        clear(EventsService.class, "bundleID");
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Waits for the SDK's task threads to end. */
    public static void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("dortanex.tech.thread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
    }

    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Callback names in arrival order, taken one by one with a timeout. */
    public static class Calls {
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        public void add(String call) {
            queue.add(call);
        }

        public String next() throws InterruptedException {
            return queue.poll(10, TimeUnit.SECONDS);
        }
    }
}
