/*
 * Checks that TenjinUtils signs a metadata map into a fixed HMAC digest and runs posted tasks in
 * order on one thread named TenjinSDKThread. It also checks the bounds of randomDelay and the
 * results of join, concat and isBlank on ordinary and empty input.
 */
package app.attribution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TenjinUtilsTest {

    @Test
    public void payloadsAreSignedAndPostedTasksRunInOrderOnTheLooperThread() throws InterruptedException {
        // Map.of gives no fixed iteration order, yet the expected digest is over one fixed value
        // order, so the test passes only if signPayload orders the values itself.
        Map<String, String> meta = Map.of("bundle_id", "com.example", "platform", "android", "session_id", "s1",
                "tenjin_id", "t1", "sdk_version", "1.0", "sent_at", "100");
        // HMAC-SHA256 of "com.example.android.s1.t1.1.0.100" keyed with "token", as openssl gives it
        assertEquals("TkapnRJq8pNgJdNMQK25/U0ugut7LgyuKHyB6XPIGYU=\n", TenjinUtils.signPayload(meta, "token"));

        // The list is synchronized because the tasks append to it from the SDK thread while the
        // test thread reads it later.
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        // Only the second task counts the latch down; because the tasks run in order, its release
        // means both have run.
        CountDownLatch done = new CountDownLatch(1);
        TenjinUtils.postTask(() -> ran.add("first on " + Thread.currentThread().getName()));
        TenjinUtils.postTask(() -> {
            ran.add("second on " + Thread.currentThread().getName());
            done.countDown();
        });
        // The 10 second limit makes the test fail rather than hang if the thread never runs the
        // tasks.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("first on TenjinSDKThread", "second on TenjinSDKThread"), ran);
    }

    @Test
    public void theSmallHelpers() {
        // A zero argument yields exactly 0.
        assertEquals(0, TenjinUtils.randomDelay(0));
        // Across 100 samples with argument 100, every delay must lie between 0 and 3600 inclusive.
        for (int i = 0; i < 100; i++) {
            long delay = TenjinUtils.randomDelay(100);
            assertTrue(delay >= 0 && delay <= 3600);
        }
        // concat keeps the order of its inputs: {"a"} then {"b","c"}, joined with ".", gives
        // "a.b.c".
        assertEquals("a.b.c", TenjinUtils.join(TenjinUtils.concat(new String[]{"a"}, new String[]{"b", "c"}), "."));
        assertEquals("", TenjinUtils.join(new String[0], "."));
        assertArrayEquals(new Integer[]{1, 2}, TenjinUtils.concat(new Integer[]{1}, new Integer[]{2}));
        assertTrue(TenjinUtils.isBlank(null));
        assertTrue(TenjinUtils.isBlank(""));
        // A single space counts as not blank, so isBlank does not trim whitespace.
        assertFalse(TenjinUtils.isBlank(" "));
    }
}
