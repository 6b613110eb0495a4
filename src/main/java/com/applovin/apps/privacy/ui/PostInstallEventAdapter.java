/*
 * Fills a RecyclerView with post-install events, one row per event showing its type and a
 * formatted timestamp. onCreateViewHolder and onBindViewHolder hand off to the public
 * inflateViewHolder and bindEventView. The holder caches both text views of the row layout so
 * binding does no view lookups.
 */
package com.applovin.apps.privacy.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.model.data.PostInstallEvent;

import java.text.DateFormat;
import java.util.List;

public class PostInstallEventAdapter
        extends RecyclerView.Adapter<PostInstallEventAdapter.PostInstallEventViewHolder>
{
    /**
     * Holds the caller's list itself, not a copy; the item count and the rows are read from it on
     * demand, and the adapter never notifies itself of changes.
     */
    private final List<PostInstallEvent> postInstallEvents;
    private final DateFormat dateFormat;

    PostInstallEventAdapter(final List<PostInstallEvent> postInstallEvents, final Context context)
    {
        this.postInstallEvents = postInstallEvents;
        // One short date-and-time formatter in the default locale, shared by all rows.
        dateFormat = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
    }

    @Override
    public int getItemCount()
    {
        return postInstallEvents.size();
    }

    @Override
    public PostInstallEventViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        return inflateViewHolder( parent, viewType );
    }

    @Override
    public void onBindViewHolder(final PostInstallEventViewHolder holder, final int position)
    {
        bindEventView( holder, position );
    }

    public void bindEventView(final PostInstallEventViewHolder holder, final int position)
    {
        // position must lie within 0..size-1, or List.get throws.
        final PostInstallEvent event = postInstallEvents.get( position );
        holder.eventTypeView.setText( event.getEventType() );
        holder.timestampView.setText( dateFormat.format( event.getTimeStamp() ) );
    }

    public PostInstallEventViewHolder inflateViewHolder(final ViewGroup parent, final int viewType)
    {
        // attachToRoot is false because RecyclerView attaches row views itself.
        final View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.post_install_event_item, parent, false );
        return new PostInstallEventViewHolder( view );
    }

    static class PostInstallEventViewHolder
            extends RecyclerView.ViewHolder
    {
        private final TextView eventTypeView;
        private final TextView timestampView;

        public PostInstallEventViewHolder(final View itemView)
        {
            super( itemView );
            eventTypeView = itemView.findViewById( R.id.event_type_textView );
            timestampView = itemView.findViewById( R.id.event_timestamp_textView );
        }
    }
}
