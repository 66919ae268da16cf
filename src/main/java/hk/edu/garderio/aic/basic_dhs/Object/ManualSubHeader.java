/*
 * Holds one sub-header row: its own mshid, an mhid matching the field of that name on
 * ManualHeader, a name and a path.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

import java.io.Serializable;

/**
 * It is Serializable without a declared serialVersionUID, so the JVM derives one from the class
 * shape, and adding or renaming fields breaks reading older serialized copies.
 */
public class ManualSubHeader implements Serializable {

    private int mhid;
    private int mshid;
    private String name;
    private String path;

    public int getMhid() {
        return mhid;
    }

    public int getMshid() {
        return mshid;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setMhid(int mhid) {
        this.mhid = mhid;
    }

    public void setMshid(int mshid) {
        this.mshid = mshid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
