/*
 * Holds code, message and a list of rows. Each row mixes many String fields with four ints and one
 * nested FdateBean held in fdate.
 */
package com.MibeNex.app.bean;

import java.util.List;

/**
 * 应付单
 */
public class PayOrderListBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        public String fbillnodd;
        public String fitemidnumber;
        /**
         * fdate is not a plain string. FdateBean splits it into a date string, an int
         * timezone_type and a timezone string, and nothing here parses them.
         */
        public FdateBean fdate;
        public String fbillno;
        public String fskph;
        public String fprice;
        public int finterid;
        public String fitemidname;
        public String funitidname;
        public String fbillamount;
        public String FDZRQ;
        public String FCustOrderNo;
        public int FEntryIDSrc;
        public String FDZBZ;
        public String FUPC;
        public String FText3;
        public String fentryexchangerate;
        public String FText1;
        public String FWJSAmount;
        public String FText2;
        public String FAmountNoTax;
        public String fcustname;
        public String FSJSAmount;
        public String FYJSAmount;
        /**
         * FTaxRate and the later ftaxrate are separate fields because Java names are
         * case-sensitive. Setting one leaves the other untouched.
         */
        public String FTaxRate;
        public int FBillCurrencyID;
        public String FBillCurrencyIDName;

        public String FSettleIDName;

        public String FTaxAmount;//税额
        public String fcustnumber;
        public String ftrannumber;
        public String fmodel;
        public String FDeptIDName;
        public String ftaxrate;
        public String ftranname;
        public String fqty;

        public String fbillnogs;
        public String fbillnogsdd;

        public int ftrantype;
        public String FAuxName1;

        //订单备注
        public String Fexplanation;

        public static class FdateBean {

            public String date;
            public int timezone_type;
            public String timezone;
        }


    }
}
