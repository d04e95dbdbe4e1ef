// Stand-in for the event transport's uploader: records each upload where a run can read it.
package transport;

import com.google.android.datatransport.runtime.TransportContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Uploader {
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    /** Records "backend/priority/attempt". */
    public void upload(TransportContext context, int attempt) {
        uploads.add(context.getBackendName() + "/" + context.getPriority() + "/" + attempt);
    }
}
