/*
 * Serializable holder of three public strings: fbillno, money and shouldMoney.
 */
package com.MibeNex.app.ui.activity;

import java.io.Serializable;

public class OrderSettleEditBean implements Serializable {

    public String fbillno;
    public String money;
    public String shouldMoney;
}
