/*
 * Sets up log4j to write every level into one rolling file, whose path is OPLoggerManager's root
 * directory plus its log file name, then calls OnePassLogger.SetLogger. getInstance hands out a
 * lazily created shared instance and records the caller's tag for the info logs in configure. Each
 * configure call clears any earlier log4j setup before adding its appender, so calling it again
 * replaces the file output rather than stacking it.
 */
package com.priretec.onepass.common.logger;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class OPLoggerConfigurator{

    private static final String CLASS_NAME = "";

    private String mFilePattern = "";
    /**
     * A count of files, not bytes: with 10, the live file plus up to ten rolled copies named with
     * suffixes .1 to .10 are kept.
     */
    private int mMaxBackupSize = 10;
    private static OPLoggerConfigurator mOLoggerConfigurator = null;
    private static String mTag = null;

    public OPLoggerConfigurator(){
    }

    public static OPLoggerConfigurator getInstance(String callerTag){
        OnePassLogger.d(callerTag, CLASS_NAME, KSCertificateManager.decodeLiteral(""), KSCertificateManager.decodeLiteral(""));

        if(mOLoggerConfigurator == null){
            mOLoggerConfigurator = new OPLoggerConfigurator();
        }
        // Overwritten on every call, so configure logs under the tag of the latest caller.
        mTag = callerTag;
        OnePassLogger.d(callerTag, CLASS_NAME, KSCertificateManager.decodeLiteral(""), KSCertificateManager.decodeLiteral(""));
        return mOLoggerConfigurator;
    }

    /**
     * 1048576 bytes, held as a long so that numberOfMegabytes times this value is computed in long
     * arithmetic; for example, 5 gives 5242880 bytes with no int overflow.
     */
    private final long bytesPerMegabyte = 1024 * 1024;

    public void configure(int numberOfMegabytes) {
        // Clearing the repository first drops the appenders from earlier calls; without it each
        // call would add one more appender and write every line several times.
        LogManager.getLoggerRepository().resetConfiguration();
        Logger root = Logger.getRootLogger();
        // Root at ALL and the appender at TRACE together let every message reach the file.
        root.setLevel(Level.ALL);

        final PatternLayout logFecLayout = new PatternLayout(mFilePattern);

        final OPLoggerManager gOPLoggerManager = OPLoggerManager.getInstance(KSCertificateManager.decodeLiteral(""));
        RollingFileAppender appender;
        try {
            // The directory and file name are joined with no separator, so the directory path must
            // already end with one.
            appender = new RollingFileAppender(logFecLayout, gOPLoggerManager.getRootDirPath() + gOPLoggerManager.getLogFileName());
        } catch (IOException e) {
            // If the file cannot be opened, configure ends with an unchecked exception, after the
            // earlier setup has already been reset.
            throw new RuntimeException(KSCertificateManager.decodeLiteral(""), e);
        }

        // Number of rolled-over backup files to keep
        appender.setMaxBackupIndex(mMaxBackupSize);
        OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decodeLiteral(""), KSCertificateManager.decodeLiteral("") + mMaxBackupSize);
        // Max file size
        appender.setMaximumFileSize(numberOfMegabytes * bytesPerMegabyte);
        OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decodeLiteral(""), KSCertificateManager.decodeLiteral("") + gOPLoggerManager.getMaxSize());

        // Always want to flush!
        appender.setImmediateFlush(true);
        // And from the "lowest" level
        appender.setThreshold(Level.TRACE);
        // Add it to the default logging-configuration.
        root.addAppender(appender);
        // All configured
        OnePassLogger.SetLogger();
    }
}
