/*
 * An immutable pair of text and icon code, set once in the constructor and only read afterwards.
 */
package com.evlato.eagletracker.model;

/**
 * One row of a route history: its text and the icon code "1" to "5" that HistoryAdapter reads.
 */
public class History {
    private final String event;
    private final String img;

    public History(String event, String img) {
        this.event = event;
        this.img = img;
    }

    public String getEvent() {
        return event;
    }

    public String getImg() {
        return img;
    }
}
