/*
 * Shows a screen that asks the backend to erase data tied to the device's advertising ID, and
 * shows where that request stands. A tap on the erase button runs startEraseFlow. It either
 * resumes a stored token through startErase or fetches the current ad info and calls requestErase
 * with a fresh ID. requestErase sets requestInFlight and calls the store. Its result handler
 * clears the flag, shows an alert on error, runs the optional inner callback and then calls
 * updateEraseState, which redraws the view from the stored token. updateEraseState can itself
 * start an automatic erase, and eraseCooldownEnd throttles how often that happens.
 */
package com.applovin.apps.privacy.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.data.AdInfoFetcher;
import com.applovin.apps.privacy.data.EraseDataStore;
import com.applovin.apps.privacy.core.Config;
import com.applovin.apps.privacy.core.DisplayUtils;
import com.applovin.apps.privacy.model.EraseDataToken;
import com.applovin.apps.privacy.ui.widgets.AbstractActionView;
import com.applovin.apps.privacy.ui.widgets.EraseActionView;

public class EraseDataFragment
        extends BaseFragment
        implements EraseActionView.EraseCallback
{
    private static final String TAG = "EraseDataFragment";

    /**
     * Created in onCreateView; every later method assumes it is set.
     */
    private EraseActionView eraseActionView;
    /**
     * True from the moment requestErase starts until the store reports a result; while it is true,
     * updateEraseState shows the loading state instead of the token state.
     */
    private boolean requestInFlight;
    /**
     * Wall-clock millis before which updateEraseState will not start an automatic erase; it starts
     * at 0, so the first check passes.
     */
    private long eraseCooldownEnd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate( R.layout.fragment_erase_data, container, false );

        eraseActionView = view.findViewById( R.id.erase_action_view );
        // Routes button taps to onEraseClick on this fragment.
        eraseActionView.setCallback( this );

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated( view, savedInstanceState );
        // The first render reads the stored token and may start an automatic erase right away.
        updateEraseState();
    }

    /**
     * Resumes an existing token by sending its own idfa, with its id as the source, and adds a
     * cooldown when the result comes back empty or failed.
     */
    private void startErase(final EraseDataToken token)
    {
        Log.d( TAG, "Creating erase data request for active token " + token );

        requestErase( token.getIdfa(), token.getId(), new EraseDataCallback()
        {
            @Override
            public void onResult(final EraseDataToken erasedToken, final int error)
            {
                // If there was an error, or the server returned a token without data, start the cooldown
                if ( error > 0 || !erasedToken.hasErasedData() )
                {
                    // Example: with a config value of 60000 and now at 1,000,000, the end becomes
                    // 1,060,000, so automatic erases pause for a minute.
                    eraseCooldownEnd = System.currentTimeMillis() + Config.getInt( "automatic_data_erasure_cooldown_millis" );
                }
            }
        } );
    }

    private void requestErase(final String idfa, final String source, final EraseDataCallback callback)
    {
        eraseActionView.setStatus( R.string.requesting );

        // Set before the store call so that any updateEraseState in between shows the loading
        // state.
        requestInFlight = true;
        getBaseActivity().showLoading();

        EraseDataStore.getInstance().eraseData( idfa, source, getContext(), new EraseDataStore.EraseDataCallback()
        {
            @Override
            public void onResult(final EraseDataToken token, final int error)
            {
                // Cleared first so the updateEraseState at the end draws the token state and not
                // the loading state.
                requestInFlight = false;

                if ( error > 0 )
                {
                    Log.d( TAG, "Failed to request erase for token " + token + " with error " + error );
                    // The fragment may no longer be attached when the result arrives, and an alert
                    // needs the activity.
                    if ( getActivity() != null )
                    {
                        getBaseActivity().showAlert( R.string.alert_title_error, R.string.alert_message_network_error );
                    }
                }
                else if ( token.hasErasedData() )
                {
                    Log.i( TAG, "Successfully erased data for token " + token );
                }
                else
                {
                    Log.i( TAG, "Successfully retrieved token " + token );
                }

                // The inner callback runs before updateEraseState so that startErase's cooldown is
                // already set when the redraw checks it. In the other order, an empty result would
                // start another automatic erase at once.
                if ( callback != null )
                {
                    callback.onResult( token, error );
                }

                updateEraseState();
            }
        } );
    }

    private void updateEraseState()
    {
        // A result can arrive after the app has closed this screen; there is nothing to update then.
        if ( getActivity() == null )
        {
            return;
        }

        // View changes are posted to the UI thread because this method is also called from the
        // store's result handler.
        getActivity().runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                if ( requestInFlight )
                {
                    getBaseActivity().showLoading();
                    eraseActionView.setStatus( R.string.requesting );
                    // Keeps the button disabled while a request is outstanding.
                    eraseActionView.getEraseDataButton().setEnabled( false );
                }
                else
                {
                    getBaseActivity().hideLoading();
                    // The token is read from the store on every render, so the screen reflects the
                    // store's latest value and not a cached copy.
                    final EraseDataToken token = EraseDataStore.getInstance().loadToken( getContext() );

                    if ( token != null )
                    {
                        // Branch order matters: processing wins over erased, and the automatic
                        // erase is tried only when neither applies.
                        if ( token.isProcessing() )
                        {
                            final String activeDateString = DisplayUtils.formatDate( token.getActiveDateMillis(), getBaseActivity() );
                            final String message = getString( R.string.request_processing, activeDateString );
                            eraseActionView.updateState( AbstractActionView.ActionState.TOKEN_PROCESSING, message );
                        }
                        else if ( token.hasErasedData() )
                        {
                            eraseActionView.getEraseDataButton().setEnabled( true );
                            eraseActionView.updateState( AbstractActionView.ActionState.TOKEN_PROCESSED, getString( R.string.erase_device_data_screen_data_erased ) );

                            final String timeCompleted = DisplayUtils.formatDate( token.getActiveDateMillis(), getContext() );
                            final String footnote = String.format( getString( R.string.erase_device_data_screen_footnote ), timeCompleted );
                            eraseActionView.setFootnote( footnote );
                        }
                        else if ( token.shouldAutomaticallyEraseData() && System.currentTimeMillis() > eraseCooldownEnd )
                        {
                            startErase( token );
                        }
                        else
                        {
                            // A token with nothing erased and no automatic erase due: the button
                            // is re-enabled and a failure message is shown.
                            eraseActionView.getEraseDataButton().setEnabled( true );
                            eraseActionView.updateState( AbstractActionView.ActionState.NO_REQUEST, getString( R.string.unable_to_erase_data_error ) );
                        }
                    }
                    else
                    {
                        // No token yet, so the initial prompt to request erasure is shown.
                        eraseActionView.getEraseDataButton().setEnabled( true );
                        eraseActionView.updateState( AbstractActionView.ActionState.NO_REQUEST, getString( R.string.erase_device_data_screen_request_erase ) );
                    }
                }
            }
        } );
    }

    private void startEraseFlow()
    {
        // A token that is neither processing nor erased is resumed with its own ID; any other case
        // fetches the current ad info for a new request.
        final EraseDataToken token = EraseDataStore.getInstance().loadToken( getContext() );

        if ( token != null && !token.isProcessing() && !token.hasErasedData() )
        {
            startErase( token );
        }
        else
        {
            AdInfoFetcher.fetch( getContext(), new AdInfoFetcher.AdInfoCallback()
            {
                @Override
                public void onAdInfo(final AdInfoFetcher.AdInfo adInfo)
                {

                    getActivity().runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // Missing ad info is treated like limited ad tracking. The button is
                            // re-enabled because onEraseClick disabled it.
                            if ( adInfo == null || adInfo.isAdTrackingLimited() )
                            {
                                Log.d( TAG, "User requested erase with LAT on." );
                                getBaseActivity().showAlert( R.string.alert_title_error, R.string.lat_error );
                                eraseActionView.getEraseDataButton().setEnabled( true );

                                return;
                            }

                            // The duplicate check runs only when a token exists and the config
                            // flag is on. Example: a token for ID X that is already erased, plus a
                            // new tap while the device still reports X, gives an alert instead of
                            // a new request.
                            if ( token != null && Config.getBoolean( "prevent_duplicate_data_requests_for_same_idfa" ) && token.getIdfa().equals( adInfo.getAdvertisingId() ) )
                            {
                                Log.d( TAG, "User requested erase with same IDFA as current token " + token + ". Skipping and showing alert." );
                                getBaseActivity().showAlert( R.string.alert_title_error, R.string.same_idfa_request_error );
                                eraseActionView.getEraseDataButton().setEnabled( true );
                            }
                            else
                            {
                                Log.d( TAG, "Creating erase data request for IDFA " + adInfo.getAdvertisingId() );
                                // A fresh request passes no source and no inner callback, so no
                                // cooldown follows it.
                                requestErase( adInfo.getAdvertisingId(), null, null );
                            }
                        }
                    } );
                }
            } );
        }
    }

    @Override
    public void onEraseClick(View v)
    {
        // Disables the button at once to block repeated taps; the error branches or the next
        // updateEraseState enable it again.
        v.setEnabled( false );
        startEraseFlow();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated( savedInstanceState );

        getBaseActivity().getSupportActionBar().setTitle( R.string.screen_title_erase );
    }

    /**
     * Lets startErase react to a result after requestErase has done its own handling.
     */
    private interface EraseDataCallback
    {
        void onResult(EraseDataToken token, int error);
    }
}
