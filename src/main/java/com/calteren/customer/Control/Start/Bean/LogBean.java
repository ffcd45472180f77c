package com.calteren.customer.Control.Start.Bean;

/**
 * One entry of the app's log file, written as JSON with Gson.
 */
public class LogBean {
    private String company;
    private String userName;
    private String userId;
    private String info;
    private int type;
    private int operation;

    public LogBean(String company, String userName, String userId, String info, int type, int operation) {
        this.company = company;
        this.userName = userName;
        this.userId = userId;
        this.info = info;
        this.type = type;
        this.operation = operation;
    }
}
