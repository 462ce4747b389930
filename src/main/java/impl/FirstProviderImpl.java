package impl;

import base.Provider;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class FirstProviderImpl extends Provider {
    @Override
    public Scheduler delegate() {
        return Schedulers.single();
    }
}
