/*
 * Callback that receives the loaded user list as a JSONArray.
 */
package com.evlato.eagletracker.mvp.chat;

import org.json.JSONArray;

interface OnUserLoaded {
    void success(JSONArray jsonArray);
}
