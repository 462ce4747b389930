/*
 * Provides two RxJava transformers for requests. One moves subscription onto the ProviderHolder
 * scheduler and delivery onto the main looper. The other turns any result whose isSuccess is false
 * into a NetError carrying its msg and code.
 */
package app.account.rx;

import app.provider.ProviderHolder;

import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.net.frame.NetError;
import com.beldano.sdk.util.MainLooper;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求的线程切换与结果检查。
 */
public class ObservableThreads {

    public static ObservableTransformer schedulers() {
        return ObservableThreads::applySchedulers;
    }

    public static ObservableTransformer transformer() {
        return ObservableThreads::applyTransformer;
    }

    /**
     * 网络请求在 ProviderHolder 的调度器上执行，结果回到主线程。
     */
    public static Observable applySchedulers(Observable upstream) {
        // observeOn wraps MainLooper.post as an Executor, so onNext, onError and onComplete run
        // through the main looper after the call.
        return upstream.subscribeOn(ProviderHolder.getProvider())
                .observeOn(Schedulers.from(command -> MainLooper.getInstance().post(command)));
    }

    /**
     * code 不为 200 的结果转成 NetError。
     */
    public static Observable applyTransformer(Observable upstream) {
        return upstream.flatMap(result -> {
            // The cast expects every item to be a BaseHttpResult; any other type throws
            // ClassCastException inside flatMap and reaches the observer as onError.
            BaseHttpResult httpResult = (BaseHttpResult) result;
            if (!httpResult.isSuccess()) {
                return Observable.error(new NetError(httpResult.msg, httpResult.code));
            }
            return Observable.just(httpResult);
        });
    }
}
