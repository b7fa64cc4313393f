package app.example;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Behavior base that routes layout through layoutChild, which subclasses override; by default the
 * child is laid out by the parent as usual.
 */
public class BaseLayoutBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public BaseLayoutBehavior() {
    }

    public BaseLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);
        return true;
    }

    protected void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }
}
