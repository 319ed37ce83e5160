package com.syritra.hajiriapp;

public class DateData {

    /**
     * Bare number as text, e.g. "80.5"; DateAdapter adds the "%".
     */
    private String attendance;
    private String date;
    // Difference to the day saved before it; null for the days that show none.
    private Double diff;

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getDiff() {
        return diff;
    }

    public void setDiff(Double diff) {
        this.diff = diff;
    }
}
