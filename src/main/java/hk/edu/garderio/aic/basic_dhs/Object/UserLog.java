/*
 * Holds one log row as plain fields set and read through accessors, with no validation and no
 * derived values.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

public class UserLog {

    private int logid;
    private String username;
    /**
     * The accessors call this LogDatetime. It is kept as an unparsed string in whatever format the
     * caller supplies.
     */
    private String log_datetime;
    /**
     * This field and uploaded are bytes, so values must fit in -128 to 127, and callers passing an
     * int literal or an int column value need a cast.
     */
    private byte category;
    private int targetid;
    private int language;
    private byte uploaded;

    public byte getCategory() {
        return category;
    }

    public int getLanguage() {
        return language;
    }

    public String getLogDatetime() {
        return log_datetime;
    }

    public int getLogid() {
        return logid;
    }

    public int getTargetid() {
        return targetid;
    }

    public byte getUploaded() {
        return uploaded;
    }

    public String getUsername() {
        return username;
    }

    public void setCategory(byte category) {
        this.category = category;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setLogDatetime(String log_datetime) {
        this.log_datetime = log_datetime;
    }

    public void setLogid(int logid) {
        this.logid = logid;
    }

    public void setTargetid(int targetid) {
        this.targetid = targetid;
    }

    public void setUploaded(byte uploaded) {
        this.uploaded = uploaded;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
