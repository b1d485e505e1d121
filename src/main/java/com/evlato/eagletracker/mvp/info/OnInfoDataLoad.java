/*
 * Progress, data and error calls a report load makes back to its requester.
 */
package com.evlato.eagletracker.mvp.info;

import java.util.List;

interface OnInfoDataLoad {
    public void showProgress();

    public void hideProgress();

    public void showData(List<InfoObjectModel> infoObjectModels);

    public void showError(String error);
}
