/*
 * Exercises small library classes by playing the caller's part of each under Robolectric. An
 * AnchoredBehavior subclass is laid out in a CoordinatorLayout, and DependencyGraph sorts a
 * hand-filled map and rejects a cycle. A BaseFragment subclass is driven through start and stop,
 * and the shared SnackbarQueue singleton is stepped along the main looper's clock.
 * DrawableStateHelper copies one StateListDrawable's state into another, and PbeCipher round-trips
 * bytes.
 */
package app.example;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Examples of the library pieces, each doing its caller's part. */
@RunWith(RobolectricTestRunner.class)
public class LibPiecesTest {

    /** A behavior that anchors its view under the parent's view tagged "anchor". */
    static class UnderAnchor extends AnchoredBehavior {
        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            // Only a sibling whose tag equals "anchor" counts as a dependency; calling equals on
            // the literal means a view with a null tag is simply rejected.
            return "anchor".equals(dependency.getTag());
        }

        @Override
        public View findAnchorView(List<View> views) {
            // Takes the first candidate, or null when the list is empty.
            return views.isEmpty() ? null : views.get(0);
        }
    }

    public static class HelperFragment extends BaseFragment {
    }

    @Test
    public void behaviorLaysTheViewOutUnderItsAnchor() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        View anchor = new View(activity);
        anchor.setTag("anchor");
        parent.addView(anchor, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        View content = new View(activity);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        UnderAnchor behavior = new UnderAnchor();
        behavior.maxOffset = 50;
        lp.setBehavior(behavior);
        parent.addView(content, lp);

        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 1000);

        assertEquals(1000, content.getMeasuredHeight());
        // The anchor is 200 px tall and maxOffset is 50, so the expected top is 200 - 50 = 150.
        // The content keeps the parent's full 1000 px height, and anchorOffset stays 0.
        assertEquals(200 - 50, content.getTop());
        assertEquals(0, behavior.anchorOffset);
    }

    @Test
    public void graphSortsNodesAfterTheirDependencies() {
        DependencyGraph<String> graph = new DependencyGraph<>();
        graph.addNode("app");
        graph.addNode("ui");
        graph.addNode("core");
        // Edges go straight into the dependencies map, keyed by the dependent node. App needs ui
        // and core, and ui needs core, so the only valid order puts core first and app last.
        graph.dependencies.put("app", new ArrayList<>(Arrays.asList("ui", "core")));
        graph.dependencies.put("ui", new ArrayList<>(Arrays.asList("core")));
        assertEquals(Arrays.asList("core", "ui", "app"), graph.sort());

        // With core now depending on app, every node has a dependency inside the loop, so sort has
        // no order to give and must throw.
        graph.dependencies.put("core", new ArrayList<>(Arrays.asList("app")));
        try {
            graph.sort();
            fail("a cycle must throw");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void fragmentDrivesItsLifecycleHelper() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        HelperFragment fragment = new HelperFragment();
        // The fragment is attached between create and start, so its helper should take the
        // activity on start and clear started on stop.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        controller.start();
        assertSame(activity, fragment.lifecycleHelper.activity);
        assertTrue(fragment.lifecycleHelper.started);
        controller.stop();
        assertFalse(fragment.lifecycleHelper.started);
    }

    @Test
    public void snackbarQueueShowsPausesResumesAndTimesOut() {
        final List<String> events = new ArrayList<>();
        SnackbarQueue.Callback callback = new SnackbarQueue.Callback() {
            @Override
            public void show() {
                events.add("show");
            }

            @Override
            public void dismiss(int event) {
                events.add("dismiss " + event);
            }
        };
        SnackbarQueue queue = SnackbarQueue.getInstance();
        // pending and current are set by hand while holding the queue's mLock. showNext moves the
        // 1000 ms record into current and calls show, and scheduleTimeout posts the timeout that
        // the looper idling below runs.
        synchronized (queue.mLock) {
            queue.pending = new SnackbarQueue.Record(1000, callback);
            queue.showNext();
            queue.scheduleTimeout(queue.current);
        }
        assertTrue(queue.isActive(callback));
        // While paused, 2000 ms of idling, twice the record's duration, must bring no dismissal.
        queue.pause(callback);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertEquals(Arrays.asList("show"), events);
        // After resume, a full 1000 ms duration runs again and the record is dismissed with event
        // 2.
        queue.resume(callback);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(Arrays.asList("show", "dismiss 2"), events);
    }

    @Test
    public void drawableStateIsCopiedIntoAnotherContainer() {
        StateListDrawable source = new StateListDrawable();
        source.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xffff0000));
        source.addState(new int[0], new ColorDrawable(0xff00ff00));
        StateListDrawable target = new StateListDrawable();
        // setContainerState returns true and leaves target sharing source's constant state, so
        // setting target to pressed selects the red drawable.
        assertTrue(DrawableStateHelper.setContainerState(target, source.getConstantState()));
        assertSame(source.getConstantState(), target.getConstantState());
        target.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(0xffff0000, ((ColorDrawable) target.getCurrent()).getColor());
    }

    @Test
    public void pbeCipherDecryptsWhatItEncrypted() throws Exception {
        PbeCipher cipher = new PbeCipher();
        byte[] plain = "coins=120&user=7".getBytes(StandardCharsets.UTF_8);
        // One PbeCipher holds a matched encrypt and decrypt Cipher. Sealing with one and opening
        // with the other must give back the same bytes, while the sealed form differs.
        byte[] sealed = cipher.encryptCipher.doFinal(plain);
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, cipher.decryptCipher.doFinal(sealed));
    }
}
