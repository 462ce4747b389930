package impl;

import io.reactivex.schedulers.Schedulers;

/**
 * Starts RxJava's schedulers that the providers hand on to, once the first three are registered.
 */
public final class ProviderFactoryImpl {
    public static void init() {
        Schedulers.start();
    }
}
