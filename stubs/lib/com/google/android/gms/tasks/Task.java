// Stand-in for Google Play services' Task (not served by Maven Central): an already finished
// result or failure.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forFailure(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isComplete() { return true; }
    public boolean isSuccessful() { return exception == null; }
    public Exception getException() { return exception; }

    public T getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }
}
