/*
 * Holds a single summary object under result, not a list, next to an integer code and a message.
 * ResultBean carries fifteen float fields and twenty-six String fields.
 */
package com.MibeNex.app.bean;

public class HeadOrderBean {

    public ResultBean result;
    public int code;
    public String message;

    public static class ResultBean {

        /**
         * The float fields default to 0 when never set. They keep only about seven significant
         * digits, so larger figures are rounded.
         */
        public float shouru;
        public float chengben;
        public float baobiao;
        public float wcl;
        public float orderfqty;
        public float xiaofqty;
        public float purfqty;
        public float cunfqty;
        public float cai;
        public float wu;
        public float fmlv;
        public float ren;
        public float censhu;
        public float chajian;
        public float jinfqty;
        /**
         * From here on every field is a String, so arithmetic needs parsing first. A field that is
         * never set stays null.
         */
        public String xsckdaydx;
        public String purmonthfqty;
        public String purmonthfprice;
        public String xsckmonthdx;
        public String xsckdayprice;
        public String purdayfqty;
        public String ordermonthfqty;
        public String xsckmonthfqty;
        public String cgrkdayprice;
        public String ordermonthfprice;
        public String xsckdayfqty;
        public String dxdayfqty;
        public String cprkdayprice;
        public String dxmonthfqty;
        public String cgrkdayfqty;
        public String xsckmonthprice;
        public String purdayfprice;
        public String cprkmonthprice;
        public String dxcprkdayfqty;
        public String orderdayfprice;
        public String orderdayfqty;
        public String dxcprkmonthfqty;
        public String cprkdayfqty;
        public String cgrkmonthprice;
        public String cgrkmonthfqty;
        public String cprkmonthfqty;
    }
}
