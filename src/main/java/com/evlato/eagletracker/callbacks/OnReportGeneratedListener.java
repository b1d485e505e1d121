package com.evlato.eagletracker.callbacks;

import java.io.File;

/**
 * The File comes with a String type argument beside it.
 */
public interface OnReportGeneratedListener {
    void onSuccess(File source, String type);

    void onError();
}
