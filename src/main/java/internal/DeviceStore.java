package internal;

/**
 * One module as the update server's module info lists it: its version and its file name, which is
 * the file's digest (UpdateChecker hands it to SuiteFile.writeNewFile as the hash to check).
 */
public class DeviceStore {

    private final String version;
    private final String fileName;

    public DeviceStore(String version, String fileName) {
        this.version = version;
        this.fileName = fileName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * This value is both the file's name and its digest, so it must reach writeNewFile unchanged.
     */
    public String getFileName() {
        return fileName;
    }
}
