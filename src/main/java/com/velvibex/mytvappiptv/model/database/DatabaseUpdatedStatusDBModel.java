package com.velvibex.mytvappiptv.model.database;

/**
 * One status row: the state of an update and its last date as dd/MM/yyyy.
 */
public class DatabaseUpdatedStatusDBModel {
    private String dbUpdatedStatusState;
    private String dbLastUpdatedDate;

    public String getDbUpdatedStatusState() {
        return dbUpdatedStatusState;
    }

    public void setDbUpdatedStatusState(String dbUpdatedStatusState) {
        this.dbUpdatedStatusState = dbUpdatedStatusState;
    }

    public String getDbLastUpdatedDate() {
        return dbLastUpdatedDate;
    }

    public void setDbLastUpdatedDate(String dbLastUpdatedDate) {
        this.dbLastUpdatedDate = dbLastUpdatedDate;
    }
}
