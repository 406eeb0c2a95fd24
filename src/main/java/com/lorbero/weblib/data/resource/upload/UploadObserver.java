/*
 * Adapts an RxJava Observer to upload callbacks: each emitted item is reported as a success and an
 * error is reported as a failure, while completion does nothing. Subclasses also supply a progress
 * hook.
 */
package com.lorbero.weblib.data.resource.upload;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class UploadObserver<T> implements Observer<T> {
    private Disposable d;

    @Override
    public void onSubscribe(Disposable d) {
        this.d = d;
    }

    @Override
    public void onNext(T t) {
        onUploadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onUploadFailed(e);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onUploadSuccess(T t);

    public abstract void onUploadFailed(Throwable e);

    public abstract void onProgressChange(long current, long total);

    /**
     * Works only after onSubscribe has stored the Disposable; before that d is null and this call
     * throws.
     */
    public void onCancel() {
        d.dispose();
    }
}
