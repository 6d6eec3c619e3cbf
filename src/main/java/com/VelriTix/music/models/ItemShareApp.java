/*
 * Holds two share texts, msg and msg_ws, as independent strings. Either one is null if never set.
 */
package com.VelriTix.music.models;

public class ItemShareApp {
    private String msg;
    private String msg_ws;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg_ws() {
        return msg_ws;
    }

    public void setMsg_ws(String msg_ws) {
        this.msg_ws = msg_ws;
    }
}
