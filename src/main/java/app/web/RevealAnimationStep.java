package app.web;

import android.view.View;

/**
 * The intro's steps: 1 hides it once it has faded out, 2 reveals the logo, icon, bar and message,
 * and the others dismiss it (the reposted dismiss and the 10 s timeout).
 */
public final class RevealAnimationStep implements Runnable {
    public final IntroController owner;
    public final int step;

    public RevealAnimationStep(IntroController owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public final void run() {
        switch (step) {
            case 1:
                owner.root.setVisibility(View.GONE);
                return;
            case 2:
                owner.logo.animate().alpha(1.0f).setDuration(500L)
                        .withEndAction(new FadeInRunnable(owner, owner.root.getWidth() / 2.0f)).start();
                owner.introBar.animate().alpha(1.0f).setStartDelay(500L).setDuration(500L).start();
                owner.message.animate().alpha(1.0f).setStartDelay(700L).setDuration(500L).start();
                return;
            default:
                owner.dismiss();
        }
    }
}
