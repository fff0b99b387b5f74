/*
 * Stand-in for AndroidX Fragment (served only as an AAR, which Maven puts on no class path): a
 * headless fragment that is attached to its activity when added, and that gets back the results
 * of the activities it starts.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

public class Fragment {
    FragmentActivity activity;
    FragmentManager manager;

    public void onAttach(Context context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        activity.startActivityFromFragment(this, intent, requestCode);
    }
}
