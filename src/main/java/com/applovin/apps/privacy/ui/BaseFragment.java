/*
 * Lets fragments reach their host as a BaseActivity; the cast requires that host type.
 */
package com.applovin.apps.privacy.ui;

import android.support.v4.app.Fragment;

abstract class BaseFragment
        extends Fragment {

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
