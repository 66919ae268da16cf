/*
 * Holds one simulation record as plain mutable fields reached through getters and setters, with no
 * checks and nothing computed.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

public class Simulation {

    private int fileType;
    private String name;
    /**
     * Just an int copied in and out; any sorting or uniqueness is left to whoever fills and reads
     * these objects.
     */
    private int ordering;
    private String path;
    private int sid;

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

    public int getSid() {
        return sid;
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

    public void setSid(int sid) {
        this.sid = sid;
    }
}
