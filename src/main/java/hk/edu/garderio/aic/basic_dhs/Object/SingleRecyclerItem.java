package hk.edu.garderio.aic.basic_dhs.Object;

/**
 * One row of a single-level list: the file type picks the viewer, and isPrintable starts false.
 */
public class SingleRecyclerItem {

    private int fileType;
    private int id;
    private boolean isPrintable;
    private String name;
    private String path;

    public int getFileType() {
        return fileType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isPrintable() {
        return isPrintable;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
