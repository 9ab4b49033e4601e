/*
 * Plain data holder for one logged error: an int id, the error text and a date kept as a string.
 * The two-argument constructor leaves id at 0 until setId is called. The no-argument constructor
 * and the setters let the fields be filled one at a time.
 */
package com.dallero.sdk.storage;

public class ErrorLogItem {
    private int id;
    private String error;
    private String date;

    public ErrorLogItem(){}

    public ErrorLogItem(String error, String date){
        this.error = error;
        this.date = date;
    }

    public String getError() {
        return error;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ErrorLogItem{" +
                "id=" + id +
                ", error='" + error + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
