/*
 * Base fragment that ties a LifecycleHelper to the fragment lifecycle. The helper is built with
 * this fragment as its callback and attached to the activity in onCreate, then started in onStart
 * and stopped in onStop. Subclasses supply the callback methods.
 */
package app.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment implements LifecycleHelper.LifecycleCallback {
    public LifecycleHelper lifecycleHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
        lifecycleHelper = new LifecycleHelper(this);
        lifecycleHelper.attach(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity();
        lifecycleHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity();
        lifecycleHelper.stop();
    }
}
