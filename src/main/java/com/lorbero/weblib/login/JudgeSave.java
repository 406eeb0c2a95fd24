package com.lorbero.weblib.login;

/**
 * Whether the password is remembered for one server name. LoginActivity keeps a list of these as
 * JSON (JsonUtil) in the "info" preferences under "servertt".
 */
public class JudgeSave {
    private String servername;
    private boolean saved;

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
