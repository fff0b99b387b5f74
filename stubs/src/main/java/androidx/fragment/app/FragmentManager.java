/* Stand-in for AndroidX FragmentManager (served only as an AAR): the fragments added by tag. */
package androidx.fragment.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentManager {
    private final FragmentActivity activity;
    private final Map<String, Fragment> fragments = new LinkedHashMap<String, Fragment>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentByTag(String tag) {
        return fragments.get(tag);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void add(Fragment fragment, String tag) {
        fragments.put(tag, fragment);
        fragment.activity = activity;
        fragment.manager = this;
        // Only onAttach is called here; the library also moves the fragment through onCreate and
        // later states.
        fragment.onAttach(activity);
    }

    void remove(Fragment fragment) {
        fragments.values().remove(fragment);
        fragment.activity = null;
        fragment.manager = null;
    }
}
