/*
 * Pairing screen form. It fills three fields from the default shared preferences. When the submit
 * button is pressed, it passes the acceptance key, the number parsed as a long and the device name
 * to the hosting activity. The host becomes the listener in onAttach and is dropped in onDetach,
 * so a click after detaching does nothing. onCreate loads the preferences before onCreateView
 * reads them, and the fragment lifecycle guarantees that order.
 */
package cz.quadelia.mft.fragment.welcomedialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cz.quadelia.mft.R;

public class DevicePairingFragment extends Fragment {

    /**
     * Host activity that receives the submitted data. It is null before onAttach and after
     * onDetach, and the submit click checks for that.
     */
    private OnPairingInteractionListener mListener;
    private SharedPreferences mSharedPref;

    public DevicePairingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive the pairing data, instead of failing
        // later on the first click.
        if (context instanceof OnPairingInteractionListener) {
            mListener = (OnPairingInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPairingInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ww_pairing, container, false);

        final EditText acceptanceKey = view.findViewById(R.id.acceptance_key);
        // Each field is filled only when its key exists, so a first run shows empty fields rather
        // than default values such as "" or 0.
        if (mSharedPref.contains("pref_acceptance_key")) {
            acceptanceKey.setText(mSharedPref.getString("pref_acceptance_key", ""));
        }

        final EditText phoneNumber = view.findViewById(R.id.phone_number);
        if (mSharedPref.contains("pref_device_number")) {
            // The number is stored as a long, so it is turned back into text: a stored 420123
            // shows as "420123". Leading zeros typed earlier are not kept, because the long cannot
            // hold them.
            phoneNumber.setText(String.valueOf(mSharedPref.getLong("pref_device_number", 0)));
        }

        final EditText deviceName = view.findViewById(R.id.device_name);
        if (mSharedPref.contains("pref_device_name")) {
            deviceName.setText(mSharedPref.getString("pref_device_name", ""));
        }

        final Button submitButton = view.findViewById(R.id.pairingOk);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number field sends nothing. Text that Long.parseLong rejects (spaces,
                // dashes, or a value beyond the long range) shows a toast. The key and name may be
                // empty.
                if (mListener != null && !phoneNumber.getText().toString().isEmpty()) {
                    try {
                        mListener.onPairDeviceSubmited(
                                acceptanceKey.getText().toString(),
                                Long.parseLong(phoneNumber.getText().toString()),
                                deviceName.getText().toString());
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(getActivity(), getString(R.string.set_device_name_number), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps the fragment from calling an activity it is no longer
        // attached to.
        mListener = null;
    }

    public interface OnPairingInteractionListener {
        void onPairDeviceSubmited(String key, Long phoneNumber, String name);
    }
}
