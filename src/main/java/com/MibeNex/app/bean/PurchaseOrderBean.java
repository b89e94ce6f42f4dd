/*
 * Holds one ResultBean with a float totalMoney and a list of orders, plus total, last_page and
 * size. Every level implements Serializable, so the whole object tree can be serialized as one.
 */
package com.MibeNex.app.bean;

import java.io.Serializable;
import java.util.List;

public class PurchaseOrderBean implements Serializable{

    public ResultBean result;
    public int code;
    public String message;
    public int total;
    public int last_page;
    /**
     * size is a String here, while total and last_page are ints.
     */
    public String size;

    public static class ResultBean implements Serializable{

        public float totalMoney;
        public List<OrderBean> order;

        public static class OrderBean implements Serializable {

            public FDateBean FDate;
            public String fempidnumber;
            public String fempidname;
            public String Ftime;
            public String fbilleridname;
            public int FInterID;
            public String FBillNo;
            public int FSupplyID;
            public int FEmpID;
            public int FBillerID;
            public String FSupplierName;
            public String FAllAmount;
            public String FExplanation;
            public int FStatus;
            public String rownumber;

            public static class FDateBean implements Serializable {

                public String date;
                public int timezone_type;
                public String timezone;
            }
        }
    }
}
