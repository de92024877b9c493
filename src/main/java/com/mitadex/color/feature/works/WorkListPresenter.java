/*
 * Loads the saved works list off the main thread and hands it to the view, either as a first load
 * or as a refresh. Both paths call WorkRepository.loadWorks on the io scheduler and deliver the
 * result on the Android main thread. They differ only in which view methods receive success and
 * error. Each call starts a fresh one-shot load, and nothing is cached here.
 */
package com.mitadex.color.feature.works;

import android.content.Context;

import com.mitadex.color.model.Work;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WorkListPresenter implements WorkContracts.WorkListPresenter {

    private static final String TAG = "f";
    private WorkContracts.WorkListView view;
    private Context context;
    private io.reactivex.disposables.CompositeDisposable disposables;

    public WorkListPresenter(Context context, WorkContracts.WorkListView view){
        this.context = context;
        this.view = view;
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void loadWorks() {

        // The emitter sends one list and never calls onComplete. Without storage permission
        // loadWorks returns null; RxJava turns onNext(null) into a NullPointerException through
        // onError, so the view gets showError("Load error").
        Observable.create(new ObservableOnSubscribe<List<Work>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Work>> emitter) {
                // The emitted list is the repository's own list object, not a copy, so the view
                // receives the same list the repository keeps editing.
                emitter.onNext(WorkRepository.getInstance().loadWorks());
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Work>>() {
                    @Override
                    public void accept(List<Work> works) {
                        // The view is set only in the constructor, so this check covers only a
                        // null passed there.
                        if(view != null){
                            view.showWorks(works);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if(view != null){
                            view.showError("Load error");
                        }
                    }
                });
    }

    @Override
    public void refresh() {
        // Same pipeline as loadWorks; only the view callbacks differ, so the view can tell a
        // refresh result from a first load.
        Observable.create(new ObservableOnSubscribe<List<Work>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Work>> emitter) {
                emitter.onNext(WorkRepository.getInstance().loadWorks());
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Work>>() {
                    @Override
                    public void accept(List<Work> works) {
                        if(view != null){
                            view.showRefreshedWorks(works);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if(view != null){
                            view.showRefreshError("Refresh error");
                        }
                    }
                });
    }


    @Override
    public void subscribe() {
        // Subscribing triggers a full reload from disk.
        loadWorks();
    }

    @Override
    public void unsubscribe() {

    }
}
