// Stand-in for the magpiex base library's RxHelper: RxJava 3 scheduling helpers.
package me.zhouzhuo810.magpiex.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxHelper {
    /** Subscribes on the IO scheduler and delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Runs task(param) on the IO scheduler and hands the result to onNext on the main thread; a null result is an error. */
    public static <T, R> Disposable asyncTask(T param, Function<? super T, ? extends R> task,
                                              Consumer<? super R> onNext, Consumer<? super Throwable> onError) {
        return Observable.just(param).<R>map(task::apply).compose(io_main()).subscribe(onNext::accept, onError::accept);
    }

    /** Calls onNext once on the main thread after the delay. */
    public static Disposable timer(long delay, TimeUnit unit, Consumer<Long> onNext) {
        return timer(delay, unit, onNext, Throwable::printStackTrace);
    }

    public static Disposable timer(long delay, TimeUnit unit, Consumer<Long> onNext, Consumer<Throwable> onError) {
        return Observable.timer(delay, unit).observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError);
    }

    /** Calls onNext on the main thread after initialDelay, then every period. */
    public static Disposable interval(long initialDelay, long period, TimeUnit unit, Consumer<Long> onNext) {
        return Observable.interval(initialDelay, period, unit).observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, Throwable::printStackTrace);
    }
}
