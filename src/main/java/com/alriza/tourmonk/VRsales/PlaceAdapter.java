/*
 * Shows places as rows of name and thumbnail in a RecyclerView, with an optional progress row at
 * the end while more places load. getItemCount and getItemViewType both read isFooterEnabled, so
 * that extra row sits at index places.size() and is never bound. Each real row gets two listeners
 * that start PlaceActivity with the place id and a contents flag: false for a tap, true for a long
 * press.
 */
package com.alriza.tourmonk.VRsales;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alriza.tourmonk.VRsales.api.Content;
import com.alriza.tourmonk.VRsales.api.Result;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The places list. A tap opens a place's activities, a long press its contents.
 */
public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These sizes go into the thumbnail query that Content.getThumbUrl builds, as
     * ?width=800&height=300.
     */
    private static final int THUMB_WIDTH = 800;
    private static final int THUMB_HEIGHT = 300;

    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_PROGRESSBAR = 0;

    private ArrayList<Result> places;

    private boolean isFooterEnabled = false;

    private int lastPosition = -1;

    /**
     * The adapter keeps the caller's list itself, so getPlaces returns that same list.
     */
    public PlaceAdapter(ArrayList<Result> items) {
        places = items;
    }

    public ArrayList<Result> getPlaces() {
        return places;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ActivityAdapter.ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
        return new ContentAdapter.ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders fail this check and are left unbound.
        if (viewHolder instanceof ActivityAdapter.ViewHolder) {
            bindPlaceHolder((ActivityAdapter.ViewHolder) viewHolder, places.get(position));
        }
    }

    private void bindPlaceHolder(ActivityAdapter.ViewHolder holder, final Result place) {
        holder.mName.setText(place.getName());
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlace(v.getContext(), place, false);
            }
        });
        holder.mClick.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openPlace(v.getContext(), place, true);
                // Returning true consumes the long press, so the tap listener does not also open
                // the activities.
                return true;
            }
        });
        String thumbUrl = Content.getThumbUrl(place.getThumbnail(), THUMB_WIDTH, THUMB_HEIGHT);
        // getThumbUrl gives null for an empty thumbnail name, and then no image load starts.
        if (thumbUrl != null) {
            Picasso.with(holder.mView.getContext())
                    .load(thumbUrl)
                    .placeholder(android.R.color.transparent)
                    .into(holder.mImageView);
        }
    }

    private static void openPlace(Context context, Result place, boolean contents) {
        Intent intent = new Intent(context, PlaceActivity.class);
        intent.putExtra(PlaceActivity.EXTRA_PLACE_ID, place.getId());
        intent.putExtra(PlaceActivity.EXTRA_CONTENTS, contents);
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 places and the footer on, positions 0 to 9 are items and position 10 is the
        // progress row.
        return (isFooterEnabled && (position >= places.size())) ? VIEW_TYPE_PROGRESSBAR : VIEW_TYPE_ITEM;
    }

    public void enableFooter(boolean isEnabled) {
        // Only the flag changes; the RecyclerView sees the added or removed row only when the
        // caller notifies it.
        this.isFooterEnabled = isEnabled;
    }

    @Override
    public int getItemCount() {
        return isFooterEnabled ? places.size() + 1 : places.size();
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
