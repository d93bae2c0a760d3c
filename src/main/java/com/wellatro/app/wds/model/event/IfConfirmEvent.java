/*
 * Carries one string value in a private field that is set and read only through its two accessors.
 */
package com.wellatro.app.wds.model.event;

public class IfConfirmEvent {
    private String if_confirm;

    public String getIf_confirm() {
        return if_confirm;
    }

    public void setIf_confirm(String if_confirm) {
        this.if_confirm = if_confirm;
    }
}
