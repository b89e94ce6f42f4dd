/*
 * Holds three strings and an int isSubjectOpen that starts at 0. Instances are Serializable.
 */
package com.MibeNex.app.bean;

import java.io.Serializable;

public class QueryTypeSettingBean implements Serializable {

    public String fname;
    public String index;
    public String ismerge;
    public int isSubjectOpen = 0;

}
