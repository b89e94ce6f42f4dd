/*
 * Holds code, message and rows that pair an int FAction with a float fcnt.
 */
package com.MibeNex.app.bean;

import java.util.List;

public class TodayDataBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        public int FAction;
        public float fcnt;
    }
}
