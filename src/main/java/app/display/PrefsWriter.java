package app.display;

public interface PrefsWriter {
    void remove(String str);

    void setEnabled(boolean sk);

    void putFloat(String statusKey, float v);

    void putInt(String str, int intValue);

    void putString(String str, String str2);
}
