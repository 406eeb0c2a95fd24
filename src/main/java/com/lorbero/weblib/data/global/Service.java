/*
 * Mutable holder for one ims string, carried inside SystemConfig.
 */
package com.lorbero.weblib.data.global;

public class Service {
    private String ims;

    public Service(String ims) {
        this.ims = ims;
    }

    public String getIms() {
        return ims;
    }

    public void setIms(String ims) {
        this.ims = ims;
    }
}
