// Stand-in for Google Play services' Task (not served by Maven Central): an already failed task
// (there is no Firebase service to give a result).
package com.google.android.gms.tasks;

public class Task<T> {

    private final Exception exception;

    private Task(Exception exception) {
        this.exception = exception;
    }

    public static <T> Task<T> forFailure(Exception exception) {
        return new Task<>(exception);
    }

    public boolean isSuccessful() { return false; }
    public Exception getException() { return exception; }

    public T getResult() {
        throw new IllegalStateException(exception);
    }
}
