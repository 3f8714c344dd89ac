/*
 * Shows a form for one selected ObjectSupportItem, displaying its title and subtitle and
 * collecting a description from the user. When send is tapped, the item and the description go to
 * the host's SupportSubmitListener.onSubmit. getInstance passes the item as a Serializable
 * argument, and onAttach casts the host to the listener, so the host must implement it.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectSupportItem;

public class FragmentSupportSubmitForm extends Fragment {

    private ObjectSupportItem item;
    private TextView titleTV, contentTV;
    private Button send;
    private EditText descriptionET;
    private Context mContext;
    /**
     * Set in onAttach; a host that does not implement SupportSubmitListener makes that cast throw
     * ClassCastException.
     */
    private SupportSubmitListener supportSubmitListener;

    public static Fragment getInstance(ObjectSupportItem item) {
        FragmentSupportSubmitForm fragmentSupportSubmitForm = new FragmentSupportSubmitForm();

        Bundle bundle = new Bundle();

        bundle.putSerializable("item", item);

        fragmentSupportSubmitForm.setArguments(bundle);

        return fragmentSupportSubmitForm;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        supportSubmitListener = (SupportSubmitListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_support_submit_form, container, false);

        titleTV = view.findViewById(R.id.support_submit_title);
        contentTV = view.findViewById(R.id.support_submit_content);
        send = view.findViewById(R.id.support_submit_send);
        descriptionET = view.findViewById(R.id.support_submit_description);

        Bundle bundle = getArguments();

        // Without arguments the text views keep their layout content and send gets no click
        // listener.
        if (bundle != null) {
            item = (ObjectSupportItem) bundle.getSerializable("item");

            titleTV.setText(item.getTitle());
            contentTV.setText(item.getSubtitle());

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String description = descriptionET.getText().toString();

                    // Only an exactly empty string is rejected, so text made of spaces alone
                    // passes through to onSubmit.
                    if (description.isEmpty()) {
                        descriptionET.setError(Helper.fontError(mContext,
                                "متن خود را وارد کنید"));
                    } else {
                        // The fragment does nothing further with the text; the host decides what
                        // submitting means.
                        supportSubmitListener.onSubmit(item, description);
                    }
                }
            });
        }

        return view;
    }

    public interface SupportSubmitListener {
        void onSubmit(ObjectSupportItem item, String comment);
    }
}
