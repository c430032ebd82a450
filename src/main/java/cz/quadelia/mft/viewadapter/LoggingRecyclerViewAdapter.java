/*
 * Feeds a list of LogEntryDto items to a RecyclerView, one row per entry showing its formatted
 * time and its text; the ViewHolder gets its two TextViews from ButterKnife.bind.
 */
package cz.quadelia.mft.viewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.dto.LogEntryDto;

import java.util.ArrayList;

public class LoggingRecyclerViewAdapter extends RecyclerView.Adapter<LoggingRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<LogEntryDto> mValues;

    View view;

    public LoggingRecyclerViewAdapter(ArrayList<LogEntryDto> items) {
        // The caller's list is kept, not copied, so the caller must notify the adapter after
        // changing it.
        mValues = items;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        LogEntryDto logEntry = mValues.get(position);

        // getLogDate must be non-null; its milliseconds are formatted by DateTimeHelper with the
        // row's context.
        holder.logTime.setText(DateTimeHelper.getTimeString(logEntry.getLogDate().getTime(), holder.itemView.getContext()));
        holder.logText.setText(logEntry.getLogText());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view keeps only the most recently inflated row.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_logging_list_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.logTime)
        TextView logTime;
        @BindView(R.id.logText)
        TextView logText;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
