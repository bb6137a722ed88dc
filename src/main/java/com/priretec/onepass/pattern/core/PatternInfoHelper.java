/*
 * Puts one set of pattern operations in front of either a file-backed FilePropertyStore or a
 * database-backed PatternDbManager. The constructor fixes storageMode and creates only the
 * matching store. Every later method branches on storageMode == fileMode to reach that store, so
 * the other store field stays null for the object's whole life. Index operations work in both
 * modes, but ID-based operations touch storage only in DB mode: in FILE mode getPatternByKey gives
 * null, removePattern gives false, and verifyKey still returns true. getPattern and verifyIndex
 * reject negative indexes, and verifyKey and getPatternByKey reject null or empty IDs, before any
 * store is called.
 */
package com.priretec.onepass.pattern.core;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.m.PatternInfo;
import com.priretec.onepass.pattern.DialogTagDecoder;

/**
 * 패턴 CRUD 전담. 데이터 저장소(FILE/DB) 추상화 + 리소스 정리.
 */
public class PatternInfoHelper {

	private static final String TAG = "PatternInfoHelper";
    private static int dbMode = PatternDesign.MODE_DB;
    /**
     * Every method compares storageMode against fileMode, so any mode value other than this one,
     * valid or not, selects the database store.
     */
    private static int fileMode = PatternDesign.MODE_FILE;

    /**
     * Always overwritten by the constructor, so the MODE_DB initial value never survives
     * construction.
     */
    private int storageMode = PatternDesign.MODE_DB;
    /**
     * The constructor creates exactly one of dbStore and fileStore and leaves the other null, so
     * no method may use a store without first checking storageMode.
     */
    private PatternDbManager dbStore = null;
    private FilePropertyStore fileStore = null;
    private String dataPath;

    /**
     * 저장 모드에 따라 FILE 저장소 또는 DB 저장소를 준비한다.
     */
    public PatternInfoHelper(Context context, String fileName, int mode) {
        OnePassLogger.d(TAG, "PatternInfoHelper", PatternDbManager.decodeString(""));
        OnePassLogger.i(TAG, "PatternInfoHelper", DialogTagDecoder.decode("") + fileName);
        OnePassLogger.i(TAG, "PatternInfoHelper", PatternDbManager.decodeString("") + mode);

        storageMode = mode;
        // The path is the parent of the app's files directory joined with fileName. It is used
        // only when the file store is chosen; the database store is built from the context alone.
        dataPath = context.getFilesDir().getParent() + DialogTagDecoder.decode("") + fileName;

        if (storageMode == fileMode) {
            fileStore = new FilePropertyStore(dataPath);
        } else {
            dbStore = new PatternDbManager(context);
        }

        OnePassLogger.d(TAG, "PatternInfoHelper", PatternDbManager.decodeString(""));
    }

    /**
     * 인덱스의 패턴을 삭제한다. 인덱스가 음수가 아니면 삭제 결과와 관계없이 true.
     */
    public boolean verifyIndex(int index) {
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        OnePassLogger.i(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString("") + index);

        // A negative index returns false with no store call. Any other index returns true even if
        // nothing was removed: index 5 with no stored pattern still gives true, and the store's
        // result reaches only the log.
        if (index < 0) {
            OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
            OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
            return false;
        }

        boolean isRemove = false;
        if (storageMode == fileMode) {
            isRemove = fileStore.removePattern(index);
        } else {
            isRemove = dbStore.deleteByIndex(index);
        }

        OnePassLogger.i(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString("") + isRemove);
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        return true;
    }

    /**
     * DID의 패턴을 삭제한다 (DB 모드만). DID가 있으면 삭제 결과와 관계없이 true.
     */
    public boolean verifyKey(String did) {
        OnePassLogger.d(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode(""));

        if (did == null || did.isEmpty()) {
            OnePassLogger.w(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode("") + did);
            OnePassLogger.d(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode(""));
            return false;
        }

        OnePassLogger.i(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode("") + did);

        // In FILE mode the store is not called and isRemove stays false, yet a non-empty did still
        // returns true below.
        boolean isRemove = (storageMode == fileMode) ? false : dbStore.deleteById(did);

        OnePassLogger.i(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode("") + isRemove);
        OnePassLogger.d(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode(""));
        return true;
    }

    /**
     * 저장된 패턴 수
     */
    public int getCount() {
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));

        int count = 0;
        if (storageMode == fileMode) {
            count = fileStore.count();
        } else {
            count = dbStore.getCount();
        }

        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        return count;
    }

    /**
     * 인덱스로 PatternInfo 조회. 음수 인덱스는 null.
     */
    public PatternInfo getPattern(int index) {
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        OnePassLogger.i(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString("") + index);

        // A negative index returns null before any store is touched, so callers must handle null
        // here as well as whatever the store returns for a missing pattern.
        if (index < 0) {
            OnePassLogger.i(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
            OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
            return null;
        }

        PatternInfo patternInfo = null;

        if (storageMode == fileMode) {
            patternInfo = fileStore.loadPattern(index);
        } else {
            patternInfo = dbStore.getByIndex(index);
        }

        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        return patternInfo;
    }

    /**
     * DID로 PatternInfo 조회 (DB 모드만)
     */
    public PatternInfo getPatternByKey(String did) {
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        PatternInfo patternInfo = null;

        if (did == null || did.isEmpty()) {
            OnePassLogger.w(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        } else {
            OnePassLogger.i(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString("") + did);

            // FILE mode has no ID lookup, so the result there is null, just as for a null or empty
            // did.
            patternInfo = (storageMode == fileMode) ? null : dbStore.getById(did);
        }

        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        return patternInfo;
    }

    /**
     * 저장된 패턴 전체 삭제. 오류는 로그만 남긴다.
     */
    public void clearAll() {
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));

        // Any Exception from either store is caught and only its message is logged. Callers get no
        // signal that clearing failed and must not assume storage is empty afterwards.
        try {
            if (storageMode == fileMode) {
                fileStore.clear();
            } else {
                dbStore.deleteAll();
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
    }

    /**
     * 인덱스의 패턴 존재 여부
     */
    public boolean hasIndex(int index) {
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        OnePassLogger.i(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString("") + index);

        boolean ret = false;
        // FILE mode tests presence by loading the whole pattern and checking for non-null, while
        // DB mode asks isTimeSetByIndex. Unlike getPattern, there is no negative-index check here,
        // so the index reaches the store unchanged.
        if (storageMode == fileMode) {
            ret = (fileStore.loadPattern(index) != null);
        } else {
            ret = dbStore.isTimeSetByIndex(index);
        }

        OnePassLogger.i(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString("") + ret);
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        return ret;
    }

    /**
     * PatternInfo 저장
     */
    public boolean savePattern(PatternInfo info) {
        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));

        boolean ret = false;

        // A null info returns false without calling either store.
        if (info == null || info.equals("")) {
            OnePassLogger.w(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
            OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
            return ret;
        }

        if (storageMode == fileMode) {
            ret = fileStore.savePattern(info);
        } else {
            ret = dbStore.save(info);
        }

        OnePassLogger.d(TAG, DialogTagDecoder.decode(""), PatternDbManager.decodeString(""));
        return ret;
    }

    /**
     * DID 기준 조회 결과 (FILE 모드는 항상 false)
     */
    public boolean removePattern(String deviceID) {
        OnePassLogger.d(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode(""));
        OnePassLogger.i(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode("") + deviceID);

        // FILE mode returns false without a store call. Unlike verifyKey, deviceID is not checked
        // for null or empty here and is passed to the database store as given.
        boolean ret = (storageMode == fileMode) ? false :  dbStore.isTimeSetById(deviceID);

        OnePassLogger.i(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode("") + ret);
        OnePassLogger.d(TAG, PatternDbManager.decodeString(""), DialogTagDecoder.decode(""));
        return ret;
    }
}
