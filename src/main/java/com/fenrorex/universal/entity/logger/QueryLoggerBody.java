package com.fenrorex.universal.entity.logger;

/**
 * The server's query for a log file: dateIndex-th newest.
 */
public class QueryLoggerBody {
    private int dateIndex;

    public int getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(int dateIndex) {
        this.dateIndex = dateIndex;
    }
}
