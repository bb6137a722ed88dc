/*
 * Keeps pattern records as one JSON object, serialized as the value of a single key in a Java
 * properties file, and mirrors it in memory. The constructor reads that key once through
 * loadProperty and parses it into patterns. From then on count and loadPattern read only the
 * in-memory object. savePattern, removePattern and clear change patterns first, then write it back
 * through saveProperty, which reloads the file into the shared Properties, sets the value and
 * rewrites the whole file. The constructor must have run with a non-empty path before any other
 * method uses the fields.
 */
package com.priretec.onepass.pattern.core;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.m.PatternInfo;
import com.priretec.onepass.pattern.patternlock.PatternLockStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

import org.json.JSONObject;

public class FilePropertyStore {

    private final String logTag;
    private String filePath;
    /**
     * Shared by every load and save. Properties.load adds to the existing table, so keys read
     * earlier stay in it unless the file overwrites them.
     */
    private Properties properties;
    /**
     * In-memory map from a string key to one JSON object per pattern. It only reaches the file
     * when a mutating method calls saveProperty.
     */
    private JSONObject patterns;
    /**
     * The one property key whose value holds the whole serialized patterns object.
     */
    private final static String DATA_KEY = "P_DATA";


    // Removes the alternating XOR mask (0x13, 0x1) applied from the end of the string
    public static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;

        for (int idx = len - 1; idx >= 0; idx--) {
            // The post-decrement inside the index moves idx on a second time, so each pass handles
            // a pair of chars.
            chars[idx--] ^= 0x13;

            // With an odd length the first char gets the 0x13 mask, and this check stops the loop
            // before index -1 is touched.
            if (idx < 0) {
                break;
            }

            chars[idx] ^= 0x1;
        }

        // XOR undoes itself, so running the same routine again restores the input. An empty string
        // skips the loop and comes back empty.
        return new String(chars);
    }



    public FilePropertyStore(final String path) {
        logTag = "FileProperty";

        String methodTag = "FileProperty";
        OnePassLogger.d(logTag, methodTag, CoreStrings.decode(""));

        // Only a non-empty path sets up filePath, properties and patterns; otherwise they stay
        // unassigned.
        if (!path.equals("")) {
            OnePassLogger.i(logTag, methodTag, PatternLockStrings.decode("") + path);

            filePath = path;

            properties = new Properties();

            try {
                // A null result means the file was missing (and has just been created) or the key
                // is absent, so patterns starts empty.
                String data = loadProperty(DATA_KEY);
                if (data != null) {
                    patterns = new JSONObject(data);
                } else {
                    patterns = new JSONObject();
                }
            } catch (Exception e) {
                OnePassLogger.e(logTag, methodTag, CoreStrings.decode("") + e.getMessage());
                OnePassLogger.e(logTag, methodTag, "파일 로딩에 실패했습니다");

                patterns = new JSONObject();
            }

            OnePassLogger.d(logTag, methodTag, PatternLockStrings.decode(""));
        } else {
            OnePassLogger.w(logTag, methodTag, PatternLockStrings.decode(""));
            OnePassLogger.d(logTag, methodTag, CoreStrings.decode(""));
        }
    }

    /**
     * Opens the file again on every call, loads it into the shared properties and returns the
     * value for the key. It returns null on a missing file, an absent key or any read error.
     */
    private String loadProperty(final String property) {
        String propVal = null;

        OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

        if (!filePath.equals("") && filePath != null) {
            if (!property.equals("")) {
                OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + property);

                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(filePath);

                    properties.load(fis);

                    propVal = properties.getProperty(property);
                }
                catch (FileNotFoundException e) {
                    // Missing data file: create an empty one and report no value
                    File file = new File(filePath);

                    try {
                        file.createNewFile();
                    } catch (IOException ex) {
                        OnePassLogger.e(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + ex.getMessage());
                    }

                    OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

                    return null;
                } catch (Exception e) {
                    OnePassLogger.e(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + e.getMessage());
                } finally {
                    // Closes the stream on both success and ordinary errors. After
                    // FileNotFoundException, fis was never assigned.
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e) {
                        OnePassLogger.e(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + e.getMessage());
                    }
                }
            } else {
                OnePassLogger.w(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
            }
        } else {
            OnePassLogger.w(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
        }

        OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

        return propVal;
    }

    /**
     * Does a read-modify-write of the whole file and returns true only when the load, set and
     * store all succeed. An empty path, key or value returns false without touching the file.
     */
    private boolean saveProperty(final String property, final String value) {
        OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

        OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + property);
        OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

        if (!filePath.equals("") && filePath != null) {
            if (!property.equals("")) {
                if (!value.equals("")) {
                    boolean ret;
                    boolean isNotFound;

                    try {
                        FileInputStream fis = new FileInputStream(filePath);
                        // Loading before setting keeps the other keys already in the file, because
                        // store rewrites the file from the table.
                        properties.load(fis);
                        fis.close();

                        properties.setProperty(property, value);

                        // Opening the output stream truncates the file, and store writes every
                        // entry with no header comment because the comment argument is null.
                        FileOutputStream fos = new FileOutputStream(filePath);
                        properties.store(fos, null);
                        fos.close();

                        ret = true;
                        isNotFound = false;
                    } catch (FileNotFoundException e) {
                        OnePassLogger.e(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + e.getMessage());
                        OnePassLogger.e(logTag, PatternLockStrings.decode(""), "데이터 파일이 존재하지 않습니다");

                        isNotFound = true;
                        ret = false;
                    } catch (Exception e) {
                        OnePassLogger.e(logTag, CoreStrings.decode(""), PatternLockStrings.decode("") + e.getMessage());
                        OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

                        return false;
                    }

                    // FileWriter in append mode creates the file and writes one line: key,
                    // separator, value, then the text of a system property. ret stays false here,
                    // so the caller gets false even when the append succeeds.
                    if (isNotFound) {
                        // Data file missing: append the entry directly
                        Writer writer = null;

                        try {
                            writer = new FileWriter(filePath, true);
                            writer.write(property + CoreStrings.decode("") + value + System.getProperty(PatternLockStrings.decode("")));
                        } catch (IOException ex) {
                            OnePassLogger.e(logTag, CoreStrings.decode(""), PatternLockStrings.decode("") + ex.getMessage());
                            OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

                            return false;
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException ex) {
                                    OnePassLogger.e(logTag, CoreStrings.decode(""), PatternLockStrings.decode("") + ex.getMessage());
                                    OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

                                    return false;
                                }
                            }
                        }
                    }

                    OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

                    return ret;
                } else {
                    OnePassLogger.w(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
                }
            } else {
                OnePassLogger.w(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
            }
        } else {
            OnePassLogger.w(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
        }

        OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

        return false;
    }

    /**
     * Counts the top-level keys of the in-memory object only; the file is not read.
     */
    public int count() {
        OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + patterns.length());

        return patterns.length();
    }

    /**
     * Builds a PatternInfo from the entry stored under the decimal string of index, for example
     * index 3 uses key "3". A negative index, a missing key, a missing field or a wrongly typed
     * field all yield null.
     */
    public PatternInfo loadPattern(final int index) {
        PatternInfo info = null;

        OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

        if (index < 0) {
            OnePassLogger.w(logTag, CoreStrings.decode(""), PatternLockStrings.decode("") + index);
        } else {
            OnePassLogger.i(logTag, CoreStrings.decode(""), PatternLockStrings.decode("") + index);

            try {
                // org.json's get throws on an absent key, and the cast throws if the entry is not
                // an object. Both go to the catch below.
                JSONObject o = (JSONObject) patterns.get("" + index);
                int patternIndex = o.getInt("PATTERN_INDEX");
                String patternCode = o.getString("PATTERN_ID");
                int nFail = o.getInt("PATTERN_WRONG");
                String patternHash = o.getString("PATTERN_HASH");
                String rawData = o.getString("PATTERN_SR");
                String encData = o.getString("PATTERN_TIME");
                String resolve1 = o.getString("PATTERN_RESOLVE1");
                String resolve2 = o.getString("PATTERN_RESOLVE2");
                String resolve3 = o.getString("PATTERN_RESOLVE3");

                // All nine fields must be present. getInt and getString throw on any one that is
                // missing, so a partly filled entry is treated as absent.
                info = new PatternInfo(patternIndex, patternCode, patternHash, rawData, nFail, encData, resolve1, resolve2, resolve3);

                OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
                OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
                OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + nFail);
                OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + encData);
                OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + resolve1);
                OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + resolve2);
                OnePassLogger.i(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + resolve3);
            } catch (Exception e) {
                OnePassLogger.e(logTag, PatternLockStrings.decode(""), CoreStrings.decode("") + e.getMessage());
                OnePassLogger.e(logTag, PatternLockStrings.decode(""), "등록된 데이터가 없습니다");
                OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

                return null;
            }
        }

        OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

        return info;
    }

    public boolean clear() {
        OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

        try {
            // The in-memory object is reset before the write, so it stays empty even if saving
            // fails.
            patterns = new JSONObject();

            boolean ret = saveProperty("", patterns.toString());

            OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

            return ret;
        } catch (Exception ex) {
            OnePassLogger.e(logTag, CoreStrings.decode(""), PatternLockStrings.decode("") + ex.getMessage());
            OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));
        }

        return false;
    }

    /**
     * Drops the entry keyed by the index string and writes the result. A negative index returns
     * false and writes nothing.
     */
    public boolean removePattern(final int index) {
        OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

        try {
            if (index < 0) {
                OnePassLogger.w(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));
                OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

                return false;
            }

            OnePassLogger.i(logTag, CoreStrings.decode(""), PatternLockStrings.decode("") + index);

            // Removing a key that does not exist leaves the object unchanged, and the write still
            // runs.
            patterns.remove("" + index);

            boolean ret = saveProperty("", patterns.toString());

            OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));

            return ret;
        } catch (Exception ex) {
            OnePassLogger.e(logTag, CoreStrings.decode(""), PatternLockStrings.decode("") + ex.getMessage());
            OnePassLogger.d(logTag, CoreStrings.decode(""), PatternLockStrings.decode(""));
        }

        return false;
    }

    /**
     * Stores the pattern under the decimal string of info.getCode() and persists the whole map. A
     * null info returns false without writing.
     */
    public boolean savePattern(final PatternInfo info) {
        OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

        try {
            if (info == null) {
                OnePassLogger.w(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
                OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

                return false;
            }

            // put replaces any entry already stored under the same code, so saving a pattern twice
            // keeps one copy. The in-memory change stays even if the write below fails.
            patterns.put("" + info.getCode(), info.toJson());

            boolean saved = saveProperty("", patterns.toString());

            OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));

            return saved;
        } catch (Exception ex) {
            OnePassLogger.e(logTag, PatternLockStrings.decode(""), ex.getMessage());
            OnePassLogger.e(logTag, CoreStrings.decode(""), "파일 저장에 실패했습니다");
            OnePassLogger.d(logTag, PatternLockStrings.decode(""), CoreStrings.decode(""));
        }

        return false;
    }
}
