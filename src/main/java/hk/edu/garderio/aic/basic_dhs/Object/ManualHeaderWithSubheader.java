/*
 * Pairs one ManualHeader with a list of ManualSubHeader rows, both held by reference, so the
 * getter returns the very list that was set. Both are null until set, and nothing checks that the
 * mhid values match.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

import java.util.List;

public class ManualHeaderWithSubheader {

    private ManualHeader manualHeader;
    private List<ManualSubHeader> manualSubHeaderList;

    public ManualHeader getManualHeader() {
        return manualHeader;
    }

    public List<ManualSubHeader> getManualSubHeaderList() {
        return manualSubHeaderList;
    }

    public void setManualHeader(ManualHeader manualHeader) {
        this.manualHeader = manualHeader;
    }

    public void setManualSubHeaderList(List<ManualSubHeader> manualSubHeaderList) {
        this.manualSubHeaderList = manualSubHeaderList;
    }
}
