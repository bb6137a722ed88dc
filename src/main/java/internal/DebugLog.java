package internal;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

import util.DebugLog2;

/**
 * Update transport of the AppIron Suite: the URLs of the update index, the module info and a module
 * under the base URL of the suite configuration. Their paths are hidden names, read as the suite
 * reads its other names. UpdateChecker reads a CryptoSession with GET and a CloudSession with POST.
 */
public abstract class DebugLog {

    private final String base;

    protected DebugLog(Context context, String baseUrl) {
        this.base = baseUrl;
    }

    public URL getUpdateIndexUrl() {
        return url(DebugLog2.decode(""));
    }

    public URL getModuleInfoUrl() {
        return url(DebugLog2.decode(""));
    }

    public URL getModuleUrl(DeviceStore module) {
        // The module's file name is appended after the module path.
        return url(DebugLog2.decode("") + module.getFileName());
    }

    private URL url(String path) {
        try {
            // The path is appended as is, with no separator added between base and path.
            return new URL(base + path);
        } catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked exception, so callers need no catch.
            throw new IllegalArgumentException(e);
        }
    }
}
