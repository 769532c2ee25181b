/*
 * Shows content items as image rows in a RecyclerView, and App.MODE decides what a tap does. In
 * mode 1 the item's URL is pushed as a OneSignal notification to the device id saved in
 * preferences. In mode 2 it is written over the connected Bluetooth chat service, and in any other
 * mode it opens PanoramaActivity on this device. The tapped position is stored in selectedPos and
 * every row is rebound, so only that row shows the cardboard marker. The adapter uses the caller's
 * list directly, so changes to that list need a notify call before they show.
 */
package com.alriza.tourmonk.VRsales;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import com.alriza.cardboard.viewer.PanoramaActivity;
import com.alriza.tourmonk.VRsales.api.Content;
import com.alriza.tourmonk.VRsales.bluetooth.BluetoothChatService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ActivityAdapter.class.getSimpleName();

    /**
     * Requested thumbnail size passed to Content.getThumbUrl; the row itself is sized from the
     * screen width in ViewHolder.
     */
    private static final int THUMB_WIDTH = 450;
    private static final int THUMB_HEIGHT = 150;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Position of the last tapped row, or -1 when nothing is selected or no device is paired.
     */
    int selectedPos = -1;

    private ArrayList<Content> activities;

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show up here after a
     * notify.
     */
    public ActivityAdapter(ArrayList<Content> items) {
        activities = items;
    }

    public ArrayList<Content> getActivities() {
        return activities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindContentHolder((ViewHolder) viewHolder, activities.get(position), position);
    }

    public void bindContentHolder(final ActivityAdapter.ViewHolder holder, final Content content, final int position) {
        // Stored on the holder so the click listener reads the URL of the item bound at click
        // time, even after the holder is recycled.
        holder.mBoundUrl = content.getLeft_content_url();

        holder.mName.setText(content.getName());
        // Only the row matching selectedPos shows the cardboard view; the GONE branch hides it
        // again on recycled rows.
        holder.mCardboard.setVisibility(selectedPos == position ? View.VISIBLE : View.GONE);
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; the full rebind at the end of the
                // click moves the marker.
                selectedPos = position;
                final Context context = v.getContext();
                switch (App.MODE) {
                    case 1:
                        String userId = AlriZaPreferences.getInstance(context).getString("device_id", "");
                        // An empty stored id means no device is paired, so nothing is sent and the
                        // selection is cleared.
                        if (TextUtils.isEmpty(userId)) {
                            Toast.makeText(context, "device not paired", Toast.LENGTH_SHORT).show();
                            selectedPos = -1;
                        } else {
                            try {
                                // Notification body: contents.en carries the URL as text,
                                // include_player_ids targets the one paired device,
                                // android_background_data is true, and data.url repeats the URL as
                                // a field for the receiving device.
                                JSONObject notificationContent = new JSONObject();
                                notificationContent.put("contents", new JSONObject().put("en", holder.mBoundUrl));
                                notificationContent.put("include_player_ids", new JSONArray().put(userId));
                                notificationContent.put("android_background_data", true);
                                notificationContent.put("data", new JSONObject().put("url", holder.mBoundUrl));
                                OneSignal.postNotification(notificationContent, new OneSignal.PostNotificationResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        Log.d(TAG, "onSuccess:" + response);
                                        // Posted to the main looper so the toast appears on the UI
                                        // thread, whichever thread runs the response handler.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, R.string.notification_sent, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(JSONObject response) {
                                        Log.d(TAG, "onFailure:" + response);
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, R.string.notification_failed, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 2:
                        BluetoothChatService chatService = App.getInstance().mChatService;
                        // Only a connected service is written to; any other state, or no service
                        // at all, shows the not-connected toast.
                        if (chatService != null && chatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                            // getBytes with no argument encodes the URL in the platform default
                            // charset.
                            byte[] send = holder.mBoundUrl.getBytes();
                            chatService.write(send);
                            Toast.makeText(v.getContext(), R.string.send, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(v.getContext(), R.string.not_connected, Toast.LENGTH_LONG).show();
                        }
                        break;

                    default:
                        // Any other mode: the URL goes to PanoramaActivity as an ACTION_SEND
                        // stream extra with an image type.
                        Intent intent = new Intent(context, PanoramaActivity.class);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(holder.mBoundUrl));
                        intent.setType("image/*");
                        context.startActivity(intent);
                        break;
                }
                // Rebinds every row so the cardboard marker follows the new selectedPos.
                ActivityAdapter.this.notifyDataSetChanged();
            }
        });
        final String thumbUrl = Content.getThumbUrl(content.getThumb_file_name(), THUMB_WIDTH, THUMB_HEIGHT);
        final Context context = holder.mView.getContext();
        // When getThumbUrl returns null, no image load is started for this row.
        if (thumbUrl != null) {
            try {
                Picasso.with(context)
                        .load(thumbUrl)
                        .placeholder(android.R.color.transparent)
                        .into(holder.mImageView);
            } catch (IllegalArgumentException iae) {
                // Picasso throws IllegalArgumentException for an empty path; the exception is only
                // printed and no thumbnail is loaded.
                iae.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final View mClick;
        public final TextView mName;
        public String mBoundUrl;
        public final View mCardboard;

        public ViewHolder(View view) {
            super(view);
            int width = App.getDisplayWidth(view.getContext());
            // Row height is 37.4% of the display width: 1080 px wide gives (int) 403.92 = 403 px.
            int height = (int) (width * 0.374f);
            this.mView = view;

            mClick = view.findViewById(R.id.click);
            // The click area, image and overlay all get the same full-width height, so they cover
            // each other exactly.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            mClick.setLayoutParams(p);

            mImageView = view.findViewById(R.id.image);
            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            mImageView.setLayoutParams(p);

            View overlay = view.findViewById(R.id.overlay);
            p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            overlay.setLayoutParams(p);

            mName = view.findViewById(R.id.name);
            mCardboard = view.findViewById(R.id.cardboard);
        }
    }
}
