/*
 * Holds code, message, a top-level totalPrice string and a list of rows.
 */
package com.MibeNex.app.bean;

import java.util.List;

public class MoneyAllBean {

    public String totalPrice;
    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        /**
         * Every row field is a String except the ints fcurrencyid and facctid, so totals need
         * parsing before any sum.
         */
        public String fcreditamount;
        public String fnumber;
        public String rownumber;
        public int fcurrencyid;
        public int facctid;
        public String fdebitamount;
        public String fbalamount;
        public String fname;
        public String facctidname;
        public String facctidnumber;
        public String fbegamount;
    }
}
