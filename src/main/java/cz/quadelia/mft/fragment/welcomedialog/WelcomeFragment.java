package cz.quadelia.mft.fragment.welcomedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.quadelia.mft.R;

/**
 * First welcome-dialog step: the user either creates a new organization or pairs this device with
 * an existing one, and the host activity is told which way was chosen.
 */
public class WelcomeFragment extends Fragment {

    private OnWelcomeInteractionListener mListener;

    public WelcomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws.
        if (context instanceof OnWelcomeInteractionListener) {
            mListener = (OnWelcomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnWelcomeInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ww_welcome, container, false);
        final Button newOrganizationButton = view.findViewById(R.id.new_organization);
        final Button pairButton = view.findViewById(R.id.pair_with_existing);

        newOrganizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onWaySelected(true);
                }
            }
        });
        pairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onWaySelected(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnWelcomeInteractionListener {
        void onWaySelected(boolean isOrganization);
    }
}
