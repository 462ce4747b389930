/*
 * Installs the single, computation, io and new-thread schedulers through RxJavaPlugins in a static
 * initializer, so this runs once, when the class is first used. Each factory returns the instance
 * from its own holder class, and that instance is built only when RxJavaPlugins calls the factory.
 * The io scheduler is kept in provider, and getProvider passes it through onIoScheduler on each
 * call.
 */
package app.provider;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Registers four schedulers once, in this fixed order, when the class is first initialized. The
 * scheduler returned by initIoScheduler is kept in the provider field.
 */
public final class ProviderHolder {
    public static final Scheduler provider;


    static {
        RxJavaPlugins.initSingleScheduler(new SingleFactory());


        RxJavaPlugins.initComputationScheduler(new ComputationFactory());


        // initIoScheduler calls the factory at once and returns its scheduler, unless an init
        // handler registered with RxJavaPlugins replaces it.
        provider = RxJavaPlugins.initIoScheduler(new IoFactory());


        // Only creates or touches the trampoline singleton; it is not registered with
        // RxJavaPlugins like the others.
        TrampolineScheduler.instance();


        RxJavaPlugins.initNewThreadScheduler(new NewThreadFactory());


    }

    public static Scheduler getProvider() {
        // Goes through RxJavaPlugins on every call instead of returning the field directly.
        return RxJavaPlugins.onIoScheduler(provider);
    }


    /**
     * Each holder's field is created when its class is first initialized, which happens the first
     * time its factory reads it.
     */
    public static final class ComputationHolder {
        public static final Scheduler provider = new ComputationScheduler();
    }


    public static final class NewThreadHolder {
        public static final Scheduler provider = new NewThreadScheduler();
    }


    public static final class IoHolder {
        public static final Scheduler provider = new IoScheduler();
    }


    public static final class SingleHolder {
        public static final Scheduler provider = new SingleScheduler();
    }


    public static final class IoFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.provider;
        }
    }


    public static final class ComputationFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.provider;
        }
    }


    public static final class NewThreadFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.provider;
        }
    }


    public static final class SingleFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.provider;
        }
    }
}
