/*
 * Checks that ThreadLocalRandomProvider hands each thread its own ThreadLocalRandom and that its
 * draws stay within Random's ranges, running the same checks on a second thread and on the test
 * thread at the same time.
 */
package util.random;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

public class ThreadLocalRandomProviderTest {
    @Test
    public void drawsComeFromTheCallingThreadsGenerator() throws Exception {
        ThreadLocalRandomProvider provider = new ThreadLocalRandomProvider();
        Runnable draw = () -> {
            // Holds because ThreadLocalRandom.current() returns the same object each time it is
            // called on one thread.
            assertSame(ThreadLocalRandom.current(), provider.getDelegate());
            for (int i = 0; i < 100; i++) {
                int value = provider.nextInt(10);
                assertTrue(value >= 0 && value < 10);
                double fraction = provider.nextDouble();
                assertTrue(fraction >= 0 && fraction < 1);
            }
        };
        // FutureTask keeps an assertion failure from the other thread, and get() rethrows it
        // wrapped in an ExecutionException.
        FutureTask<Void> other = new FutureTask<>(draw, null);
        new Thread(other).start();
        draw.run();
        other.get();

        // A seed steers only Random's own generator, which the provider never draws from.
        provider.setSeed(7);
        Random seeded = new Random(7);
        long[] drawn = {provider.nextLong(), provider.nextLong()};
        assertFalse(drawn[0] == seeded.nextLong() && drawn[1] == seeded.nextLong());
    }
}
