package mobi.raltator.movie.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

/**
 * Action Bar标签页：the tab's fragment is added once into the container and then shown or hidden,
 * so it keeps its loaded data.
 */
class FragmentTabListener implements ActionBar.TabListener {
    private final Fragment fragment;
    private final int containerId;

    FragmentTabListener(Fragment fragment, int containerId) {
        this.fragment = fragment;
        this.containerId = containerId;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.hide(fragment);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
