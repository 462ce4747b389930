package impl;

import base.Provider;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class ThirdProviderImpl extends Provider {
    @Override
    public Scheduler delegate() {
        return Schedulers.io();
    }
}
