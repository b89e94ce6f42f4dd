/*
 * Holds two strings, an id and a username, set through its single constructor. There is no
 * no-argument constructor.
 */
package com.MibeNex.app.bean;

public class WorkerGXBean {
    public String id;
    public String username;

    public WorkerGXBean(String id, String username) {
        this.id = id;
        this.username = username;
    }
}
