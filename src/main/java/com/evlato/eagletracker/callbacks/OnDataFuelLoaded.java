/*
 * Callback that receives a parsed jsoup Document on success, or an error message.
 */
package com.evlato.eagletracker.callbacks;

import org.jsoup.nodes.Document;

public interface OnDataFuelLoaded {
    void onSuccess(Document document);

    void onError(String message);
}
