/*
 * Holds code, message and a list of process time rows. Each row and its nested FActionTimeBean
 * implement Serializable, so a single row can be written with Java serialization. The outer class
 * does not implement Serializable.
 */
package com.MibeNex.app.bean;

import java.io.Serializable;
import java.util.List;

public class ProcessTimeListBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    /**
     * FAction and FActionNo are the only int fields apart from isSelect. Every other scalar field
     * is a String.
     */
    public static class ResultBean implements Serializable{

        public int FAction;
        public String fempname;
        public String FEmpCode;
        public String wlfnumber;
        public String kehufnumber;
        public String FBillNo;
        public String FName;
        public String FQty;
        public String factionname;
        public String FQtyJH;
        public String FSeqNo;
        public String FSCEmpcode;
        public String Fqtyblpnr;
        public String FQtyBLP;
        public String FHour;
        public FActionTimeBean FActionTime;
        public String FGXCode;
        public String FHelpCode;
        public String flotno;
        public String FQtyLP;
        public String FQtyTL;
        public String FHourYC;
        public String fmodel;
        public String wlfname;
        public String khFbillno;
        public String FPhotoPath;
        public String FTxt3;
        public String FTxt4;
        public String FSubGroup;
        public String FTxt5;
        public String fnote;
        public String FEntryText1;
        public String FEntryText3;
        public String FEntryText4;
        public String fcustitemnumber;
        public String fcustorderno;
        public String lshfnumber;
        public String fupc;
        public String ftranidname;
        public int FActionNo;
        public String FTxt6;

        public String FHourSJ;

        public String ycremark;

        public String extend;
        /**
         * A new row starts with isSelect set to 1 rather than 0.
         */
        public int isSelect = 1;

        //过程间隔时间
        public String betweentime;

        /**
         * This type must stay Serializable, because otherwise serializing a row with a non-null
         * FActionTime throws NotSerializableException.
         */
        public static class FActionTimeBean implements Serializable{

            public String date;
            public int timezone_type;
            public String timezone;
        }
    }
}
