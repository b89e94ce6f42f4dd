/*
 * Holds a row's title, content and itemType, all public and mutable, set together by the one
 * constructor.
 */
package com.MibeNex.app.bean;

/**
 * 点检项的一行：名称和当前值
 */
public class Current03Bean {

    public String title;
    public String content;
    public int itemType;

    public Current03Bean(String title, String content, int itemType) {
        this.title = title;
        this.content = content;
        this.itemType = itemType;
    }
}
