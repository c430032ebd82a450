/*
 * Lists the points from the shared config in a RecyclerView, sorted by name. Row actions come back
 * through IPointSelectorListener, either to show a point on the map or to delete it. Deletion has
 * two steps: deletePoint asks for confirmation and starts PointIntentService with operation 9. The
 * service's result broadcast, received only while the activity is resumed, then removes the point
 * from the list and the config, logs it and updates the adapter. onResume registers that receiver
 * and reloads the list, and onPause unregisters it.
 */
package cz.quadelia.mft.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.interfaces.IPointSelectorListener;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.service.PointIntentService;
import cz.quadelia.mft.viewadapter.PointListRecyclerViewAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PointListActivity extends AppCompatActivity implements IPointSelectorListener {
    /**
     * The adapter holds this same list instance, so it is only changed in place (clear, addAll,
     * remove) and never replaced.
     */
    private ArrayList<PointDto> mPoints;

    // POI list
    private PointListRecyclerViewAdapter mListAdapter;

    // POI receiver
    private PointServiceReceiver mPointServiceReceiver;

    /**
     * Point service receiver
     */
    private class PointServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast counts only when the done flag is true and a point is attached. Anything
            // else, including a result without the flag, shows the cannot-perform toast.
            if(intent != null && intent.getBooleanExtra("cz.quadelia.mft.EXTRA_POI_CHANGE_DONE", false) && intent.hasExtra("cz.quadelia.mft.EXTRA_POI")){
                final PointDto pointDto = intent.getParcelableExtra("cz.quadelia.mft.EXTRA_POI");
                if(pointDto != null) {
                    if (Singleton.getInstance().getConfig() != null) {
                        // update singleton config (9 = delete operation)
                        final int operation = intent.getIntExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 1);
                        if(operation == 9){
                            // index follows the iterator's position so that notifyItemRemoved gets
                            // the removed row. The loop breaks right after the removal, so the
                            // later increment never applies.
                            int index = 0;
                            // delete
                            for (Iterator<PointDto> iterator = mPoints.iterator(); iterator.hasNext(); index++) {
                                PointDto savedPoint = iterator.next();
                                // Points are matched by idPoi rather than by object, because the
                                // broadcast carries a parcelled copy. savedPoint came from
                                // config.points through addAll, so the same object is removed from
                                // the config.
                                if (savedPoint.idPoi.equals(pointDto.idPoi)) {
                                    iterator.remove();
                                    Singleton.getInstance().getConfig().points.remove(savedPoint);

                                    // add a log entry
                                    Singleton.getInstance().getLogList().add(0,
                                            new LogEntryDto(Calendar.getInstance().getTime(), getString(R.string.poi_deleted)));

                                    // notify adapter
                                    mListAdapter.notifyItemRemoved(index);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            else {
                Toast.makeText(PointListActivity.this, R.string.cannot_perform_operation, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Load points
     */
    private void loadPoints(){
        // Refilled from the config on each call, so the list always mirrors config.points at that
        // moment.
        mPoints.clear();
        mPoints.addAll(Singleton.getInstance().getConfig().points);

        // sort by point name
        final Collator localizedCollator = Collator.getInstance();
        // The default-locale Collator orders names by local alphabet rules rather than by raw char
        // codes.
        Collections.sort(mPoints, new Comparator<PointDto>() {
            @Override
            public int compare(PointDto o1, PointDto o2) {
                // Points without names sort after all named ones, and two unnamed points compare
                // equal. For example, "b", null, "a" becomes "a", "b", null.
                if(o1.name != null && o2.name != null){
                    return localizedCollator.compare(o1.name, o2.name);
                }
                else if(o1.name == null){
                    return o2.name == null ? 0 : 1;
                }
                return -1;
            }
        });

        // notify adapter about data set changes
        if(mListAdapter != null)
            mListAdapter.notifyDataSetChanged();
    }

    private void newPoint(){
        // open the map for adding a new point
        final Intent intentPointActivity = new Intent(getApplicationContext(), MapActivity.class);
        // MapActivity passes its intent extras to the map fragment as arguments, so this flag
        // reaches the fragment.
        intentPointActivity.putExtra("cz.quadelia.mft.NEW_POINT_EVENT", true);
        startActivity(intentPointActivity);
    }

    /**
     * Delete point with confirmation dialog
     * @param point point
     */
    @Override
    public void deletePoint(final PointDto point){
        // Nothing is deleted until the user confirms. The removal itself happens when the
        // service's broadcast arrives.
        new AlertDialog.Builder(this)
                .setTitle(R.string.point_deleting_title)
                .setMessage(R.string.point_deleting_message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete point (operation 9)
                        Intent intent = new Intent(PointListActivity.this, PointIntentService.class);
                        intent.putExtra("cz.quadelia.mft.EXTRA_POI", point);
                        // Operation 9 must match the value the receiver checks for deletion.
                        intent.putExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 9);
                        startService(intent);
                    }})
                .setNegativeButton(android.R.string.no, null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_list);
        
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // initialize POI list
        mPoints = new ArrayList<>();

        // initialize list adapter
        final RecyclerView listView = findViewById(R.id.point_list_view);
        // The adapter gets the shared list and this activity as the listener for row actions.
        mListAdapter = new PointListRecyclerViewAdapter(mPoints, R.layout.activity_point_list_item, this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new DividerItemDecoration(listView.getContext(), layoutManager.getOrientation()));
        listView.setAdapter(mListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu
        getMenuInflater().inflate(R.menu.menu_point_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // home
                onBackPressed();
                return true;
            case R.id.new_point:
                newPoint();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here matches the registration in onResume. Broadcasts sent while the
        // activity is paused are not received.
        super.onPause();

        // unregister receiver
        unregisterReceiver(mPointServiceReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register receiver
        final IntentFilter statusIntentFilter = new IntentFilter("cz.quadelia.mft.BROADCAST_POI_UPDATING_RESULT");
        // The filter takes the POI result action and the default category.
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // A new receiver is created on every resume, matching the one unregistered on pause.
        mPointServiceReceiver = new PointServiceReceiver();
        registerReceiver(mPointServiceReceiver, statusIntentFilter);

        // Reloaded on every resume, so changes made to config.points while the activity was in the
        // background show up.
        loadPoints();
    }

    @Override
    public void showPointOnMap(PointDto point) {
        // invoke activity for showing point on map
        final Intent intentMapActivity = new Intent(getApplicationContext(), MapActivity.class);
        // The point id travels in the intent extras, which MapActivity passes to its map fragment
        // as arguments.
        intentMapActivity.putExtra("cz.quadelia.mft.ZOOM_TO_POINT_ID", point.idPoi);
        startActivity(intentMapActivity);
    }
}
