/*
 * Organization sign-up form. It collects an organization name, a user name, a password and a
 * country picked from a spinner of localized country names. Two sorted maps link display names and
 * upper-case ISO codes in both directions. One map fills the spinner and reads it back; the other
 * finds the default entry from the network or locale country. On submit, the selected name is
 * mapped back to its code and all four values go to the host activity, which onAttach requires and
 * onDetach clears.
 */
package cz.quadelia.mft.fragment.welcomedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cz.quadelia.mft.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class OrganizationFragment extends Fragment {

    private OnOrganizationInteractionListener mListener;

    public OrganizationFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnOrganizationInteractionListener) {
            mListener = (OnOrganizationInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnOrganizationInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Package-visible view references. They are set in onCreateView and read later by the submit
     * click.
     */
    EditText mOrgName;
    EditText mUserName;
    EditText mPassword;
    Spinner mCountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ww_organization, container, false);
        mOrgName = view.findViewById(R.id.org_name);
        mUserName = view.findViewById(R.id.user_name);
        mPassword = view.findViewById(R.id.password);
        mCountry = view.findViewById(R.id.country);

        final Button submitButton = view.findViewById(R.id.submit);

        //set country spinner
        final Map<String, String> countryNames = new TreeMap<>();
        // countryNames maps a display name to its code. Because it is a TreeMap, the spinner list
        // comes out in alphabetical order of names. countryCodes maps a code back to its name. If
        // two codes shared one display name, the later put would replace the earlier code in
        // countryNames.
        Map<String, String> countryCodes = new TreeMap<>();

        for (String country : Locale.getISOCountries()) {
            // A locale with only a country part gives that country's name in the device's current
            // language through getDisplayCountry.
            Locale locale = new Locale("", country);
            countryNames.put(locale.getDisplayCountry(), locale.getCountry().toUpperCase());
            countryCodes.put(locale.getCountry().toUpperCase(), locale.getDisplayCountry());
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                view.getContext(),
                R.layout.frag_ww_organization_country_spinner_text,
                new ArrayList<>(countryNames.keySet()));
        adapter.setDropDownViewResource(R.layout.frag_ww_organization_country_spinner_dropdown);

        mCountry.setAdapter(adapter);

        // autoselect default country code
        TelephonyManager tm = (TelephonyManager) view.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String defaultCountry = tm.getNetworkCountryIso();
        // When the network reports no country, the country of the configuration locale is used
        // instead.
        if (defaultCountry == null || defaultCountry.isEmpty()) {
           defaultCountry = view.getResources().getConfiguration().locale.getCountry();
        }
        // Codes are upper-cased to match the map keys. For example, a network ISO "cz" becomes
        // "CZ", then its display name, then that name's index in the adapter list.
        mCountry.setSelection(adapter.getPosition(countryCodes.get(defaultCountry.toUpperCase())));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Mapping the shown name back through countryNames sends the ISO code, not the
                    // localized name. Text fields are passed as typed, including empty ones.
                    mListener.onOrganizationSubmited(
                            mOrgName.getText().toString(),
                            mUserName.getText().toString(),
                            mPassword.getText().toString(),
                            countryNames.get(mCountry.getSelectedItem().toString())
                    );
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the host cleared, a later submit click sends nothing.
        mListener = null;
    }

    public interface OnOrganizationInteractionListener {
        void onOrganizationSubmited(String organization, String user, String password, String country);
    }
}
