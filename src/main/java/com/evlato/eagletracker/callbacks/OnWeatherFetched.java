/*
 * Callback that delivers a temperature String and a Bitmap icon through two independent methods.
 */
package com.evlato.eagletracker.callbacks;

import android.graphics.Bitmap;

public interface OnWeatherFetched {
    void setTemp(String temp);
    void setIcon(Bitmap bitmap);
}
