package json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Gson for the app's stored JSON (the splash themes). */
public class Json {

    private final Gson gson = new Gson();

    /** @throws ThemeParseException when the text is not JSON of that type */
    public <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new ThemeParseException(e.getMessage(), e);
        }
    }

    /** @throws PackageVerifier when the object cannot be written as JSON */
    public String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new PackageVerifier(e.getMessage(), e);
        }
    }
}
