/*
 * A DelegatingRandom whose delegate is the calling thread's ThreadLocalRandom, looked up anew on
 * every getDelegate call.
 */
package util.random;

import random.DelegatingRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends DelegatingRandom {

    @Override
    public Random getDelegate() {
        return ThreadLocalRandom.current();
    }

    public ThreadLocalRandomProvider() {
        super();
    }
}
