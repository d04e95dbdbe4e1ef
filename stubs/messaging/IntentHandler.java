// Stand-in for the push service's intent handler: handles one delivered intent.
package messaging;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
