/*
 * Carries one string payload, reachable through its accessors or directly from code in this
 * package.
 */
package com.wellatro.app.wds.model.event;

public class DataEvent {
    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
