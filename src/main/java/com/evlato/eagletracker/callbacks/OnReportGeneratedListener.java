package com.evlato.eagletracker.callbacks;

import java.io.File;

/**
 * The File comes with its path beside it.
 */
public interface OnReportGeneratedListener {
    void onSuccess(File file, String fileName);

    void onError();
}
