/*
 * Adapter for a paged content list that can add a progress-bar footer row while more items load.
 * getItemCount and getItemViewType both depend on isFooterEnabled, so the footer sits at the index
 * equal to the list size and never gets item data bound to it. Tapping an item opens its URL in
 * PanoramaActivity. The list passed in is used directly, so the adapter sees whatever the caller
 * adds to it.
 */
package com.alriza.tourmonk.VRsales;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.alriza.cardboard.viewer.PanoramaActivity;
import com.alriza.tourmonk.VRsales.api.Content;

import java.util.ArrayList;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ContentAdapter.class.getSimpleName();

    /**
     * View type ids: 1 is a content row and 0 is the footer.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_PROGRESSBAR = 0;

    private ArrayList<Content> contents;

    private boolean isFooterEnabled = false;

    public ContentAdapter(ArrayList<Content> items) {
        this.contents = items;
    }

    public ArrayList<Content> getContents() {
        return contents;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Any view type other than VIEW_TYPE_ITEM gets the progress layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            vh = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders have nothing to bind; only content rows read from the list.
        if (viewHolder instanceof ViewHolder) {
            bindContentHolder((ViewHolder) viewHolder, contents.get(position));
        }
    }

    /**
     * Static, so the result depends only on the holder and content passed in.
     */
    public static void bindContentHolder(final ContentAdapter.ViewHolder holder, final Content content) {
        holder.mBoundUrl = content.getLeft_content_url();

        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The URL goes to PanoramaActivity as an ACTION_SEND stream extra with an image
                // type.
                Intent intent = new Intent(context, PanoramaActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(holder.mBoundUrl));
                intent.setType("image/*");
                context.startActivity(intent);
            }
        });

        // Asks for an 800 x 300 thumbnail; the row height itself comes from the display width.
        final String thumbUrl = Content.getThumbUrl(content.getThumb_file_name(), 800, 300);
        final Context context = holder.mView.getContext();
        if (thumbUrl != null) {
            try {
                Picasso.with(context)
                        .load(thumbUrl)
                        .placeholder(android.R.color.transparent)
                        .into(holder.mImageView);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 30 items and the footer on, positions 0 to 29 are content and position 30 is the
        // footer.
        return (isFooterEnabled && (position >= contents.size())) ? VIEW_TYPE_PROGRESSBAR : VIEW_TYPE_ITEM;
    }

    /**
     * Toggling changes the item count by one, so the adapter must be notified afterwards for the
     * RecyclerView to match.
     */
    public void enableFooter(boolean isEnabled) {
        this.isFooterEnabled = isEnabled;
    }

    @Override
    public int getItemCount() {
        return isFooterEnabled ? contents.size() + 1 : contents.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final View mClick;
        public String mBoundUrl;

        public ViewHolder(View view) {
            super(view);
            int width = App.getDisplayWidth(view.getContext());
            // Same 0.374 ratio as the activity rows: 720 px wide gives 269 px.
            int height = (int) (width * 0.374f);
            this.mView = view;

            mClick = view.findViewById(R.id.click);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            mClick.setLayoutParams(p);

            mImageView = view.findViewById(R.id.image);
            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            mImageView.setLayoutParams(p);
        }
    }

    private int lastPosition = -1;

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
