/*
 * Lets the driver enter a name and a mobile number and hands both to Helper.shareCode. If either
 * field is empty, a short toast appears instead.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;

public class Fragment4SafirIntro extends Fragment {

    private EditText safirNameET;
    private EditText safirNumberET;
    private Context mContext;

    public static Fragment newInstance() {
        return new Fragment4SafirIntro();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the click listener can pass a context to Helper.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment4_safir_intro, container, false);
        safirNameET = rootView.findViewById(R.id.fr_4_new_safir_name_et);
        safirNumberET = rootView.findViewById(R.id.fr_4_new_safir_mobile_et);
        Button shareBtn = rootView.findViewById(R.id.fr_4_new_safir_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = safirNameET.getText().toString();
                String phone = safirNumberET.getText().toString();
                // The check only tests for empty text. A name or number made only of spaces still
                // passes, and the number's format is not checked.
                if (!name.isEmpty() && !phone.isEmpty())
                    Helper.shareCode(mContext, name, phone);
                else
                    Helper.ToastShort(mContext, "اطلاعات را به صورت صحیح وارد کنید");
            }
        });
        return rootView;
    }
}
