package app.example;

import android.view.View;
import android.view.ViewTreeObserver;

// This class holds a reference to a boolean array, and UPDATES the state of it, depending on soft keyboard visibility.
public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyguardChecker checker;
    final View keyboardLayout;
    final boolean[] flags;

    public KeyboardVisibilityListener(KeyguardChecker checker, View kbLayout, boolean[] flags) {
        super();

        this.checker = checker;
        this.keyboardLayout = kbLayout;
        this.flags = flags;
    }

    /**
     * The root view is taller than this layout by the space the soft keyboard takes. Any gap over
     * 100 pixels counts as shown, e.g. 1920 - 1200 = 720. Nothing here sets the flag back to
     * false.
     */
    @Override
    public final void onGlobalLayout() {
        int heightDiff = this.keyboardLayout.getRootView().getHeight() - this.keyboardLayout.getHeight();
        if (heightDiff > 100)
            this.flags[0] = true; // This just changes the value of the resource - It makes no business decisions.
    }
}
