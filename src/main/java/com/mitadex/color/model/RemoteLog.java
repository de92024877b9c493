/*
 * Response model that carries only an error code, with a readable toString.
 */
package com.mitadex.color.model;

public class RemoteLog {
    public int error;

    @Override
    public String toString() {
        return "RemoteLog{" +
                "error=" + error +
                '}';
    }
}
