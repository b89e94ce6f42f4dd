/*
 * Holds code and message, a second pair searchcode and searchmsg, and one ResultBean with an order
 * list. Only OrderBean and TempBean implement Serializable; the outer levels do not.
 */
package com.MibeNex.app.bean;

import java.io.Serializable;
import java.util.List;

public class WaitCheckListBean {

    public ResultBean result;
    public int code;
    public String message;
    public int searchcode;
    public String searchmsg;

    public static class ResultBean {

        public List<OrderBean> order;

        public static class OrderBean implements Serializable {
            public String FBillNo;
            public String FItemIDName;
            public String FItemIDNumber;
            public String FItemIDmodel;
            public String Fresult;
            public String finterid;
            public String fbilltypeidname;
            /**
             * FDate is a plain String here rather than a date object, and finterid is a String
             * rather than an int.
             */
            public String FDate;
            /**
             * This field is declared as Object, so serializing an OrderBean works only while it
             * holds null or a Serializable value.
             */
            public Object forderbillnogs;
            public String FAuxQtyMust;
            public String fdcstockidname;
            public String fsupplyidnumber;
            public String fstockidokname;
            public String fstockidngname;
            public String FBillNoGS;
            public String fsupplyidname;

            public String FTime;

            public String fitemidnote;

            public String Fauxqty;

            public String fupc;

            public String fitemidhelpcode;

            //源单状态（工单备注）
            public String fentrytext2;

            public String rownumber;

            public int Fstatus;

            /**
             * Each order holds a list of TempBean entries, and each entry has three String fields
             * and three int fields.
             */
            public List<TempBean> temp;

            public static class TempBean implements Serializable {

                public String FRepCap;
                public String FRepFld;
                public int FRepHide;
                public int FRepMeg;
                public int FUnControl;
                public String fvalue;
            }
        }
    }
}
