/*
 * Feeds a RecyclerView with mixed DataListItem rows. Each item's getListItemType value is used
 * directly as the view type. That value picks the layout in createDataViewHolder and the child
 * views looked up in DataViewHolder. bindItem then fills those views by casting the item to its
 * matching class. Only application rows respond to clicks, reporting their adapter position to the
 * listener. addItems and clearItems change the held list and notify the RecyclerView.
 */
package com.applovin.apps.privacy.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.apps.privacy.R;
import com.applovin.apps.privacy.core.DisplayUtils;
import com.applovin.apps.privacy.model.data.DataListItem;
import com.applovin.apps.privacy.model.data.DeviceData;
import com.applovin.apps.privacy.model.data.SectionHeader;
import com.applovin.apps.privacy.model.data.UserApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class DataListAdapter
        extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same changes.
     */
    private final ArrayList<DataListItem> items;
    private final LayoutInflater inflater;
    private final OnItemClickListener listener;
    /**
     * Built once and reused for every icon load: the placeholder icon while loading and on error,
     * then a center crop followed by rounded corners of 12 dp.
     */
    private RequestOptions requestOptions;

    DataListAdapter(final ArrayList<DataListItem> items, final OnItemClickListener listener, final Context context) {
        this.items = items;
        this.listener = listener;
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.placeholder_app_icon)
                .error(R.drawable.placeholder_app_icon)
                .transforms(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPixels(context, 12)));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Because the item type is the view type, RecyclerView only recycles holders between rows
        // of the same kind, so a bound holder always has the views its row needs.
        return items.get(position).getListItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates DataViewHolder instances.
        bindItem((DataViewHolder) holder, position);
    }

    /**
     * Maps a view type to its layout. Both placeholder types get a layout but no looked-up views,
     * so they render as static content.
     */
    public DataViewHolder createDataViewHolder(final ViewGroup parent, int viewType) {
        int layoutRes;

        switch (viewType) {
            case DeviceData.DEVICE_DATA:
                layoutRes = R.layout.device_data_item;
                break;
            case DeviceData.DEVICE_DATA_PLACEHOLDER:
                layoutRes = R.layout.device_data_placeholder_item;
                break;
            case DataListItem.USER_APPLICATION_PLACEHOLDER:
                layoutRes = R.layout.data_app_placeholder_item;
                break;
            case DataListItem.SECTION_HEADER:
                layoutRes = R.layout.section_header_item;
                break;
            case DataListItem.USER_APPLICATION:
                layoutRes = R.layout.data_app_item;
                break;
            default:
                layoutRes = -1;
        }

        // The parent is passed so the layout params resolve, while attachToRoot stays false
        // because RecyclerView adds the row itself.
        View view = inflater.inflate(layoutRes, parent, false);
        return new DataViewHolder(view, viewType, listener);
    }

    /**
     * Placeholder rows match no case, so they are left exactly as inflated.
     */
    public void bindItem(final DataViewHolder holder, final int position) {
        final DataListItem item = items.get(position);
        switch (item.getListItemType()) {
            case DeviceData.DEVICE_DATA: {
                final DeviceData deviceData = (DeviceData) item;
                holder.primaryText.setText(deviceData.getData().getKey());
                // Non-string values show through toString; for example, a numeric value parsed by
                // Gson as 2.0 displays as 2.0.
                holder.secondaryText.setText(deviceData.getData().getValue().toString());
                break;
            }
            case DataListItem.SECTION_HEADER: {
                final SectionHeader header = (SectionHeader) item;
                holder.primaryText.setText(header.getTitle());
                break;
            }
            case DataListItem.USER_APPLICATION: {
                final UserApplication application = (UserApplication) item;
                // Glide loads the icon into the holder's view. On a recycled view it replaces the
                // earlier request, so an old icon does not land in a reused row.
                Glide.with(holder.iconView.getContext())
                        .load(application.getAppIconUrl())
                        .apply(requestOptions)
                        .into(holder.iconView);
                holder.primaryText.setText(application.getAppName());
                holder.secondaryText.setText(application.getPackageName());
                // Gives each icon a transition name built from the app name. MainActivity reads
                // that name when it passes the icon as the shared element to the details screen.
                ViewCompat.setTransitionName(holder.iconView, "image_" + application.getAppName());
                break;
            }
        }
    }

    /**
     * Notifies only the new range. For example, 3 existing items plus 2 added notifies an insert
     * of 2 starting at position 3.
     */
    void addItems(final ArrayList<DataListItem> additionalItems) {
        int startFrom = items.size();
        items.addAll(additionalItems);
        notifyItemRangeInserted(startFrom, additionalItems.size());
    }

    public DataListItem getItem(final int position) {
        return items.get(position);
    }

    void clearItems() {
        items.clear();
        // Notifies the whole set, because a removed range cannot be described after the clear.
        notifyDataSetChanged();
    }

    /**
     * Receives the clicked row view and its adapter position.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches one row's child views. Fields a view type does not use stay null, as with
     * placeholders, which have none, and headers, which have no secondary text or icon.
     */
    static class DataViewHolder
            extends RecyclerView.ViewHolder {

        private final TextView primaryText;
        private final TextView secondaryText;
        private final ImageView iconView;

        private DataViewHolder(final View itemView, final int viewType, final OnItemClickListener listener) {
            super(itemView);

            // Shared
            TextView primaryText = null;
            TextView secondaryText = null;
            ImageView iconView = null;

            if (viewType == DeviceData.DEVICE_DATA) {
                // Key-value
                primaryText = itemView.findViewById(R.id.key_text_view);
                secondaryText = itemView.findViewById(R.id.value_text_view);
            } else if (viewType == DataListItem.SECTION_HEADER) {
                // Title Bar
                primaryText = itemView.findViewById(R.id.header_text_view);
            } else if (viewType == DataListItem.USER_APPLICATION) {
                // Application
                iconView = itemView.findViewById(R.id.app_icon);
                primaryText = itemView.findViewById(R.id.app_name_text_view);
                secondaryText = itemView.findViewById(R.id.package_name_text_view);
                // Only application rows get a click listener; other rows are not clickable.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, because the row may have moved since
                        // it was bound.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                });
            }

            // The locals let each final field be assigned exactly once, after the branch has
            // decided which views exist.
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.iconView = iconView;
        }
    }
}
