/*
 * Declares an empty public class with no fields or methods.
 */
package com.MibeNex.app.bean;

public class Atest {
}
