package com.velvibex.mytvappiptv.model.database;

/**
 * One status row: the state of an update and its last date as dd/MM/yyyy.
 */
public class DatabaseUpdatedStatusDBModel {
    private String dbUpadatedStatusState;
    private String dbLastUpdatedDate;

    public String getDbUpadatedStatusState() {
        return dbUpadatedStatusState;
    }

    public void setDbUpadatedStatusState(String dbUpadatedStatusState) {
        this.dbUpadatedStatusState = dbUpadatedStatusState;
    }

    public String getDbLastUpdatedDate() {
        return dbLastUpdatedDate;
    }

    public void setDbLastUpdatedDate(String dbLastUpdatedDate) {
        this.dbLastUpdatedDate = dbLastUpdatedDate;
    }
}
