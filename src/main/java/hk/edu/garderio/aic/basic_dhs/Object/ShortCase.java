/*
 * Holds one short-case record as plain fields with a getter and setter for each, and no
 * validation; a new instance has zeros and nulls.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

public class ShortCase {

    private int fileType;
    private String name;
    /**
     * Kept as the caller gives it; this class neither sorts by it nor checks it for duplicates.
     */
    private int ordering;
    private String path;
    private int scid;

    public int getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
    }

    public int getOrdering() {
        return ordering;
    }

    public String getPath() {
        return path;
    }

    public int getScid() {
        return scid;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScid(int scid) {
        this.scid = scid;
    }
}
