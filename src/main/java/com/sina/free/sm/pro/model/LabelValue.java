/*
 * Label and value pair whose toString joins both with one space.
 */
package com.sina.free.sm.pro.model;

public class LabelValue {
    public String label;
    public String value;
    public String toString() {
        return label + " " + value;
    }
}
