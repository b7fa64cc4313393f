/*
 * Positions a CoordinatorLayout child directly below an anchor view that subclasses pick from the
 * child's dependencies through findAnchorView. onMeasureChild sizes the child against the parent's
 * height. layoutChild places the child under the anchor's bottom edge by gravity, then lifts it by
 * getVerticalOffset, which scales maxOffset by getAnchorScale. layoutChild also records the gap it
 * placed in anchorOffset. When no anchor is found, it falls back to the base layout and resets
 * anchorOffset to zero.
 */
package app.example;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.math.MathUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AnchoredBehavior extends BaseLayoutBehavior<View> {
    /**
     * Upper bound, in pixels, of the upward shift applied in layoutChild; zero turns the shift
     * off.
     */
    public int maxOffset;
    /**
     * Scratch rectangle reused on every layout pass for the space available to the child, so no
     * new Rect is built per layout.
     */
    protected final Rect childBounds = new Rect();
    /**
     * Scratch rectangle that GravityCompat.apply fills with the child's frame before the vertical
     * lift.
     */
    final Rect outBounds = new Rect();
    /**
     * Distance from the anchor's bottom to the child's gravity-placed top, measured before the
     * lift; zero when there is no anchor.
     */
    protected int anchorOffset = 0;


    /**
     * Returns the dependency to sit below, or null; null makes onMeasureChild return false for
     * default measuring and makes layoutChild use the base layout.
     */
    public abstract View findAnchorView(List<View> views);

    @Override
    public boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View view, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {

        final int childLpHeight = view.getLayoutParams().height;
        // Only MATCH_PARENT and WRAP_CONTENT heights are resized; a fixed height returns false so
        // CoordinatorLayout measures the child itself.
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT
                || childLpHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            final List<View> dependencies = coordinatorLayout.getDependencies(view);
            final View anchor = findAnchorView(dependencies);
            if (anchor != null) {
                // If the anchor fits system windows and the child does not, the child is switched
                // over and a new layout is requested; this pass returns early because it ran with
                // the old flag.
                if (ViewCompat.getFitsSystemWindows(anchor) && !ViewCompat.getFitsSystemWindows(view)) {
                    ViewCompat.setFitsSystemWindows(view, true);
                    if (ViewCompat.getFitsSystemWindows(view)) {
                        view.requestLayout();
                        return true;
                    }
                }

                int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                // An unspecified height spec can carry size 0, so the parent's current height is
                // used instead.
                if (availableHeight == 0) {
                    availableHeight = coordinatorLayout.getHeight();
                }
                availableHeight -= anchor.getMeasuredHeight();

                // With the default getViewHeight, a 1000 px parent and a 200 px anchor give
                // availableHeight 800 and height 200 + 800 = 1000, so the child may reach the full
                // parent height.
                final int height = getViewHeight(anchor) + availableHeight;
                final int heightMeasureSpec;
                // MATCH_PARENT forces exactly that height; WRAP_CONTENT only caps it.
                if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                } else {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
                }

                coordinatorLayout.onMeasureChild(view, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        final List<View> dependencies = parent.getDependencies(child);
        final View anchor = findAnchorView(dependencies);

        if (anchor != null) {
            final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();

            final Rect available = childBounds;
            // The area starts at the anchor's bottom edge and runs past the parent's bottom by the
            // same amount, so its height equals the parent's less padding and margins, matching
            // the height given in onMeasureChild.
            available.set(
                    parent.getPaddingLeft() + lp.leftMargin,
                    anchor.getBottom() + lp.topMargin,
                    parent.getWidth() - parent.getPaddingRight() - lp.rightMargin,
                    parent.getHeight() + anchor.getBottom() - parent.getPaddingBottom() - lp.bottomMargin);

            WindowInsetsCompat lastInsets = parent.getLastWindowInsets();
            if (lastInsets != null && ViewCompat.getFitsSystemWindows(parent)) {
                // The parent fits system windows but this child doesn't, so shift it
                // horizontally by the insets.
                if (!ViewCompat.getFitsSystemWindows(child)) {
                    available.left += lastInsets.getSystemWindowInsetLeft();
                    available.right -= lastInsets.getSystemWindowInsetRight();
                }
            }

            final Rect out = outBounds;
            int gravity = lp.gravity;
            // With no gravity set, the child goes to the area's top-start corner.
            if (gravity == Gravity.NO_GRAVITY) {
                gravity = Gravity.TOP | Gravity.START;
            }
            GravityCompat.apply(gravity, child.getMeasuredWidth(),
                    child.getMeasuredHeight(), available, out, layoutDirection);

            // For example, maxOffset 100 and an anchor scale of 0.5 lift the child by 50 px; both
            // edges move, so the measured height is kept.
            final int offset = getVerticalOffset(anchor);
            child.layout(out.left, out.top - offset, out.right, out.bottom - offset);

            // Update the anchor offset value
            anchorOffset = out.top - anchor.getBottom();
        } else {
            // If we don't have an anchor then lay out normally
            super.layoutChild(parent, child, layoutDirection);
            anchorOffset = 0;
        }
    }

    /**
     * Anchor height added to the remaining parent space in onMeasureChild; an override changes the
     * height the child is measured against.
     */
    public int getViewHeight(View anchor) {
        return anchor.getMeasuredHeight();
    }

    /**
     * Fraction of maxOffset to apply; the default of 1 gives the full offset.
     */
    public float getAnchorScale(View anchor) {
        return 1;
    }

    protected final int getVerticalOffset(View anchor) {
        // Scale times maxOffset is truncated to int and clamped to 0..maxOffset, so scale 1.5 with
        // maxOffset 40 gives 40, and a negative scale gives 0.
        if (maxOffset != 0) {
            return MathUtils.clamp(
                    (int) ((getAnchorScale(anchor) * (float) maxOffset)),
                    0, maxOffset);
        }
        return 0;
    }

    public AnchoredBehavior() {
    }

    public AnchoredBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
