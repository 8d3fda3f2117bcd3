package random;

import java.util.Random;

/**
 * A Random whose draws all come from getDelegate(), asked anew for each draw.
 */
public abstract class DelegatingRandom extends Random {
    public abstract Random getDelegate();

    /**
     * Every draw of Random goes through here, so all of them come from the delegate.
     */
    @Override
    protected int next(int bits) {
        return getDelegate().nextInt() >>> (32 - bits);
    }
}
