// Stand-in for the profile installer's delayed write task: hands on to the real ProfileInstaller.
package profiles;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

public final class ProfileTask implements Runnable {
    public final Context context;
    public final int mode;

    public ProfileTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        ProfileInstaller.writeProfile(context);
    }
}
