/*
 * Shows one place's list from a BaseDataFragment kept in the fragment manager under the tag
 * "data", so the loaded items survive recreation. onCreate chooses the fragment and adapter by
 * EXTRA_CONTENTS, wires swipe refresh to loadData and end-of-list scrolling to loadMoreData, and
 * gives the adapter the fragment's own list. onLoadStart and onLoadEnd toggle the footer and
 * spinners, refresh the adapter and show a retry snackbar. The menu chooses a target device or
 * logs out.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alriza.tourmonk.VRsales.api.Content;
import com.alriza.tourmonk.VRsales.bluetooth.BluetoothActivity;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A place's screen: its activities, or its contents when started with EXTRA_CONTENTS. The data
 * fragment, list, refresh, paging and retry snackbar work as in PlacesActivity; the activities
 * screen also offers its menu in MODE 1 and 2.
 */
public class PlaceActivity extends AppCompatActivity implements DataInterface {
    public static final String EXTRA_PLACE_ID = "place_id";
    public static final String EXTRA_CONTENTS = "contents";

    /**
     * Looked up by tag, so a recreated activity reuses the same fragment and its list instead of
     * loading again.
     */
    private BaseDataFragment dataFragment;
    private RecyclerView.Adapter adapter;
    /** The contents screen's adapter, which has a loading footer; null on the activities screen. */
    private ContentAdapter contentAdapter;
    /**
     * Taken from EXTRA_CONTENTS; it decides the fragment type, the adapter and whether the menu is
     * shown.
     */
    private boolean contents;
    private SwipeRefreshLayout refreshLayout;
    private View progress;
    private View mainContent;
    /**
     * Kept so a later onLoadEnd can dismiss a retry prompt that is still showing.
     */
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        contents = getIntent().getBooleanExtra(EXTRA_CONTENTS, false);
        // 0 when the extra is missing.
        long placeId = getIntent().getLongExtra(EXTRA_PLACE_ID, 0);

        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (BaseDataFragment) fm.findFragmentByTag("data");
        // Only the first creation makes a fragment and starts a load; after a rotation the kept
        // fragment and its data are used as they are.
        if (dataFragment == null) {
            dataFragment = contents ? ContentsDataFragment.newInstance(placeId) : ActivitiesDataFragment.newInstance(placeId);
            fm.beginTransaction().add(dataFragment, "data").commit();
            dataFragment.loadData();
        }

        mainContent = findViewById(R.id.main_content);
        refreshLayout = findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads from the start; onLoadEnd stops the spinner.
                dataFragment.loadData();
            }
        });
        progress = findViewById(R.id.list_empty_progress_bar);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Reaching the end of the list asks the fragment for more; the page number the listener
        // counts is not passed on.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                dataFragment.loadMoreData();
            }
        });

        // The adapter shares the fragment's list, so items the fragment adds appear after
        // onLoadEnd calls notifyDataSetChanged.
        ArrayList<Content> data = (ArrayList<Content>) dataFragment.getData();
        // Hides the empty-list spinner at once when a kept fragment already holds items.
        if (data.size() > 0) {
            progress.setVisibility(View.GONE);
        }
        if (contents) {
            // Both fields point to the same adapter; contentAdapter stays null on the activities
            // screen, and the load callbacks test for that.
            adapter = contentAdapter = new ContentAdapter(data);
        } else {
            adapter = new ActivityAdapter(data);
        }
        recyclerView.setAdapter(adapter);

        // The subtitle with the chosen device appears only when panoramas go to another device.
        if (App.MODE != 0) {
            setStatus();
        }
    }

    @Override
    public void onLoadStart(boolean refresh) {
        // Only a load-more on the contents screen shows the loading footer; a refresh relies on
        // the swipe spinner.
        if (!refresh && contentAdapter != null) {
            contentAdapter.enableFooter(true);
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadEnd(boolean refresh, boolean success) {
        // Both spinners stop whatever the outcome, and the footer is removed before the list is
        // refreshed.
        progress.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (contentAdapter != null) {
            contentAdapter.enableFooter(false);
        }
        adapter.notifyDataSetChanged();
        // Every load end clears an old retry prompt, so a successful load also removes it.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // Only a failed refresh offers a retry; a failed load-more just loses its footer.
        if (!success && refresh) {
            snackbar = Snackbar.make(mainContent, R.string.please_check_your_connection, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the refresh spinner while the retried load runs.
                            refreshLayout.setRefreshing(true);
                            dataFragment.loadData();
                        }
                    });
            snackbar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu appears only on the activities screen, and only when panoramas go to another
        // device.
        if (App.MODE != 0 && !contents) {
            getMenuInflater().inflate(R.menu.menu_places, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.select_device) {
            // MODE 1 picks from the fragment's device list. Any other mode that reaches here,
            // which is MODE 2 since the menu needs a nonzero mode, opens the Bluetooth screen.
            if (App.MODE == 1) {
                showDevicesDialog();
            } else {
                startActivity(new Intent(this, BluetoothActivity.class));
            }
        } else if (id == R.id.logout) {
            logout();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDevicesDialog() {
        // The cast holds because the menu exists only on the activities screen, where the fragment
        // is an ActivitiesDataFragment.
        ActivitiesDataFragment fragment = (ActivitiesDataFragment) dataFragment;
        // names and ids are parallel lists, so the tapped index selects the matching pair from
        // both.
        final ArrayList<String> names = fragment.getDeviceNames();
        final ArrayList<String> ids = fragment.getDeviceIds();
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_device)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlriZaPreferences prefs = AlriZaPreferences.getInstance(PlaceActivity.this);
                        // Saves the choice under "device_id" and "device_name"; setStatus then
                        // shows the name at once.
                        prefs.putString("device_id", ids.get(which));
                        prefs.putString("device_name", names.get(which));
                        setStatus();
                    }
                })
                .show();
    }

    /**
     * As PlacesActivity.logout; the pairing screen starts a new task, so the places screen behind
     * this one goes too.
     */
    private void logout() {
        // Tells the server to end this session key; local state is cleared only after it answers.
        App.getInstance().vrApi.logout(App.SESSION_ID)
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
                        // Clears the key in memory and in storage, along with the device choice,
                        // so LoginActivity shows the pairing form instead of skipping ahead.
                        App.SESSION_ID = "";
                        AlriZaPreferences prefs = AlriZaPreferences.getInstance(PlaceActivity.this);
                        prefs.remove("session_key");
                        prefs.remove("device_id");
                        prefs.remove("device_name");
                        Intent intent = new Intent(PlaceActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    private void setStatus() {
        // Shows an empty subtitle when no device has been chosen.
        getSupportActionBar().setSubtitle(AlriZaPreferences.getInstance(this).getString("device_name", ""));
    }
}
