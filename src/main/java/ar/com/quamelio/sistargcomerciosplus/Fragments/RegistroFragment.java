/*
 * Shows the registration layout: onCreateView only inflates fragment_registro and binds no views,
 * listeners or state, so this class adds no behaviour of its own to that screen.
 */
package ar.com.quamelio.sistargcomerciosplus.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ar.com.quamelio.sistargcomerciosplus.R;

public class RegistroFragment extends Fragment {


    public RegistroFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registro, container, false);

        return view;
    }

}
