/*
 * Holds the places list and, when App.MODE is 1, a device list; both are fetched through app.vrApi
 * on an io thread, with results delivered on the main thread. loadData fetches the first COUNT
 * places from offset 0 and replaces the list, while loadMoreData fetches COUNT more from offset
 * start and appends them. After each successful places fetch, start is set to the list size, so
 * the next page begins where the list ends. Each places load calls dataInterface.onLoadStart and
 * onLoadEnd, with refresh true for loadData and false for loadMoreData, and skips those calls
 * while dataInterface is null.
 */
package com.alriza.tourmonk.VRsales;

import com.alriza.tourmonk.VRsales.api.CollectionsResponse;
import com.alriza.tourmonk.VRsales.api.Device;
import com.alriza.tourmonk.VRsales.api.DevicesResponse;
import com.alriza.tourmonk.VRsales.api.Result;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlacesDataFragment extends BaseDataFragment {
    private static final int COUNT = 10;
    private static final int DEVICE_LIMIT = 10;
    /**
     * The constructor points the inherited data field at this list, and the list is only cleared
     * and appended to, never reassigned, so that reference keeps matching the contents.
     */
    private ArrayList<Result> places = new ArrayList<>();
    /**
     * Parallel lists in which the same index describes the same device; each successful device
     * fetch replaces both lists rather than clearing them.
     */
    private ArrayList<String> deviceNames = new ArrayList<>();
    private ArrayList<String> deviceIds = new ArrayList<>();

    public PlacesDataFragment() {
        super();
        data = places;
    }

    public ArrayList<String> getDeviceNames() {
        return deviceNames;
    }

    public ArrayList<String> getDeviceIds() {
        return deviceIds;
    }

    @Override
    public void loadData() {
        try {
            if (dataInterface != null)
                dataInterface.onLoadStart(true);
            // Example: with COUNT 10 a refresh asks for offset 0 and count 10; if 10 places come
            // back, start becomes 10 for the next page.
            app.vrApi.getCollections(App.SESSION_ID, 0, COUNT)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CollectionsResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (dataInterface != null)
                                dataInterface.onLoadEnd(true, false);
                        }

                        @Override
                        public void onNext(CollectionsResponse placesResponse) {
                            places.clear();
                            places.addAll(placesResponse.getResults());
                            start = places.size();
                            if (dataInterface != null)
                                dataInterface.onLoadEnd(true, true);
                        }
                    });

            // The device fetch runs alongside the places fetch and reports nothing to
            // dataInterface; when it fails, the previous device lists stay in place.
            if (App.MODE == 1) {
                app.vrApi.getDevices(App.SESSION_ID, 0, DEVICE_LIMIT)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DevicesResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(DevicesResponse devicesResponse) {
                                // Devices without a OneSignal registration are skipped for both
                                // lists together, so names and player ids stay aligned by index.
                                deviceNames = new ArrayList<String>();
                                deviceIds = new ArrayList<String>();
                                List<Device> results = devicesResponse.getResults();
                                for (Device device : results) {
                                    if (device.getOnesignal_registration() != null) {
                                        deviceNames.add(device.getName());
                                        deviceIds.add(device.getOnesignal_registration().getPlayer_id());
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Catches only exceptions thrown while setting up the requests; failures of the
            // requests themselves arrive in onError.
            e.printStackTrace();
        }
    }

    @Override
    public void loadMoreData() {
        try {
            if (dataInterface != null)
                dataInterface.onLoadStart(false);
            // Example: after 10 places start is 10, so this asks for offset 10 and count 10; if 4
            // come back, start becomes 14.
            app.vrApi.getCollections(App.SESSION_ID, start, COUNT)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CollectionsResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed page leaves places and start unchanged, so the next scroll
                            // to the end asks for the same offset again.
                            e.printStackTrace();
                            if (dataInterface != null)
                                dataInterface.onLoadEnd(false, false);
                        }

                        @Override
                        public void onNext(CollectionsResponse placesResponse) {
                            places.addAll(placesResponse.getResults());
                            start = places.size();
                            if (dataInterface != null)
                                dataInterface.onLoadEnd(false, true);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
