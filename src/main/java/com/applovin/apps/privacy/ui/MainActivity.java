/*
 * Hosts two tabs, erase and request, switched through a bottom navigation bar. Each switch
 * detaches the primary navigation fragment and attaches or adds the target in one transaction. It
 * then marks the target as primary, so the next switch knows what to hide. The request tab keeps
 * its own stack, with a RequestDataFragment at the bottom and a details fragment pushed when an
 * app is selected. The back button and the toolbar's navigation click pop this stack before
 * falling back to the default back handling. The erase fragment is instead found again by its tag.
 */
package com.applovin.apps.privacy.ui;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.transition.Transition;
import android.support.transition.TransitionInflater;
import android.support.transition.Fade;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.model.data.UserApplication;

import java.util.Stack;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.metrics.MetricsManager;

public class MainActivity
        extends BaseActivity
        implements RequestDataFragment.AppSelectedListener
{
    private BottomNavigationView bottomNavigation;
    /**
     * History for the request tab. The top of the stack is the fragment shown when the tab is
     * selected, and details fragments sit above the list.
     */
    private Stack<Fragment> backStack = new Stack<>();

    /**
     * Marking the fragment as primary is what lets hideCurrentFragment, onBackPressed and the
     * reselect listener find the visible fragment later.
     */
    private void showFragment(Fragment fragment, FragmentTransaction transaction) {
        transaction.setPrimaryNavigationFragment(fragment)
                .setReorderingAllowed(true)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    private void hideCurrentFragment(FragmentTransaction transaction) {
        final Fragment currentFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
        if (currentFragment != null) {
            // Detaching keeps the fragment and its state in the manager and destroys only its
            // view, so attaching it again restores it.
            transaction.detach(currentFragment);
        }
    }

    private void showEraseFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Hide displayed fragment
        hideCurrentFragment(transaction);

        // Reuse the existing instance of the fragment if there is one
        String eraseFragmentTag = "EraseDataFragment";
        // The tag lookup returns the same instance on later selections, so the erase screen keeps
        // its state across tab switches.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(eraseFragmentTag);
        if (fragment == null) {
            // Need to create the fragment for the first time
            fragment = new EraseDataFragment();
            transaction.add(R.id.main_container, fragment, eraseFragmentTag);
        } else {
            transaction.attach(fragment);
        }
        showFragment(fragment, transaction); // Mark as the current fragment and commit
    }

    private void showRequestFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideCurrentFragment(transaction);

        // Returning to the tab shows whatever is on top of the stack; for example, the details
        // page if one was open when the user left.
        Fragment fragment = backStack.isEmpty() ? null : backStack.peek();
        if (fragment == null) {
            fragment = new RequestDataFragment();
            // The new list becomes the bottom of the request stack.
            backStack.push(fragment);
            transaction.add(R.id.main_container, fragment);
        } else {
            transaction.attach(fragment);

            // Clear the transition set when the details fragment was opened
            if (fragment instanceof UserApplicationDetailsFragment) {
                fragment.setEnterTransition(null);
            }
        }
        showFragment(fragment, transaction); // Mark as the current fragment and commit
    }

    @Override
    public void onAppSelected(final UserApplication application, final View appIconView) {
        // The selected app is handed to a new details fragment, which is pushed above the list on
        // the request stack.
        final UserApplicationDetailsFragment fragment = UserApplicationDetailsFragment.newInstance(application);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideCurrentFragment(transaction);
        backStack.push(fragment);
        // The clicked row's app_icon child is the shared element. Its transition name, set by the
        // adapter, is passed as the shared element name.
        final View sharedView = appIconView.findViewById(R.id.app_icon);

        // Setup shared animation elements
        Transition imageTransitionSet = TransitionInflater.from(this).inflateTransition(R.transition.image_shared_element_transition);
        // The icon moves between screens over 325 ms, while the rest of the details page fades in.
        imageTransitionSet.setDuration(325L);
        fragment.setSharedElementEnterTransition(imageTransitionSet);
        fragment.setEnterTransition(new Fade());

        transaction.addSharedElement(sharedView, ViewCompat.getTransitionName(sharedView))
                .add(R.id.main_container, fragment);
        showFragment(fragment, transaction);
    }

    @Override
    public void onBackPressed() {
        // Only the request tab uses the stack; on the erase tab, back goes straight to the default
        // handling.
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_request && !backStack.isEmpty()) {
            // Pops the fragment being left. If only the list was on the stack, the stack is now
            // empty and the default back handling runs. The next selection of the request tab then
            // creates a new list.
            backStack.pop();

            if (!backStack.isEmpty()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment visibleFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
                if (visibleFragment != null) {
                    // Apply the exit transition to the visible fragment
                    visibleFragment.setExitTransition(new Fade());
                    transaction.detach(visibleFragment);
                }

                // Show the previous fragment
                final Fragment fragmentToAttach = backStack.peek();
                // Unlike showFragment, this commit sets no fade transition type; the Fade set
                // above on the leaving fragment is used instead.
                transaction.attach(fragmentToAttach)
                        .setPrimaryNavigationFragment(fragmentToAttach)
                        .setReorderingAllowed(true)
                        .commit();

                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Toolbar navigation clicks share the same stack-aware back logic.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The up arrow is hidden, but the navigation click listener still routes to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Setup navigation
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_erase:
                        showEraseFragment();
                        break;
                    case R.id.navigation_request:
                        showRequestFragment();
                        break;
                }
                // Returning true lets the bar mark the tapped item as selected.
                return true;
            }
        });
        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {
                // Reselecting the request tab scrolls the list to the top, or steps back from the
                // details page to the list.
                if (item.getItemId() == R.id.navigation_request) {
                    Fragment currentFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
                    if (currentFragment instanceof RequestDataFragment) {
                        ((RequestDataFragment) currentFragment).scrollToTop();
                    } else if (currentFragment instanceof UserApplicationDetailsFragment) {
                        MainActivity.this.onBackPressed();
                    }
                }
            }
        });
        // Shown directly at startup, without going through the selection listener.
        showEraseFragment(); // Display by default

        // Registers usage metrics for the application each time the activity is created.
        MetricsManager.register(this.getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Crash reporting is registered on every resume.
        CrashManager.register(this);
    }
}
