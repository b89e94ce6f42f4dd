/*
 * Holds an integer code, a message and a list of ResultBean rows. Each row has two int ids, FID
 * and FUserID, and nine String fields.
 */
package com.MibeNex.app.bean;

import java.util.List;

public class LoginBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        public int FID;
        public String fgxcode;
        public String FName;
        public String FSCEmpcode;
        public String fempcode;
        public String fempgroup;
        public String fempname;
        public String fgxname;
        public String FGroupName;
        public int FUserID;
        public String FSID;
    }
}
