/*
 * Holds one long-case record as plain fields read and written only through getters and setters,
 * with no checks and no derived values.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

public class LongCase {

    private int fileType;
    private int lcid;
    private String name;
    /**
     * Stored exactly as given; nothing in this class sorts by it or keeps it unique.
     */
    private int ordering;
    private String path;

    public int getFileType() {
        return fileType;
    }

    public int getLcid() {
        return lcid;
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

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setLcid(int lcid) {
        this.lcid = lcid;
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
}
