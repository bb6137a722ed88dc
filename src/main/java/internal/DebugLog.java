package internal;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Update transport of the AppIron Suite: the URLs of the update index, the module info and a module,
 * under the base URL of the suite configuration and the app's package name.
 * UpdateChecker reads a CryptoSession with GET and a CloudSession with POST.
 */
public abstract class DebugLog {

    private final String base;

    protected DebugLog(Context context, String baseUrl) {
        String root = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.base = root + context.getPackageName() + "/";
    }

    public URL getUpdateIndexUrl() {
        return url("update_index");
    }

    public URL getModuleInfoUrl() {
        return url("module_info");
    }

    public URL getModuleUrl(DeviceStore module) {
        return url("modules/" + module.getFileName());
    }

    private URL url(String path) {
        try {
            return new URL(base + path);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(base + path, e);
        }
    }
}
