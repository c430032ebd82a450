/*
 * Device registration form. The submit click parses the number field as a long and hands it, with
 * the name, to the hosting activity through onButtonPressed. An empty field, or text that
 * Long.parseLong rejects, shows a toast instead of reaching the host. The host acts as the
 * listener from onAttach to onDetach.
 */
package cz.quadelia.mft.fragment.welcomedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cz.quadelia.mft.R;

public class DeviceRegisterFragment extends Fragment {

    private OnDeviceInteractionListener mListener;

    public DeviceRegisterFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host to implement the listener, so a mismatched activity fails as soon as
        // it attaches.
        if (context instanceof OnDeviceInteractionListener) {
            mListener = (OnDeviceInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnOrganizationInteractionListener");
        }
    }

    /**
     * Forwards to the host only while attached. After onDetach the call is dropped silently, with
     * no toast.
     */
    public void onButtonPressed(Long phoneNumber, String name) {
        if (mListener != null) {
            mListener.onDeviceSubmited(phoneNumber, name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ww_device, container, false);
        final TextView deviceNumber = view.findViewById(R.id.device_number);
        final TextView deviceName = view.findViewById(R.id.device_name);
        final Button submitButton = view.findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOk stays true only when the field is non-empty and parses. For example, "12a"
                // makes parseLong throw NumberFormatException, which sets isOk to false and shows
                // the toast. A value above Long.MAX_VALUE fails the same way.
                boolean isOk = true;
                if (deviceNumber.getText().length() > 0) {
                    try {
                        onButtonPressed(Long.parseLong(deviceNumber.getText().toString()), deviceName.getText().toString());
                    } catch(NumberFormatException nfe) {
                        isOk = false;
                    }
                } else {
                    isOk = false;
                }
                if (!isOk) {
                    Toast.makeText(getActivity(), getString(R.string.set_device_name_number), Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference makes later onButtonPressed calls do nothing.
        mListener = null;
    }

    public interface OnDeviceInteractionListener {
        void onDeviceSubmited(Long phoneNumber, String name);
    }
}
