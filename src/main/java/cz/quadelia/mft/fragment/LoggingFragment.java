/*
 * Shows an in-app activity log, newest first, in a RecyclerView backed by the list held in
 * Singleton, so entries outlive this fragment and its views. Entries arrive through
 * appendLogEntry, called directly or by LoggingReceiver when a local BROADCAST_LOGGER intent
 * carries EXTRA_LOG_TO_APPEND. The receiver is registered in onResume and removed in onPause, both
 * through the activity kept from onAttach. onCreateView builds the adapter over the shared list,
 * so every later notifyDataSetChanged redraws whatever that list holds.
 */
package cz.quadelia.mft.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.viewadapter.LoggingRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class LoggingFragment extends Fragment {
    private static int MAX_LOG_SIZE = 200;

    public LoggingFragment() {
    }

    @SuppressWarnings("unused")
    public static LoggingFragment newInstance() {
        return new LoggingFragment();
    }

    //ButterKnife components
    Unbinder unbinder;

    @BindView(R.id.logList)
    RecyclerView logList;

    private Activity mParentActivity;

    //List items
    LoggingRecyclerViewAdapter mAdapter;
    LoggingReceiver mLoggingReceiver;

    /**
     * Inserts at index 0 so the newest entry comes first, then drops the oldest one if the list
     * grew past MAX_LOG_SIZE: at 200 entries an add makes 201, and the entry at index 200 is
     * removed. Only one removal happens, so the bound holds as long as the list was within it
     * beforehand. The adapter is refreshed only once the view has been created.
     */
    public void appendLogEntry(LogEntryDto log) {
        Singleton.getInstance().getLogList().add(0, log);

        if(Singleton.getInstance().getLogList().size() > MAX_LOG_SIZE)
            Singleton.getInstance().getLogList().remove(Singleton.getInstance().getLogList().size() - 1);

        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void appendLogEntry(String what) {
        appendLogEntry(new LogEntryDto(Calendar.getInstance().getTime(), what));
    }

    /**
     * Copies the first min(number, size) entries, which are the newest ones; a number of zero or
     * less, or an empty log, returns an empty list.
     */
    public ArrayList<LogEntryDto> getLastEntries(int number) {
        ArrayList<LogEntryDto> logListToReturn = new ArrayList<LogEntryDto>();

        for(int i = 0; i < number; i++) {
            if(Singleton.getInstance().getLogList().size() > i)
                logListToReturn.add(Singleton.getInstance().getLogList().get(i));
        }

        return logListToReturn;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(!(context instanceof Activity))
            throw new RuntimeException(context.toString()
                    + " must be an activity");

        mParentActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // A retained instance keeps its fields across activity recreation, while onAttach runs
        // again for the new activity and replaces mParentActivity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_logging_list, container, false);

        unbinder = ButterKnife.bind(this, view);

        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(view.getContext());
        logList.setLayoutManager(recyclerLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(logList.getContext(), recyclerLayoutManager.getOrientation());
        logList.addItemDecoration(dividerItemDecoration);

        mAdapter = new LoggingRecyclerViewAdapter(Singleton.getInstance().getLogList());
        logList.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Must mirror the registration in onResume; it relies on mParentActivity, which is cleared
        // only later, in onDetach.
        LocalBroadcastManager.getInstance(mParentActivity.getApplicationContext()).unregisterReceiver(mLoggingReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Catches up with entries that other code added to the shared list while this fragment was
        // not showing.
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();

        IntentFilter intentFilter = new IntentFilter("cz.quadelia.mft.BROADCAST_LOGGER");
        // A new receiver is created on each resume, so the instance passed to unregisterReceiver
        // in onPause is the one registered here.
        mLoggingReceiver = new LoggingReceiver();
        LocalBroadcastManager.getInstance(mParentActivity.getApplicationContext()).registerReceiver(mLoggingReceiver, intentFilter);
    }

    public class LoggingReceiver extends BroadcastReceiver {
        private LoggingReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without this extra, such as the bare BROADCAST_LOGGER that
            // SituationListFragment sends after a download, adds nothing and only redraws the
            // list.
            if(intent.hasExtra("cz.quadelia.mft.EXTRA_LOG_TO_APPEND"))
                appendLogEntry(intent.getStringExtra("cz.quadelia.mft.EXTRA_LOG_TO_APPEND"));

            if(mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }
}
