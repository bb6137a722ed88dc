/*
 * Empty abstract type; LogSender passes an anonymous subclass to sendRequest.
 */
package app.client.push.library.service;

public abstract class LogCallback {
}
