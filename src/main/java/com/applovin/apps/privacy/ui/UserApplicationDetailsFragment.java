package com.applovin.apps.privacy.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.core.DisplayUtils;
import com.applovin.apps.privacy.model.data.PostInstallEvent;
import com.applovin.apps.privacy.model.data.UserApplication;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;

public class UserApplicationDetailsFragment
        extends BaseFragment {

    /**
     * Filled from the "user_application" argument in onCreate(Bundle). Both view methods read it
     * without a null check, so instances should be created through newInstance.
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
        // This key must match the one read back in onCreate(Bundle).
        args.putParcelable("user_application", userApplication);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_user_application_details, container, false);
        appIconView = fragmentView.findViewById(R.id.app_icon_image_view);
        appNameView = fragmentView.findViewById(R.id.app_name_text_view);
        packageNameView = fragmentView.findViewById(R.id.app_package_name_text_view);
        eventTypeHeaderView = fragmentView.findViewById(R.id.event_type_header_text_view);
        eventsRecyclerView = fragmentView.findViewById(R.id.post_install_events_recycler_view);

        // This dereferences userApplication, so onCreate(Bundle) must already have stored it. The string
        // is "image_" plus the app name, for example "image_Foo"; two apps with the same name
        // produce the same string.
        ViewCompat.setTransitionName(appIconView, "image_" + userApplication.getAppName());

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, userApplication stays null and the view code below fails on it.
        if (getArguments() != null) {
            userApplication = getArguments().getParcelable("user_application");
        }

        postponeEnterTransition();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The corner size is 16 dp converted to pixels, so it scales with screen density. Both
        // drawable slots use the same placeholder.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.placeholder_app_icon)
                .error(R.drawable.placeholder_app_icon)
                .dontAnimate()
                .transforms(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPixels(getContext(), 16)));

        Glide.with(getContext())
                .load(userApplication.getAppIconUrl())
                .listener(new RequestListener<Drawable>() {
                    // startPostponedEnterTransition() is called from both the success and the failure
                    // callback, so it runs whatever the outcome of the icon load; both callbacks
                    // return false.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        startPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        startPostponedEnterTransition();
                        return false;
                    }
                })
                .apply(options)
                .into(appIconView);

        appNameView.setText(userApplication.getAppName());
        packageNameView.setText(userApplication.getPackageName());

        List<PostInstallEvent> events = userApplication.getPostInstallEvents();

        // If there are no post install events, set the header text to correct value
        if (CollectionUtils.isEmpty(events)) {
            eventTypeHeaderView.setText(R.string.user_application_details_screen_no_post_install_events_header);
        } else {

            // The adapter is attached only when events exist. Otherwise the list has no adapter
            // and only the header text changes.
            PostInstallEventAdapter postInstallEventAdapter = new PostInstallEventAdapter(events, getActivity());

            // Valid because the list's own size does not depend on how many events it shows.
            eventsRecyclerView.setHasFixedSize(true);
            eventsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            eventsRecyclerView.setAdapter(postInstallEventAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBaseActivity().getSupportActionBar().setTitle(R.string.screen_title_user_application);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause(), which sets the same value back to false.
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
