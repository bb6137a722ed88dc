package app.display;

public interface SettingsStore {
    String getValue(String str);

    void setFlag(boolean isRunning);
}
