/*
 * Fills the main screen's promo grid from a list of AppItem. It reuses PromoAdapter.AppHolder and
 * the item_promo_app layout, so these tiles and the exit dialog's tiles change together whenever
 * that holder or layout changes.
 */
package com.belveto.videotoimagegrabber.newscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belveto.videotoimagegrabber.PromoAdapter;
import com.belveto.videotoimagegrabber.R;
import com.belveto.videotoimagegrabber.model.AppItem;

import java.util.List;

/**
 * The main screen's promo grid: each app's icon and name.
 */
public class PromoGridAdapter extends RecyclerView.Adapter<PromoAdapter.AppHolder> {

    private final Context context;
    private final List<AppItem> appList;

    public PromoGridAdapter(Context context, List<AppItem> appList) {
        this.context = context;
        this.appList = appList;
    }

    @Override
    public PromoAdapter.AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PromoAdapter.AppHolder(LayoutInflater.from(context).inflate(R.layout.item_promo_app, parent, false));
    }

    @Override
    public void onBindViewHolder(PromoAdapter.AppHolder holder, int position) {
        // The list is held by reference, so each bind reads the caller's current entry.
        holder.bind(appList.get(position).getAppName(), appList.get(position).getIconUrl());
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }
}
