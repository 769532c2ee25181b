/*
 * Loads a place's contents from the VR API in pages of 30 into a list shared through the base
 * class's getData, and reports each load to the attached DataInterface. loadData replaces the list
 * with the page at offset 0, and loadMoreData appends the page at offset start. Each success sets
 * start to the list size, so the next request continues right after the last item received.
 * Requests run on the IO scheduler, and results are delivered and applied on the main thread.
 */
package com.alriza.tourmonk.VRsales;

import android.os.Bundle;

import com.alriza.tourmonk.VRsales.api.Content;
import com.alriza.tourmonk.VRsales.api.ContentsResponse;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContentsDataFragment extends BaseDataFragment {
    private static final int COUNT = 30;

    private ArrayList<Content> contents = new ArrayList<>();

    public ContentsDataFragment() {
        // Hands the same list to getData, so readers see later updates.
        this.data = contents;
    }

    public static ContentsDataFragment newInstance(long placeId) {
        ContentsDataFragment f = new ContentsDataFragment();
        Bundle args = new Bundle();
        args.putLong("placeId", placeId);
        f.setArguments(args);
        return f;
    }

    public long getPlaceId() {
        // Works only for instances built by newInstance, which stores the place id under placeId.
        return getArguments().getLong("placeId");
    }

    @Override
    public void loadData() {
        try {
            // initial set to true marks the first page, so the listener can tell a refresh from
            // paging.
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
                        public void onNext(ContentsResponse contentsResponse) {
                            // Cleared first so a repeated loadData replaces the list instead of
                            // adding a second first page.
                            contents.clear();
                            contents.addAll(contentsResponse.getResults());
                            // 30 results set start to 30, the offset used by the next
                            // loadMoreData.
                            start = contents.size();
                            if (dataInterface != null) {
                                dataInterface.onLoadEnd(true, true);
                            }
                        }
                    });
        } catch (Exception e) {
            // Setup exceptions are only printed, and no onLoadEnd follows the onLoadStart.
            e.printStackTrace();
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
                            contents.addAll(activitiesResponse.getResults());
                            // A short page advances start by its real count: 30 + 12 gives 42.
                            start = contents.size();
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
