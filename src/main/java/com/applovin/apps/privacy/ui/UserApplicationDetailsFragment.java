package com.applovin.apps.privacy.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.h.r;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.c.a_2;
import com.a.a.c.b.p;
import com.a.a.c.d.a.g;
import com.a.a.c.d.a.s;
import com.a.a.c.n;
import com.a.a.c_2;
import com.a.a.g.a.h;
import com.a.a.g.d;
import com.a.a.g.e;
import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.core.DisplayUtils;
import com.applovin.apps.privacy.model.data.PostInstallEvent;
import com.applovin.apps.privacy.model.data.UserApplication;

import java.util.List;

public class UserApplicationDetailsFragment
        extends BaseFragment {

    /**
     * Filled from the "user_application" argument in a(Bundle). Both view methods read it without
     * a null check, so instances should be created through newInstance.
     */
    private UserApplication userApplication;

    private ImageView appIconView;
    private TextView appNameView;
    private TextView packageNameView;
    private TextView eventTypeHeaderView;
    private RecyclerView eventsRecyclerView;

    public static UserApplicationDetailsFragment newInstance(UserApplication userApplication) {
        UserApplicationDetailsFragment f = new UserApplicationDetailsFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in a(Bundle).
        args.putParcelable("user_application", userApplication);
        f.g(args);
        return f;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_user_application_details, container, false);
        appIconView = fragmentView.findViewById(R.id.app_icon_image_view);
        appNameView = fragmentView.findViewById(R.id.app_name_text_view);
        packageNameView = fragmentView.findViewById(R.id.app_package_name_text_view);
        eventTypeHeaderView = fragmentView.findViewById(R.id.event_type_header_text_view);
        eventsRecyclerView = fragmentView.findViewById(R.id.post_install_events_recycler_view);

        // This dereferences userApplication, so a(Bundle) must already have stored it. The string
        // is "image_" plus the app name, for example "image_Foo"; two apps with the same name
        // produce the same string.
        r.a(appIconView, "image_" + userApplication.getAppName());

        return fragmentView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Without arguments, userApplication stays null and the view code below fails on it.
        if (h() != null) {
            userApplication = h().getParcelable("user_application");
        }

        F();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // The corner size is 16 dp converted to pixels, so it scales with screen density. Both
        // drawable slots use the same placeholder.
        e options = new e()
                .a(R.drawable.placeholder_app_icon)
                .b(R.drawable.placeholder_app_icon)
                .g()
                .a(new n[]{new g(), new s(DisplayUtils.dpToPx(j(), 16))});

        c_2.b(j())
                .a(userApplication.getAppIconUrl())
                .a(new d<Drawable>() {
                    // G() is called from both the success and the failure callback, so it runs
                    // whatever the outcome of the icon load; both callbacks return false.
                    @Override
                    public boolean a(Drawable resource, Object model, h<Drawable> target, a_2 dataSource, boolean isFirstResource) {
                        G();
                        return false;
                    }

                    @Override
                    public boolean a(p e, Object model, h<Drawable> target, boolean isFirstResource) {
                        G();
                        return false;
                    }
                })
                .a(options)
                .a(appIconView);

        appNameView.setText(userApplication.getAppName());
        packageNameView.setText(userApplication.getPackageName());

        List<PostInstallEvent> events = userApplication.getPostInstallEvents();

        // If there are no post install events, set the header text to correct value
        if (com.google.android.gms.common.util.e.a(events)) {
            eventTypeHeaderView.setText(R.string.user_application_details_screen_no_post_install_events_header);
        } else {

            // The adapter is attached only when events exist. Otherwise the list has no adapter
            // and only the header text changes.
            PostInstallEventAdapter postInstallEventAdapter = new PostInstallEventAdapter(events, l());

            // Valid because the list's own size does not depend on how many events it shows.
            eventsRecyclerView.setHasFixedSize(true);
            eventsRecyclerView.setLayoutManager(new LinearLayoutManager(l()));
            eventsRecyclerView.setAdapter(postInstallEventAdapter);
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        getBaseActivity().g().a(R.string.screen_title_user_application);
    }

    @Override
    public void s() {
        super.s();
        // Paired with t(), which sets the same value back to false.
        getBaseActivity().g().a(true);
    }

    @Override
    public void t() {
        super.t();
        getBaseActivity().g().a(false);
    }
}
