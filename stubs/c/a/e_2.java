// Stand-in for the shrunk reactive type the outside HTTP layer returns; it hands everything on to RxJava 2.
package c.a;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;

public class e_2<T> extends Observable<T> {

    private final Observable<T> source;

    public e_2(Observable<T> source) {
        if (source == null) {
            throw new NullPointerException("source is null");
        }
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    /** compose: applies the transformer and wraps the result in a new e_2. */
    public <R> e_2<R> b(ObservableTransformer<? super T, ? extends R> transformer) {
        return new e_2<R>(source.compose(transformer));
    }

    /** subscribe. */
    public void p(Observer<? super T> observer) {
        subscribe(observer);
    }
}
