package unnamed;

/**
 * One unit type's record from the text-record file: display name, sprite file and shot/overlay sprite.
 */
public final class TextRecord {
    public String name;
    public String fileName;
    public String resourceName;

    /**
     * The three strings are stored as given, with no check.
     */
    public TextRecord(String name, String fileName, String resourceName) {
        this.name = name;
        this.fileName = fileName;
        this.resourceName = resourceName;
    }
}
