/*
 * Holds code, message and a list of warning rows. Unlike ProcessTimeListBean, neither the rows nor
 * their FActionTimeBean implement Serializable.
 */
package com.MibeNex.app.bean;

import java.util.List;

public class ProcessWarningBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        /**
         * select (a boolean, default false) and isSelect (an int, default 1) are two independent
         * fields. Changing one does not update the other.
         */
        public boolean select;
        public String kehuname;
        public String FJJR;

        public int FAction;
        public int isSelect = 1;
        public String FBillNo;
        public String fempname;
        public String kehufnumber;
        public String FName;
        public String FQty;
        public String factionname;
        public String FSeqNo;
        public String FSCEmpcode;
        public String FEmpCode;
        public String FHelpCode;
        public String FHour;
        public String flotno;
        public String FQtyTL;
        public FActionTimeBean FActionTime;
        public String FGXCode;
        public String FShortName;
        public String FToolNum;
        public String FText1;
        public String wlfname;
        public String wlfnumber;
        public String FEmpGroup;
        public String fcustitemnumber;
        public String FCustItemModel;
        public String fupc;
        public String fcustorderno;
        public String fmodel;
        public String fnote;
        public String f1upc;
        public String FTxt3;
        public String extend;
        public String FTxt4;
        public String FPauseyy;
        public String FTxt5;
        public String FTxt6;
        public String FJSGXCode;
        public String FJTNumber;
        public String FPhotoPath;
        /**
         * FID and FIDWG are ints, like FAction, and read as 0 when never set.
         */
        public int FID;
        public String khFbillno;
        public int FIDWG;
        /**
         * This is a separate type from ProcessTimeListBean's FActionTimeBean even though the
         * fields are identical, so values of one type cannot be assigned to the other.
         */
        public static class FActionTimeBean {

            public String date;
            public int timezone_type;
            public String timezone;
        }

    }
}
