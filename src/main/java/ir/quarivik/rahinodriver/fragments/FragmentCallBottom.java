/*
 * Builds a two-button bottom sheet whose labels and dial targets come from the fragment arguments.
 * onCreateView reads both numbers into the button texts, and onClick picks one of them by the
 * tapped view's id. It then starts the dial Intent from Helper.call and dismisses the sheet.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;

/**
 * Bottom sheet offering the traveller's number and the booking passenger's number; a tap dials
 * the chosen one. The numbers are kept in the arguments so the sheet survives being recreated.
 */
public class FragmentCallBottom extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * The fragment manager uses this no-argument constructor when it recreates the sheet; the
     * numbers then come back from the saved arguments.
     */
    public FragmentCallBottom() {
    }

    /**
     * Only the two phone strings are kept, in the arguments Bundle.
     */
    public FragmentCallBottom(Context context, String otherPhone, String passengerPhone) {
        Bundle bundle = new Bundle();
        bundle.putString("other_phone", otherPhone);
        bundle.putString("passenger_phone", passengerPhone);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_bottom, container, false);
        Button btnOther = view.findViewById(R.id.fr_call_other_btn);
        Button btnPassenger = view.findViewById(R.id.fr_call_passenger_btn);
        // A missing or null number prints as the text "null" in the label.
        btnOther.setText("تماس با مسافر: " + getArguments().getString("other_phone"));
        btnPassenger.setText("تماس با سفارش دهنده: " + getArguments().getString("passenger_phone"));
        btnOther.setOnClickListener(this);
        btnPassenger.setOnClickListener(this);
        // Fonts are applied after the texts are set, over the whole inflated view.
        Helper.overrideFonts(getContext(), view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click not from the other-phone button dials the passenger phone.
        startActivity(Helper.call(getArguments().getString(
                v.getId() == R.id.fr_call_other_btn ? "other_phone" : "passenger_phone")));
        // Dismissing after startActivity closes the sheet while the dialer opens.
        dismiss();
    }
}
