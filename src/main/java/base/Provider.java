package base;

import io.reactivex.Scheduler;

/**
 * A scheduler that ProviderHolder hands out; each implementation hands on to one of RxJava's
 * schedulers.
 */
public abstract class Provider extends Scheduler {

    public abstract Scheduler delegate();

    @Override
    public Worker createWorker() {
        return delegate().createWorker();
    }
}
