/*
 * Shows a scrollable list of places backed by a headless data fragment and reacts to that
 * fragment's load callbacks. onCreate finds or creates the fragment tagged "data" and starts the
 * first load only when the fragment is new. It then wires swipe-to-refresh and end-of-list
 * scrolling to the fragment's loadData and loadMoreData. The fragment reports back through
 * onLoadStart and onLoadEnd, which switch the adapter footer, the progress view, the refresh
 * spinner and a retry snackbar. When App.MODE is not 0, the action bar gains a menu for choosing a
 * device or logging out, and the chosen device name is shown as the subtitle.
 */
package com.alriza.tourmonk.VRsales;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alriza.tourmonk.VRsales.api.Result;
import com.alriza.tourmonk.VRsales.bluetooth.BluetoothActivity;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlacesActivity extends AppCompatActivity implements DataInterface {

    private static final String TAG = PlacesActivity.class.getSimpleName();
    PlaceAdapter placeAdapter;
    private RecyclerView mRecyclerView;

    SwipeRefreshLayout refreshLayout;
    private View progress;
    View mainContent;
    /**
     * Holds the last snackbar shown, so onLoadEnd can dismiss it and onSaveInstanceState can
     * record whether it is still on screen.
     */
    Snackbar snackbar;
    private BaseDataFragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment already registered under "data" is reused as it is, and loadData runs only
        // for a newly created one, so recreating the activity does not start another fetch.
        dataFragment = (BaseDataFragment) fm.findFragmentByTag("data");
        if (dataFragment == null) {
            dataFragment = new PlacesDataFragment();
            fm.beginTransaction().add(dataFragment, "data").commit();
            dataFragment.loadData();
        }

        mainContent = findViewById(R.id.main_content);
        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataFragment.loadData();
            }
        });
        progress = findViewById(R.id.list_empty_progress_bar);


        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // onLoadMore calls the base implementation before asking the fragment for the next page of
        // places.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                super.onLoadMore(current_page);
                Log.d(TAG, "onLoadMore current_page:" + current_page);
                dataFragment.loadMoreData();
            }
        });

        // The progress view is hidden at once when the fragment already holds items, as when an
        // existing fragment was found; otherwise it stays until onLoadEnd.
        ArrayList<Result> data = (ArrayList<Result>) dataFragment.getData();
        if (data != null && data.size() > 0) {
            progress.setVisibility(View.GONE);
        }
        placeAdapter = new PlaceAdapter(data);
        mRecyclerView.setAdapter(placeAdapter);

        // The subtitle is filled only when App.MODE is not 0, the same condition under which
        // onCreateOptionsMenu adds the device menu.
        if (App.MODE != 0) {
            setStatus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the progress, snackbar and spinner state and the adapter's last position for
        // onRestoreInstanceState; only a flag is kept for the snackbar, which is rebuilt by
        // showSnackbar on restore.
        outState.putBoolean("progress_visible", progress.getVisibility() == View.VISIBLE);
        outState.putBoolean("snackbar_visible", snackbar != null && snackbar.isShown());
        outState.putBoolean("refreshing", refreshLayout.isRefreshing());
        outState.putInt("last_position", placeAdapter.getLastPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        progress.setVisibility(savedInstanceState.getBoolean("progress_visible") ? View.VISIBLE : View.GONE);
        if (savedInstanceState.getBoolean("snackbar_visible")) {
            showSnackbar();
        }
        refreshLayout.setRefreshing(savedInstanceState.getBoolean("refreshing"));
        placeAdapter.setLastPosition(savedInstanceState.getInt("last_position"));
    }

    public void onLoadStart(boolean refresh) {
        Log.d(TAG, "onLoadStart refresh:" + refresh);
        // A refresh already shows the swipe spinner, so the adapter footer is enabled only for
        // load-more requests.
        if (!refresh) {
            placeAdapter.enableFooter(true);
            placeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadEnd(boolean refresh, boolean success) {
        Log.d(TAG, "  success:" + success);
        // Whatever the kind or outcome of the load, the progress view, spinner and footer are
        // cleared and any visible snackbar is dismissed; a new snackbar appears only when a
        // refresh failed, so a failed load-more ends without a message.
        progress.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        placeAdapter.enableFooter(false);
        placeAdapter.notifyDataSetChanged();

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        if (!success && refresh) {
            showSnackbar();
        }

    }

    /**
     * The snackbar stays until dismissed; its retry action turns the spinner on by hand because
     * that load is started from code rather than by a swipe.
     */
    void showSnackbar() {
        snackbar = Snackbar.make(mainContent, R.string.please_check_your_connection, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshLayout.setRefreshing(true);
                        dataFragment.loadData();
                    }
                });
        snackbar.show();
    }

    /**
     * Leaving the screen stops the shared chat service whenever one exists; recreation keeps it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!isChangingConfigurations() && App.getInstance().mChatService!=null)
            App.getInstance().mChatService.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (App.MODE != 0) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_places, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // With App.MODE 1 the device is picked from the list fetched by the data fragment; any
        // other mode opens the Bluetooth screen instead.
        if (id == R.id.select_device) {
            if (App.MODE == 1) {
                showDevicesDialog();
            } else {
                startBluetoothActivity();
            }
        } else if (id == R.id.logout) {
            logout();
        }
        return super.onOptionsItemSelected(item);
    }


    public void logout() {
        App app = App.getInstance();
        // The session, the stored session key and the chosen device are cleared, and the login
        // screen opened, only in onNext; onError and onCompleted do nothing, so on a failed call
        // the user stays on this screen.
        app.vrApi.logout(App.SESSION_ID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void result) {
                        App.SESSION_ID = "";
                        AlriZaPreferences prefs = AlriZaPreferences.getInstance(PlacesActivity.this);
                        prefs.remove("session_key");
                        prefs.remove("device_id");
                        prefs.remove("device_name");
                        startActivity(new Intent(PlacesActivity.this, LoginActivity.class));
                        finish();
                    }
                });
    }

    private void showDevicesDialog() {
        // Names and ids are parallel lists filled together by the fragment, so the tapped index
        // selects matching entries; both are read again at tap time, because a later device fetch
        // replaces the lists.
        ArrayList<String> deviceNames = ((PlacesDataFragment) dataFragment).getDeviceNames();
        String[] items = new String[deviceNames.size()];
        deviceNames.toArray(items);
        AlertDialog.Builder builder = new AlertDialog.Builder(PlacesActivity.this);
        builder.setTitle("Select device")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String deviceId = ((PlacesDataFragment) dataFragment).getDeviceIds().get(which);
                        String deviceName = ((PlacesDataFragment) dataFragment).getDeviceNames().get(which);
                        AlriZaPreferences.getInstance(PlacesActivity.this).putString("device_id", deviceId);
                        AlriZaPreferences.getInstance(PlacesActivity.this).putString("device_name", deviceName);
                        setStatus();
                    }
                });
        builder.show();
    }


    public void startBluetoothActivity() {
        startActivity(new Intent(this, BluetoothActivity.class));
    }

    private void setStatus() {
        // Shows the device name stored by showDevicesDialog, or an empty subtitle when none is
        // stored.
        getSupportActionBar().setSubtitle(AlriZaPreferences.getInstance(this).getString("device_name", ""));
    }
}
