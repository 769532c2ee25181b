/*
 * Base for retained fragments that load list data and report load start and end to the host
 * activity, if it implements DataInterface. Subclasses override loadData and loadMoreData and keep
 * start as the next page offset.
 */
package com.alriza.tourmonk.VRsales;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseDataFragment extends Fragment {
    protected App app = App.getInstance();

    // dataInterface for notifying calling activity
    protected DataInterface dataInterface;

    protected int start;

    protected Object data;

    public Object getData() {
        return data;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof DataInterface) {
            this.dataInterface = (DataInterface) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; subclass callbacks check for null and stop reporting.
        dataInterface = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so loaded data and start survive activity recreation.
        setRetainInstance(true);
    }

    public void loadData() {
    }

    public void loadMoreData() {
    }
}
