/*
 * Holds the four parts of a range as strings, each starting as "" so an unset part reads as empty
 * text rather than null. Callers join a date and a time with a space to form the "date time"
 * values sent in requests.
 */
package com.evlato.eagletracker.model;

/**
 * Start and end of a report range: dates as yyyy-MM-dd, times as Helper sets them.
 */
public class DatesModel {
    private String startDate = "";
    private String endDate = "";
    private String startTime = "";
    private String endTime = "";

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
