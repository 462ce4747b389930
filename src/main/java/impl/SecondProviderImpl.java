package impl;

import base.Provider;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class SecondProviderImpl extends Provider {
    @Override
    public Scheduler delegate() {
        return Schedulers.computation();
    }
}
