// Stand-in for the layout library's view owner: gives its content view.
package layouts;

import android.view.View;

public interface ViewOwner {
    View getContentView();
}
