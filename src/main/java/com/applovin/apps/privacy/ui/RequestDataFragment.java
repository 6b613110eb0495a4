/*
 * Shows a screen that requests the data held about the device's advertising ID and lists it as
 * device-data entries and known apps. A tap on the request button runs startRequestFlow. It either
 * resumes a stored token through autoRequestData or fetches the current ad info and calls
 * requestData. The result handler clears requestInFlight, starts the refresh cooldown once a
 * profile arrives, runs the optional inner callback and then calls updateRequestState.
 * updateRequestState rebuilds the list from the stored token. listItems is a staging list:
 * buildDataItems and showPlaceholders replace it, and updateRequestState clears the adapter and
 * then adds listItems. The host activity must implement AppSelectedListener.
 */
package com.applovin.apps.privacy.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.data.AdInfoFetcher;
import com.applovin.apps.privacy.data.RequestDataStore;
import com.applovin.apps.privacy.core.Config;
import com.applovin.apps.privacy.core.DisplayUtils;
import com.applovin.apps.privacy.model.RequestDataToken;
import com.applovin.apps.privacy.model.data.DataListItem;
import com.applovin.apps.privacy.model.data.DeviceData;
import com.applovin.apps.privacy.model.data.Placeholder;
import com.applovin.apps.privacy.model.data.SectionHeader;
import com.applovin.apps.privacy.model.data.UserApplication;
import com.applovin.apps.privacy.ui.widgets.AbstractActionView;
import com.applovin.apps.privacy.ui.widgets.RequestActionView;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RequestDataFragment
        extends BaseFragment
        implements DataListAdapter.OnItemClickListener, RequestActionView.RequestCallback
{
    private static final String TAG = "RequestDataFragment";

    /**
     * Wall-clock millis before which updateRequestState will not start another automatic request;
     * autoRequestData sets it after a failed or empty result.
     */
    private long automaticRequestCooldownEnd;
    /**
     * Set after a response that carries a profile; until then, tapping again for the same active
     * token only logs.
     */
    private long refreshCooldownEnd;
    /**
     * True between the start of requestData and its result; updateRequestState then shows the
     * loading state.
     */
    private boolean requestInFlight;

    private RecyclerView recyclerView;
    private RequestActionView requestActionView;
    private LinearLayoutManager layoutManager;
    /**
     * Kept across view recreation, so the same adapter and its rows are reattached when
     * onCreateView runs again.
     */
    private DataListAdapter dataAdapter;

    /**
     * Replaced wholesale, never edited in place, by buildDataItems and showPlaceholders; the first
     * list built goes to the adapter's constructor.
     */
    private ArrayList<DataListItem> listItems = new ArrayList<>();

    private AppSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate( R.layout.fragment_request_data, container, false );

        recyclerView = view.findViewById( R.id.data_recycler_view );

        requestActionView = view.findViewById( R.id.request_data_action_view );
        requestActionView.setCallback( this );

        final Context context = getContext();

        // Placeholders are built before the adapter exists so it starts with the 12 skeleton rows.
        if ( dataAdapter == null )
        {
            showPlaceholders();
            dataAdapter = new DataListAdapter( listItems, this, context );
        }

        recyclerView.setHasFixedSize( true );

        layoutManager = new LinearLayoutManager( context );
        recyclerView.setLayoutManager( layoutManager );

        recyclerView.setAdapter( dataAdapter );
        recyclerView.setItemAnimator( new DefaultItemAnimator() );

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach( context );

        // Requires the host activity to implement AppSelectedListener; otherwise attaching fails
        // with a clearer message.
        try
        {
            listener = (AppSelectedListener) context;
        }
        catch ( ClassCastException e )
        {
            throw new ClassCastException( context.toString() + " must implement OnAppSelectedListener" );
        }
    }

    @Override
    public void onItemClick(View view, int position)
    {
        final DataListItem adapterItem = dataAdapter.getItem( position );

        // Only UserApplication rows go to the listener; headers, device data and placeholders are
        // ignored.
        if ( adapterItem != null )
        {
            if ( adapterItem instanceof UserApplication )
            {
                listener.onAppSelected( (UserApplication) adapterItem, view );
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated( view, savedInstanceState );
        updateRequestState();
    }

    public void scrollToTop()
    {
        layoutManager.smoothScrollToPosition( recyclerView, new RecyclerView.State(), 0 );
    }

    /**
     * Builds the real list from a profile. Example: 3 device entries and 2 apps give header, 3
     * DeviceData rows, header, 2 apps, for 7 items. An empty profile gives just the two "empty"
     * headers.
     */
    private void buildDataItems(final RequestDataToken token)
    {
        final ArrayList<DataListItem> adapterData = new ArrayList<>();

        if ( token.getUserProfile().isEmpty() )
        {
            adapterData.add( new SectionHeader( getString( R.string.request_device_data_screen_data_empty ) ) );
            adapterData.add( new SectionHeader( getString( R.string.request_device_data_screen_no_known_apps ) ) );
        }
        else
        {
            if ( CollectionUtils.isEmpty( token.getUserProfile().getDeviceData() ) )
            {
                adapterData.add( new SectionHeader( getString( R.string.request_device_data_screen_data_empty ) ) );
            }
            else
            {
                Map<String, Object> deviceData = token.getUserProfile().getDeviceData();
                adapterData.add( new SectionHeader( getString( R.string.request_device_data_screen_device_data ) ) );

                for ( Map.Entry<String, Object> entry : deviceData.entrySet() )
                {
                    // One row per map entry, in the map's iteration order.
                    adapterData.add( new DeviceData( entry ) );
                }
            }

            if ( !CollectionUtils.isEmpty( token.getUserProfile().getApplications() ) )
            {
                adapterData.add( new SectionHeader( getString( R.string.request_device_data_screen_known_apps ) ) );
                adapterData.addAll( token.getUserProfile().getApplications() );
            }
            else
            {
                adapterData.add( new SectionHeader( getString( R.string.request_device_data_screen_no_known_apps ) ) );
            }
        }

        // Only stages the list; updateRequestState passes it to the adapter.
        listItems = adapterData;
    }

    private void requestData(final String idfa, final String source, final RequestDataCallback callback)
    {
        getBaseActivity().showLoading();

        // An indefinite snackbar stays up until the result handler dismisses it.
        final Snackbar snackbar = Snackbar.make( requestActionView, R.string.requesting, Snackbar.LENGTH_INDEFINITE );
        snackbar.show();

        requestInFlight = true;

        RequestDataStore.getInstance().requestData( idfa, source, getContext(), new RequestDataStore.RequestDataCallback()
        {
            @Override
            public void onResult(final RequestDataToken token, final int error)
            {
                snackbar.dismiss();
                requestInFlight = false;

                if ( error > 0 )
                {
                    Log.d( TAG, "Failed to request data for active token" + token + " with error " + error );
                    if ( getActivity() != null )
                    {
                        getBaseActivity().showAlert( R.string.alert_title_error, R.string.alert_message_network_error );
                    }
                }
                else if ( token != null && token.getUserProfile() != null )
                {
                    Log.d( TAG, "Successfully requested data for token " + token );
                    // The config holds seconds; for example, 300 gives now plus 300000 ms.
                    refreshCooldownEnd = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis( Config.getLong( "data_refresh_cooldown_seconds" ) );
                }
                else
                {
                    Log.i( TAG, "Successfully requested token " + token );
                }

                // The inner callback runs before the redraw so that autoRequestData's cooldown is
                // set when updateRequestState checks it. Otherwise an empty result would start
                // another automatic request at once.
                if ( callback != null )
                {
                    callback.onResult( token, error );
                }

                updateRequestState();
            }
        } );
    }

    private void updateRequestState()
    {
        // A result can arrive after the app has closed this screen; there is nothing to update then.
        if ( getActivity() == null )
        {
            return;
        }

        // View changes are posted to the UI thread because this is also called from the store's
        // result handler.
        getActivity().runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {

                if ( requestInFlight )
                {
                    getBaseActivity().showLoading();
                    Snackbar.make( getView(), R.string.requesting, Snackbar.LENGTH_LONG ).show();

                    requestActionView.getRequestButton().setEnabled( false );
                }
                else
                {
                    getBaseActivity().hideLoading();

                    // The button is reset to its default enabled state and text first; the
                    // branches below may change the text.
                    requestActionView.getRequestButton().setEnabled( true );
                    requestActionView.getRequestButton().setText( R.string.request_device_data_screen_request_button );

                    // Cleared before every rebuild so rows do not pile up; each branch then sets
                    // listItems, which the last step adds.
                    dataAdapter.clearItems();

                    final RequestDataToken token = RequestDataStore.getInstance().loadToken( getContext() );

                    if ( token != null )
                    {
                        if ( token.isProcessing() )
                        {
                            final String activeDateString = DisplayUtils.formatDate( token.getActiveDateMillis(), getBaseActivity() );
                            final String message = getString( R.string.request_processing, activeDateString );
                            requestActionView.updateState( AbstractActionView.ActionState.TOKEN_PROCESSING, message );

                            // A processing token has no data yet, so the skeleton rows stay
                            // visible.
                            showPlaceholders();
                        }
                        else if ( token.getUserProfile() != null )
                        {
                            buildDataItems( token );

                            requestActionView.getRequestButton().setEnabled( true );
                            requestActionView.updateState( AbstractActionView.ActionState.TOKEN_PROCESSED, getString( R.string.request_device_data_screen_copy_description_label ) );

                            final String timeCompleted = DisplayUtils.formatDate( token.getActiveDateMillis(), getContext() );
                            final String footnote = String.format( getContext().getString( R.string.request_device_data_screen_footnote ), timeCompleted );
                            requestActionView.setFootnote( footnote );
                        }
                        else if ( token.shouldAutomaticallyRetrieveData() && System.currentTimeMillis() > automaticRequestCooldownEnd )
                        {
                            autoRequestData( token );

                            showPlaceholders();
                        }
                        else
                        {
                            requestActionView.getRequestButton().setEnabled( true );
                            // A token with no profile and no automatic request due: the button
                            // text switches to the display label.
                            requestActionView.getRequestButton().setText( R.string.request_device_data_screen_display_button );
                            requestActionView.updateState( AbstractActionView.ActionState.NO_REQUEST, getString( R.string.request_device_data_screen_display_data ) );

                            showPlaceholders();
                        }
                    }
                    else
                    {
                        requestActionView.getRequestButton().setEnabled( true );
                        requestActionView.updateState( AbstractActionView.ActionState.NO_REQUEST, getString( R.string.request_device_data_screen_request_data ) );

                        showPlaceholders();
                    }

                    dataAdapter.addItems( listItems );
                }
            }
        } );
    }

    private void showPlaceholders()
    {
        // Capacity 12 covers 2 headers plus 5 placeholders in each section.
        final ArrayList<DataListItem> adapterData = new ArrayList<>( 12 );
        adapterData.add( new SectionHeader( getString( R.string.request_device_data_screen_device_data ) ) );

        for ( int i = 0; i < 5; i++ )
        {
            adapterData.add( new Placeholder( DataListItem.DEVICE_DATA_PLACEHOLDER ) );
        }

        adapterData.add( new SectionHeader( getString( R.string.request_device_data_screen_known_apps ) ) );

        for ( int i = 0; i < 5; i++ )
        {
            adapterData.add( new Placeholder( DataListItem.USER_APPLICATION_PLACEHOLDER ) );
        }

        listItems = adapterData;
    }

    private void startRequestFlow()
    {
        final RequestDataToken token = RequestDataStore.getInstance().loadToken( getContext() );

        // A token that is not processing and has no profile is resumed with its own ID instead of
        // a new fetch.
        if ( token != null && !token.isProcessing() && token.getUserProfile() == null )
        {
            autoRequestData( token );
        }
        else
        {
            AdInfoFetcher.fetch( getContext(), new AdInfoFetcher.AdInfoCallback()
            {
                @Override
                public void onAdInfo(final AdInfoFetcher.AdInfo adInfo)
                {

                    if ( adInfo == null || adInfo.isAdTrackingLimited() )
                    {
                        Log.d( TAG, "User requested data with LAT on." );
                        getBaseActivity().showAlert( R.string.alert_title_error, R.string.lat_error );
                    }
                    else if ( token != null && !token.isProcessing() && token.getIdfa().equals( adInfo.getAdvertisingId() ) )
                    {
                        // Example: refreshCooldownEnd 1,300,000 and now 1,200,000 means no
                        // refresh; the button is simply re-enabled below.
                        if ( System.currentTimeMillis() > refreshCooldownEnd )
                        {
                            Log.d( TAG, "User requested refresh with active token." );
                            autoRequestData( token );
                            // The paths that send a request return early because the redraw after
                            // the result re-enables the button.
                            return;
                        }
                        else
                        {
                            Log.d( TAG, "User requested refresh with active token when cooldown is active." );
                        }
                    }
                    else if ( token != null && Config.getBoolean( "prevent_duplicate_data_requests_for_same_idfa" ) && token.getIdfa().equals( adInfo.getAdvertisingId() ) )
                    {
                        Log.d( TAG, "User requested data with same IDFA as current token " + token.getIdfa() + ". Skipping and showing alert." );
                        getBaseActivity().showAlert( R.string.alert_title_error, R.string.same_idfa_request_error );
                    }
                    else
                    {
                        Log.d( TAG, "Requesting data for IDFA " + adInfo.getAdvertisingId() );
                        requestData( adInfo.getAdvertisingId(), null, null );
                        return;
                    }

                    // Reached after limited ad tracking, an active refresh cooldown or the
                    // duplicate alert; re-enables the button that onRequestClick disabled.
                    requestActionView.getRequestButton().setEnabled( true );
                }
            } );
        }
    }

    private void copyDataToClipboard()
    {
        final RequestDataToken token = RequestDataStore.getInstance().loadToken( getContext() );

        // Copying is offered only for a finished token with a profile; otherwise the tap does
        // nothing.
        if ( token != null && !token.isProcessing() && token.getUserProfile() != null )
        {
            final ClipboardManager clipboard = (ClipboardManager) getBaseActivity().getSystemService( Context.CLIPBOARD_SERVICE );
            // Puts the full profile text, not the listed rows, on the clipboard as plain text.
            final ClipData clip = ClipData.newPlainText( "Copied Data", token.getUserProfile().getFullProfile() );
            clipboard.setPrimaryClip( clip );

            Snackbar.make( getView(), R.string.request_device_data_screen_copied_data, Snackbar.LENGTH_SHORT ).show();
        }
    }

    @Override
    public void onRequestClick(View v)
    {
        // Disables the button at once to block repeated taps until a path above or the redraw
        // enables it again.
        v.setEnabled( false );
        startRequestFlow();
    }

    @Override
    public void onCopyClick(View v)
    {
        copyDataToClipboard();
    }

    private void autoRequestData(final RequestDataToken token)
    {
        Log.d( TAG, "Request data for active token " + token );

        // Resumes an existing token by sending its own idfa, with its id as the source.
        requestData( token.getIdfa(), token.getId(), new RequestDataCallback()
        {
            @Override
            public void onResult(final RequestDataToken dataToken, final int error)
            {
                // If there was an error, or the server returned a token without data, start the cooldown
                if ( error > 0 || dataToken != null && dataToken.getUserProfile() == null )
                {
                    // The config value is already in millis, unlike the seconds-based refresh
                    // cooldown.
                    automaticRequestCooldownEnd = System.currentTimeMillis() + Config.getInt( "automatic_data_request_cooldown_millis" );
                }
            }
        } );
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated( savedInstanceState );

        getBaseActivity().getSupportActionBar().setTitle( R.string.screen_title_request );
    }

    /**
     * Implemented by the host activity and checked in onAttach; receives the tapped app and its
     * row view.
     */
    interface AppSelectedListener
    {
        void onAppSelected(final UserApplication app, final View itemView);
    }

    /**
     * Lets autoRequestData react to a result after requestData has done its own handling.
     */
    private interface RequestDataCallback
    {
        void onResult(RequestDataToken token, int error);
    }
}
