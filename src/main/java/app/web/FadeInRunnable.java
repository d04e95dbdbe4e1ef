/*
 * Slides the intro icon in from half the offset to the left while fading it to opaque over 700 ms;
 * an offset of 80 starts it at x -40.
 */
package app.web;

import android.view.animation.DecelerateInterpolator;

public final class FadeInRunnable implements Runnable {
    public final IntroController owner;
    public final float slideOffset;

    public FadeInRunnable(IntroController owner, float slideOffset) {
        this.owner = owner;
        this.slideOffset = slideOffset;
    }

    @Override // java.lang.Runnable
    public final void run() {
        owner.icon.setTranslationX(-slideOffset / 2.0f);
        owner.icon.animate().alpha(1.0f).translationX(0.0f).setDuration(700L).setInterpolator(new DecelerateInterpolator(2.0f)).start();
    }
}
