package calvofen.bkm.neonlighteffects.model;

/** A saved creation: its file path and file name. */
public class CreationItem {
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
