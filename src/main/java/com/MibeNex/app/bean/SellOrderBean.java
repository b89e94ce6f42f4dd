/*
 * Holds one ResultBean with a float totalMoney and an order list, plus the ints total, last_page
 * and size. Every level implements Serializable.
 */
package com.MibeNex.app.bean;

import java.io.Serializable;
import java.util.List;

public class SellOrderBean implements Serializable{

    public ResultBean result;
    public int code;
    public String message;
    public int total;
    public int last_page;
    /**
     * size is an int here, unlike the String size in PurchaseOrderBean, so code shared between the
     * two classes cannot read it the same way.
     */
    public int size;

    public static class ResultBean implements Serializable{

        public float totalMoney;
        public List<OrderBean> order;

        public static class OrderBean implements Serializable {

            public String FEntryText1;//备注

            public String Fauxqty;//输入返数总计

            public String Ordfqty;//订单返数总计

            public FDateBean FDate;
            public String fempidnumber;
            public String fempidname;
            public String fbilleridname;
            /**
             * FInterID, FBillerID, FEmpID, FStatus and FCustID are ints. Amounts such as
             * FAllAmount and FBillSumAmount are Strings.
             */
            public int FInterID;
            public String FBillNo;
            public int FBillerID;
            public int FEmpID;
            public String FBillSumAmount;
            public String FAllAmount;
            public String FCustIDName;
            public int FStatus;
            public String FExplanation;
            public String FModel;
            public String Ftime;
            public String rownumber;
            public int FCustID;

            public static class FDateBean  implements Serializable{

                public String date;
                public int timezone_type;
                public String timezone;
            }
        }
    }
}
