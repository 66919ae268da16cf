/*
 * Holds one course-admin record as plain mutable fields with a getter and setter for each. Nothing
 * is validated or derived, so a new instance has 0 in every int and null in every string until
 * each setter is called.
 */
package hk.edu.garderio.aic.basic_dhs.Object;

public class CourseAdmin {

    private int caid;
    private int fileType;
    /**
     * Stored as an int rather than a boolean, so callers compare the number themselves; no range
     * of values is enforced here.
     */
    private int isPrintable;
    private String name;
    private int ordering;
    private String path;

    public int getCaid() {
        return caid;
    }

    public int getFileType() {
        return fileType;
    }

    public int getIsPrintable() {
        return isPrintable;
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

    public void setCaid(int caid) {
        this.caid = caid;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setIsPrintable(int isPrintable) {
        this.isPrintable = isPrintable;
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
