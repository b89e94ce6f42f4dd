/*
 * Holds code, message and rows made of an int fid plus the strings GXName and GXNumber.
 */
package com.MibeNex.app.bean;

import java.util.List;

public class ProcessListBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        public int fid;
        public String GXName;
        public String GXNumber;
    }
}
