/*
 * Holds a list of rows, then code and message. Each row carries its start and end dates as the
 * objects FDateSt and FDateEd.
 */
package com.MibeNex.app.bean;

import java.util.List;

public class ProcessSellOrderBean {
    public List<ResultBean> result;
    public int code;
    public String message;

    public static class ResultBean {
        public int FSourceTranType;
        public String FBillNo;
        public String fnumber;
        public String fname;
        public FDateEdBean FDateEd;
        public String GXFBillNo;
        public String FEntryText1;
        /**
         * Fauxqty is a float while FAuxQtyMust is a String, so comparing the two needs parsing
         * first.
         */
        public float Fauxqty;
        public String FAuxQtyMust;
        public String fcustorderNo;
        public String FHourYC;
        public String FNote;
        public String SCFBillNo;
        public String FItemIDName;
        public int FOrderEntryID;
        public int FOrderInterID;
        public String fmodel;

        public FDateStBean FDateSt;

        /**
         * FDateStBean and FDateEdBean have the same three fields but are distinct types, so one
         * cannot be assigned to the other.
         */
        public static class FDateStBean {
            public String date;
            public String timezone;
            public int timezone_type;
        }
        public static class FDateEdBean {
            public String date;
            public String timezone;
            public int timezone_type;
        }
    }
}
