/*
 * Holds code, message and a list of rows. Each row has two date objects, fdate and fdatejs, and
 * several int counters alongside many String fields.
 */
package com.MibeNex.app.bean;

import java.util.List;

/**
 * 销售清单
 */
public class SellClearListBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        /**
         * fcreditdegree, finterid, fgqdaycnt, fjskxts and ftrantype are ints that default to 0.
         * Amount fields such as fbillsumamount are Strings.
         */
        public int fcreditdegree;
        public String fbillsumamount;
        public String fbillno;
        public String fbillnogs;
        public String fwjsamount;
        public String fdeptname;
        public String fyjsamount;
        public String fjsrq;//到期时间
        public int finterid;
        public int fgqdaycnt;//逾期天数
        public int fjskxts;
        public String fjsts;
        public String fvoucheridnumber;
        public String fempname;
        public FdateBean fdate;
        public String fcurrencyidname;
        public int ftrantype;
        public String fskph;
        public String rownumber;
        public String forderbillno;
        public String fsettleidname;
        public String ftranname;
        public String ftxt1;
        public String ftaxrateh;
        public String fexchangerate;
        public FdatejsBean fdatejs;
        public String fsalestylename;
        public String ftrannumber;
        public String fexplanation;

        public static class FdateBean {

            public String date;
            public int timezone_type;
            public String timezone;
        }

        /**
         * FdatejsBean repeats FdateBean's three fields as a distinct type, so the two cannot be
         * assigned to each other.
         */
        public static class FdatejsBean {

            public String date;
            public int timezone_type;
            public String timezone;
        }
    }
}
