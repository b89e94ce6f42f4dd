/*
 * Holds a code, a message and rows that carry only an FEntryText1 string.
 */
package com.MibeNex.app.bean;

import java.util.List;

public class MachineNumBean {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        public String FEntryText1;
    }
}
