/*
 * Shows two buttons that let the driver pick one of two work modes, and hands the choice to the
 * host activity. The host must implement both FrTaxiClickListener and FrMassClickListener.
 * onAttach casts it to each interface and keeps both references. A tap calls the matching host
 * callback from onClick. initialize also prepares slide animations whose end listeners either
 * chain a second slide or call the same host callbacks.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import ir.quarivik.rahinodriver.R;

public class FragmentActivityType extends Fragment implements View.OnClickListener {

    /**
     * Both listener fields refer to the same host object, cast once to each interface in onAttach.
     */
    private FrTaxiClickListener frTaxiClickListener;
    private FrMassClickListener frMassClickListener;
    private CardView loginLayout;
    private ImageView appLogo;
    private Animation animationLeft, animationRight, animationLoginToTaxi, animationLoginToMass;
    private Context mContext;

    /**
     * Takes no arguments, so nothing is put in a Bundle and nothing has to be restored when the
     * system rebuilds the fragment.
     */
    public static Fragment newInstance() {
        return new FragmentActivityType();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the host activity lacks either interface, so a
        // host must implement both before it adds this fragment.
        frTaxiClickListener = (FrTaxiClickListener) context;
        frMassClickListener = (FrMassClickListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager.
        View view = inflater.inflate(R.layout.fragment_activity_type, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {

        loginLayout = view.findViewById(R.id.fr_login_layout);
        appLogo = view.findViewById(R.id.fr_login_app_logo);

        Button btnTaxi = view.findViewById(R.id.fr_activity_taxi);
        Button btnMass = view.findViewById(R.id.fr_activity_mass);
        btnTaxi.setOnClickListener(this);
        btnMass.setOnClickListener(this);

        // Loading needs mContext, which onAttach has already set because the fragment lifecycle
        // runs onAttach before onCreateView.
        animationLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        animationRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        animationLoginToTaxi = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
        animationLoginToMass = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);

        // Chains two slides on the card: when the slide-in from the right finishes, the card
        // starts the slide-in from the left.
        animationRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loginLayout.startAnimation(animationLeft);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // When this slide-out ends, the taxi choice is reported to the host.
        animationLoginToTaxi.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frTaxiClickListener.onTaxiActivityBtnClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // When this slide-out ends, the mass choice is reported to the host.
        animationLoginToMass.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frMassClickListener.onMassActivityBtnClick();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Only the two mode buttons register this listener, so any other id falls through the
        // switch and does nothing.
        switch (view.getId()) {
            case R.id.fr_activity_mass:
                frMassClickListener.onMassActivityBtnClick();
                break;

            case R.id.fr_activity_taxi:
                frTaxiClickListener.onTaxiActivityBtnClick();
                break;

        }
    }

    /**
     * Callbacks the host activity implements to react to the chosen mode.
     */
    public interface FrTaxiClickListener {
        void onTaxiActivityBtnClick();
    }
    public interface FrMassClickListener {
        void onMassActivityBtnClick();
    }

}
