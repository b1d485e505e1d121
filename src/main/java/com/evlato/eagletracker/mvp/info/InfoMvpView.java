/*
 * Screen actions the presenter drives: loading state, list of entries, error message.
 */
package com.evlato.eagletracker.mvp.info;

import java.util.List;

interface InfoMvpView {
    public void showProgress();

    public void hideProgress();

    public void showData(List<InfoObjectModel> infoObjectModels);

    public void showError(String error);
}
