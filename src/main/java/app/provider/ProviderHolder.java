package app.provider;

import java.util.concurrent.Callable;

import base.Provider;

import impl.FirstProviderImpl;
import impl.FourthProviderImpl;
import impl.ProviderFactoryImpl;
import impl.SecondProviderImpl;
import impl.ThirdProviderImpl;

import registry.ProviderRegistry;

/**
 * Registers four providers once, in this fixed order, when the class is first initialized. The
 * provider returned by initThird is kept in the provider field.
 */
public final class ProviderHolder {
    public static final Provider provider;


    static {
        ProviderRegistry.initFirst(new FirstProviderFactory());


        ProviderRegistry.initSecond(new SecondProviderFactory());


        provider = ProviderRegistry.initThird(new ThirdProviderFactory());


        ProviderFactoryImpl.init();


        ProviderRegistry.initFourth(new FourthProviderFactory());


    }

    public static Provider getProvider() {
        // Goes through the registry on every call instead of returning the field directly.
        return ProviderRegistry.resolve(provider);
    }


    /**
     * Holder class: the JVM creates the instance only when this field is first read, and does so
     * once, even across threads.
     */
    public static final class SecondProviderHolder {
        public static final Provider provider = (new SecondProviderImpl());
    }


    public static final class FourthProviderHolder {
        public static final Provider provider = (new FourthProviderImpl());
    }


    public static final class ThirdProviderHolder {
        public static final Provider provider = (new ThirdProviderImpl());
    }


    public static final class FirstProviderHolder {
        public static final Provider provider = (new FirstProviderImpl());
    }


    /**
     * Reads the holder field only inside call(), so the instance is not created until the registry
     * invokes this factory. The other factories work the same way.
     */
    public static final class ThirdProviderFactory implements Callable<Provider> {
        @Override
        public Provider call() throws Exception {
            return ThirdProviderHolder.provider;
        }
    }


    public static final class SecondProviderFactory implements Callable<Provider> {
        @Override
        public Provider call() throws Exception {
            return SecondProviderHolder.provider;
        }
    }


    public static final class FourthProviderFactory implements Callable<Provider> {
        @Override
        public Provider call() throws Exception {
            return FourthProviderHolder.provider;
        }
    }


    public static final class FirstProviderFactory implements Callable<Provider> {
        @Override
        public Provider call() throws Exception {
            return FirstProviderHolder.provider;
        }
    }
}
