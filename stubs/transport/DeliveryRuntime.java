// Stand-in for the event transport's runtime: one instance holding the uploader.
package transport;

public final class DeliveryRuntime {
    private static DeliveryRuntime instance;

    public final Uploader uploader = new Uploader();

    public static synchronized DeliveryRuntime getInstance() {
        if (instance == null) {
            instance = new DeliveryRuntime();
        }
        return instance;
    }
}
