/*
 * Carries a header's mhid and name; ManualSubHeader has a field of the same name, mhid.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

public class ManualHeader {

    private int mhid;
    private String name;

    public int getMhid() {
        return mhid;
    }

    public String getName() {
        return name;
    }

    public void setMhid(int mhid) {
        this.mhid = mhid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
