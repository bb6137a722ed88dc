// Stand-in for the Play services error of the advertising ID client (Google Play services are
// served by no registry here): no advertising ID can be had on this device.
package playservices;

public class AdIdNotFoundException extends Exception {
    public AdIdNotFoundException(String message) {
        super(message);
    }
}
