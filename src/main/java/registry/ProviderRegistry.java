package registry;

import java.util.concurrent.Callable;

import base.Provider;

/**
 * Creates each provider from its factory once and keeps it.
 */
public final class ProviderRegistry {
    public static Provider first;
    public static Provider second;
    public static Provider third;
    public static Provider fourth;

    public static Provider initFirst(Callable<Provider> factory) {
        return first = create(factory);
    }

    public static Provider initSecond(Callable<Provider> factory) {
        return second = create(factory);
    }

    public static Provider initThird(Callable<Provider> factory) {
        return third = create(factory);
    }

    public static Provider initFourth(Callable<Provider> factory) {
        return fourth = create(factory);
    }

    /**
     * The kept provider, or the third (network) one when none is given.
     */
    public static Provider resolve(Provider provider) {
        return provider != null ? provider : third;
    }

    private static Provider create(Callable<Provider> factory) {
        try {
            return factory.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
