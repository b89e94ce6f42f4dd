/*
 * Holds code, message and rows of pause-reason data. PauseAdapter displays only each row's FName.
 */
package com.MibeNex.app.bean;

import java.util.List;

public class PauseReasonBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        /**
         * FID, FEntryID, FItemIDWB, FStatus, FItemID and FItemClassID are ints and read as 0 when
         * never set. The remaining fields are Strings.
         */
        public int FID;
        public int FEntryID;
        public int FItemIDWB;
        public String FName;
        public String FShortName;
        public int FStatus;
        public int FItemID;
        public String FNumber;
        public int FItemClassID;
        public String FNumberWB;
        public String FShortNameWB;
        public String FNameWB;
        public String FAuxQty;
        public String fitemidnumber;   //物料代码（实体表）

        public String fitemidname;     //物料名称（实体表）

    }
}
