/*
 * Loads a place's content list page by page from the VR API into a list shared with the base
 * class, and reports progress to the attached DataInterface. loadData replaces the list with the
 * first page, and each successful page sets start to the list size, so loadMoreData asks for the
 * next offset. Requests run on the IO scheduler and results arrive on the main thread, so the list
 * is only changed there. In App.MODE 1, loadData also fetches the paired devices, and in App.MODE
 * 0 it downloads the first page's images on a background thread.
 */
package com.alriza.tourmonk.VRsales;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.alriza.cardboard.viewer.imaging.ImageUtils;
import com.alriza.tourmonk.VRsales.api.Content;
import com.alriza.tourmonk.VRsales.api.ContentsResponse;
import com.alriza.tourmonk.VRsales.api.Device;
import com.alriza.tourmonk.VRsales.api.DevicesResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivitiesDataFragment extends BaseDataFragment {
    private static final String TAG = ActivitiesDataFragment.class.getSimpleName();

    /**
     * Page size for the first load and for each further page; with full pages the offsets run 0,
     * 10, 20.
     */
    private static final int COUNT = 10;
    private static final int DEVICE_LIMIT = 10;
    /**
     * Upper bound on how many images cacheUrls downloads from one page.
     */
    private static final int CACHE_LIMIT = 10;

    private ArrayList<Content> activities = new ArrayList<>();
    /**
     * deviceNames and deviceIds are parallel: the name at index i belongs to the push player id at
     * index i.
     */
    private ArrayList<String> deviceNames = new ArrayList<>();
    private ArrayList<String> deviceIds = new ArrayList<>();

    public ActivitiesDataFragment() {
        // Hands the same list object to getData, so readers see every later clear and addAll.
        this.data = activities;
    }

    /**
     * Each device load replaces these lists instead of clearing them, so fetch them again after
     * loading rather than keeping an earlier reference.
     */
    public ArrayList<String> getDeviceNames() {
        return deviceNames;
    }

    public ArrayList<String> getDeviceIds() {
        return deviceIds;
    }

    public static ActivitiesDataFragment newInstance(long placeId) {
        ActivitiesDataFragment f = new ActivitiesDataFragment();
        Bundle args = new Bundle();
        args.putLong("placeId", placeId);
        f.setArguments(args);
        return f;
    }

    /**
     * Needs the arguments stored by newInstance; without them getArguments returns null.
     */
    public long getPlaceId() {
        return getArguments().getLong("placeId");
    }

    @Override
    public void loadData() {
        try {
            if (dataInterface != null) {
                dataInterface.onLoadStart(true);
            }
            app.vrApi.getContents(App.SESSION_ID, getPlaceId(), 0, COUNT)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ContentsResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (dataInterface != null) {
                                dataInterface.onLoadEnd(true, false);
                            }
                        }

                        @Override
                        public void onNext(ContentsResponse activitiesResponse) {
                            // Clearing first makes a reload replace the list instead of adding a
                            // second copy of the first page.
                            activities.clear();
                            final List<Content> results = activitiesResponse.getResults();
                            activities.addAll(results);
                            // Offset for the next page: 10 results give start 10, which
                            // loadMoreData passes on.
                            start = activities.size();
                            if (dataInterface != null) {
                                dataInterface.onLoadEnd(true, true);
                            }

                            // The page's results go to a plain thread so the image downloads stay
                            // off the main thread.
                            if (App.MODE == 0) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cacheUrls(getContext(), results);
                                    }
                                }).start();
                            }
                        }
                    });

            if (App.MODE == 1) {
                app.vrApi.getDevices(App.SESSION_ID, 0, DEVICE_LIMIT)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DevicesResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            // A failed device fetch leaves the earlier device lists in place and
                            // sends no DataInterface callback.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(DevicesResponse devicesResponse) {
                                deviceNames = new ArrayList<>();
                                deviceIds = new ArrayList<>();
                                final List<Device> results = devicesResponse.getResults();
                                for (Device device : results) {
                                    // Only devices with a push registration are kept, because a
                                    // player id is needed to address them.
                                    if (device.getOnesignal_registration() != null) {
                                        deviceNames.add(device.getName());
                                        deviceIds.add(device.getOnesignal_registration().getPlayer_id());
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Exceptions thrown while building the requests are only printed, and no onLoadEnd
            // follows the onLoadStart sent above.
            e.printStackTrace();
        }
    }

    public static void cacheUrls(Context context, List<Content> activities) {
        int count = 0;
        for (Content content : activities) {
            // Stops after CACHE_LIMIT downloads, even if the page holds more items.
            if (count >= CACHE_LIMIT) {
                break;
            }
            ImageUtils.downloadImage(context, content.getLeft_content_url(), Environment.getExternalStorageDirectory() + "/cache_image.jpg");
            count++;
        }
    }

    @Override
    public void loadMoreData() {
        try {
            if (dataInterface != null) {
                dataInterface.onLoadStart(false);
            }
            app.vrApi.getContents(App.SESSION_ID, getPlaceId(), start, COUNT)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ContentsResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (dataInterface != null) {
                                dataInterface.onLoadEnd(false, false);
                            }
                        }

                        @Override
                        public void onNext(ContentsResponse activitiesResponse) {
                            activities.addAll(activitiesResponse.getResults());
                            // Appending and then recounting keeps start equal to the number of
                            // items held: 10 + 7 gives 17 for the next request.
                            start = activities.size();
                            if (dataInterface != null) {
                                dataInterface.onLoadEnd(false, true);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
