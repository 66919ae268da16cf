package hk.edu.garderio.aic.basic_dhs.Object;

/**
 * Plain field holder for a lecture row: lid and ordering start at 0, and name and path stay null
 * until set.
 */
public class Lecture {

    private int lid;
    private String name;
    private int ordering;
    private String path;

    public int getLid() {
        return lid;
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

    public void setLid(int lid) {
        this.lid = lid;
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
