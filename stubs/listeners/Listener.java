// Stand-in for the UI library's shown listener: the one current listener is told when a view is shown.
package listeners;

import ui.ValueHolder;

public abstract class Listener {
    public static volatile Listener current;

    public abstract void onShown(ValueHolder holder);

    /** Does nothing while no listener is set. */
    public static void notifyShown(ValueHolder holder) {
        Listener listener = current;
        if (listener != null) {
            listener.onShown(holder);
        }
    }
}
