/*
 * Binds a caller-owned list of DialogAppItem to tiles inflated from item_promo_app. For each
 * position, the app's name and icon URL go to AppHolder.bind, which sets the label and starts a
 * Picasso load into the icon. The list is kept by reference, so the count and the content come
 * from whatever the list holds at bind time. The adapter handles no taps.
 */
package com.belveto.videotoimagegrabber;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveto.videotoimagegrabber.model.DialogAppItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The exit dialog's promo row: each app's icon and name.
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.AppHolder> {

    private final Context context;
    private final List<DialogAppItem> appList;

    public PromoAdapter(Context context, List<DialogAppItem> appList) {
        this.context = context;
        this.appList = appList;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent only supplies layout params, and RecyclerView
        // attaches the tile itself.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_promo_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        holder.bind(appList.get(position).getAppName(), appList.get(position).getIconUrl());
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * One app's tile, shared with the main screen's PromoGridAdapter.
     */
    public static class AppHolder extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up once per holder, so each rebind reuses them.
         */
        final ImageView appIcon;
        final TextView appName;

        public AppHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
        }

        public void bind(String name, String iconUrl) {
            appName.setText(name);
            // Picasso loads the image asynchronously. A rebound holder starts a new load into the
            // same ImageView, and Picasso cancels the earlier one for that target.
            Picasso.with(itemView.getContext()).load(iconUrl).into(appIcon);
        }
    }
}
