/*
 * Holds a total count and an error code; toString prints only the total.
 */
package com.mitadex.color.model;

public class Total {
    public int total;
    public int error;

    @Override
    public String toString() {
        return "Total{" +
                "total=" + total +
                '}';
    }
}
