/*
 * Holds the code and msg fields that the answer classes extending it share; both are read-only
 * through getters.
 */
package me.zhouzhuo810.memorizewords.data.api.entity;

/**
 * Server answer {code, msg}.
 */
public class BaseResultWithoutData {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
