package reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Keeps the type argument of a subclass, such as List&lt;ThemeInfoVO&gt;, which erasure would lose. */
public abstract class TypeCapture<T> {

    private final Type type;

    protected TypeCapture() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeCapture needs a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
