/*
 * Connects the screen to the interactor. Each load passes a callback that forwards the
 * interactor's four calls unchanged to the view, so the view never sees the interactor or the
 * task.
 */
package com.evlato.eagletracker.mvp.info;

import java.util.List;

class InfoPresenter implements InfoMvpPresenter {
    private final InfoMvpView infoMvpView;
    private final InfoMvpInteractor infoMvpInteractor;

    /**
     * The view is held for the presenter's lifetime; callbacks from a running task still reach it
     * after a filter change.
     */
    public InfoPresenter(InfoMvpView infoMvpView, InfoMvpInteractor infoMvpInteractor) {
        this.infoMvpView = infoMvpView;
        this.infoMvpInteractor = infoMvpInteractor;
    }

    @Override
    public void loadData(int filter, String name, String imei) {
        // Each load gets its own forwarding callback. The interactor cancels the earlier task, so
        // the latest load decides what the screen shows.
        infoMvpInteractor.loadData(filter, name, imei, new OnInfoDataLoad() {
            @Override
            public void showProgress() {
                infoMvpView.showProgress();
            }

            @Override
            public void hideProgress() {
                infoMvpView.hideProgress();
            }

            @Override
            public void showData(List<InfoObjectModel> infoObjectModels) {
                infoMvpView.showData(infoObjectModels);
            }

            @Override
            public void showError(String error) {
                infoMvpView.showError(error);
            }
        });
    }
}
