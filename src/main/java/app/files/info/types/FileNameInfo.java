package app.files.info.types;

/**
 * The description of a file shown under the screen title: its name.
 */
public class FileNameInfo {

    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescription() {
        return fileName;
    }
}
