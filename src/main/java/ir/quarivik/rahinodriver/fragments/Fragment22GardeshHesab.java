/*
 * Shows four account amounts read from the "account" object of the JSON response passed in as an
 * argument. Each non-zero amount is formatted as a large number and followed by the toman unit,
 * while zero is shown as a bare "0".
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment22GardeshHesab extends Fragment {

    private Context mContext;
    private TextView amount1TV;
    private TextView amount2TV;
    private TextView amount3TV;
    private TextView amount4TV;

    public static Fragment newInstance(String response) {
        Bundle bundle = new Bundle();
        // The response is kept in the arguments bundle so onCreateView can read it back.
        bundle.putString("response", response);
        Fragment22GardeshHesab fragment22GardeshHesab = new Fragment22GardeshHesab();
        fragment22GardeshHesab.setArguments(bundle);
        return fragment22GardeshHesab;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment2_2_gardesh_hesab, container, false);
        amount1TV = view.findViewById(R.id.fr_2_2_amount1_tv);
        amount2TV = view.findViewById(R.id.fr_2_2_amount2_tv);
        amount3TV = view.findViewById(R.id.fr_2_2_amount3_tv);
        amount4TV = view.findViewById(R.id.fr_2_2_amount4_tv);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String response = bundle.getString("response");
            try {
                // The response is parsed once, when the view is built; invalid JSON is only
                // printed and leaves the four views as inflated.
                JSONObject object = new JSONObject(response).optJSONObject("account");

                // optInt returns 0 for a missing or non-numeric key, so such an amount is shown as
                // "0".
                int amount1 = object.optInt("amount1");
                int amount2 = object.optInt("amount2");
                int amount3 = object.optInt("amount3");
                int amount4 = object.optInt("amount4");

                // The conditional binds more loosely than +, so the unit is appended only in the
                // non-zero branch. For example, 0 gives "0", while 250000 gives the formatted
                // number, a space and the toman string.
                amount1TV.setText(
                        (amount1 == 0 ? "0" : Helper.formatNumberLarge(amount1) +
                                " " + getResources().getString(R.string.toman)));
                amount2TV.setText(
                        (amount2 == 0 ? "0" : Helper.formatNumberLarge(amount2) +
                                " " + getResources().getString(R.string.toman)));
                amount3TV.setText(
                        (amount3 == 0 ? "0" : Helper.formatNumberLarge(amount3) +
                                " " + getResources().getString(R.string.toman)));
                amount4TV.setText(
                        (amount4 == 0 ? "0" : Helper.formatNumberLarge(amount4) +
                                " " + getResources().getString(R.string.toman)));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return view;
    }
}
