/*
 * An immutable pair of a title and a value, both fixed at construction and returned unchanged by
 * the getters.
 */
package com.evlato.eagletracker.mvp.info;

/**
 * One title/value row of a report.
 */
class InfoObjectModel {
    private final String title;
    private final String value;

    InfoObjectModel(String title, String value) {
        this.title = title;
        this.value = value;
    }

    String getTitle() {
        return title;
    }

    String getValue() {
        return value;
    }
}
