/*
 * Response of a warehouse query: a code, a message and result rows, each with an item id and a
 * name, readable through public fields or getters.
 */
package com.MibeNex.app.bean;

import java.util.List;

/**
 * 仓库列表
 */
public class WareHouseBean {

    public Integer code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        public int FItemID;
        public String FName;

        public int getFItemID() {
            return FItemID;
        }

        public String getFName() {
            return FName;
        }
    }
}
