/*
 * Handles the driver's login by mobile number. loginUser posts the number, stores the user, and
 * opens an activation popup with a countdown taken from "timer_time". The code typed in the popup
 * goes to activate. On success, activate stores the returned account data, starts MainActivity and
 * finishes the task's activities. The register button plays a slide-out and then calls the host's
 * onRegisterClick. Both endpoints switch between two paths on whether the stored activity choice
 * is exactly "mass".
 */
package ir.quarivik.rahinodriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.MainActivity;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjectUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin extends Fragment implements View.OnClickListener {

    private EditText mobileET;
    private CardView loginLayout;
    private ImageView appLogo;
    private Animation animationLeft, animationRight, animationRegister;
    private Context mContext;
    private WebService webService;
    private CountDownTimer countDownTimer;
    /**
     * Holds the number last submitted with the login button.
     */
    private String tempMobile = "";
    /**
     * The activation code last typed in the popup. It lives on the fragment instance, so it
     * survives a rebuild of the view, and onCreateView can send it again.
     */
    private String code = "";
    private FrLoginClickListener frLoginClickListener;

    public static Fragment newInstance() {
        return new FragmentLogin();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        webService = new WebService(context);
        // The host activity must implement FrLoginClickListener, or this cast throws
        // ClassCastException.
        frLoginClickListener = (FrLoginClickListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initialize(view);
        // Runs only after a code was entered in an earlier activation popup. If no push token is
        // stored, it writes an empty "user_token" to the "token" preferences. It stops the
        // countdown and any shown progress, then sends the saved code again.
        if (!code.isEmpty()) {
            if (DataBase.getFCMToken(mContext).isEmpty() || DataBase.getFCMToken(mContext) == null) {
                SharedPreferences preferences = mContext.getSharedPreferences("token", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("user_token", "");
                editor.apply();
                Helper.logWarning("FragmentLogin", "(DataSource/saveToken)token saved. value: ");
                if (countDownTimer != null)
                    countDownTimer.cancel();
                if (Helper.progress != null)
                    Helper.progress.dismiss();
                activate(code);
            }
        }

        return view;
    }

    private void initialize(View view) {

        mobileET = view.findViewById(R.id.fr_login_mobile_et);

        loginLayout = view.findViewById(R.id.fr_login_layout);
        appLogo = view.findViewById(R.id.fr_login_app_logo);

        Button btnLogin = view.findViewById(R.id.fr_login_enter);
        Button btnRegister = view.findViewById(R.id.fr_login_register);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        animationLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        animationRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        animationRegister = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);

        // When the slide-in from the right ends, the card starts the slide-in from the left.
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
        // When the card has slid out to the right, the host is told to show registration.
        animationRegister.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frLoginClickListener.onRegisterClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();


        // post defers the slide-in until the view's message queue runs it, after the view is
        // attached and laid out; appLogo only supplies that queue.
        appLogo.post(new Runnable() {
            @Override
            public void run() {
                loginLayout.startAnimation(animationLeft);
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.fr_login_enter:
                // The button only checks for empty input, with the error text styled by
                // Helper.fontError; the number's format is not checked.
                if (mobileET.getText().toString().isEmpty()) {
                    mobileET.setError(Helper.fontError(mContext, "شماره همراه خود را وارد کنید"));
                } else {
                    tempMobile = mobileET.getText().toString();
                    loginUser();
                }
                break;

            case R.id.fr_login_register:
                loginLayout.startAnimation(animationRegister);
                break;

        }

    }

    private void loginUser() {
        // The number is read again from the field, which matches tempMobile because both are read
        // in the same click.
        final String mobile = mobileET.getText().toString();
        final ObjectUser user = new ObjectUser(mobile);
        // The exact value "mass" selects drivers/users/login; any other choice selects
        // drivers/users/login_taxi.
        String URL = mContext.getString(R.string.url_main) + (DataBase.getUserActivityChoosen(getContext()).matches("mass") ? "drivers/users/login" : "drivers/users/login_taxi");

        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        Helper.popUpProgress(mContext);

        webService.Request(URL, map, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean success, Object response) {
                // The progress is dismissed before the success check, so it closes on failure as
                // well.
                Helper.progress.dismiss();
                if (success) {

                    // The user is saved before the response is parsed, so it is stored even if the
                    // body is not valid JSON.
                    DataBase.saveUser(mContext, user);
                    try {
                        JSONObject object = new JSONObject(response.toString());
                        // The countdown shown in the popup falls back to 60 when the response has
                        // no "timer_time".
                        int time = object.optInt("timer_time", 60);
                        if (object.has("code")) Helper.ToastLong(mContext, object.optString("code"));
                        Helper.popUpActivation(mContext, user, time, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The code is read from the popup's shared input field and kept in
                                // the code field, so onCreateView can send it again later.
                                code = Helper.registerationCodeET.getText().toString();
                                if (code.isEmpty()) {
                                    Helper.ToastShort(mContext, mContext.getString(R.string.enter_code));
                                } else {
                                    // Only a non-empty code is sent; an empty one just shows a
                                    // short hint toast.
                                    activate(code);
                                }

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });


    }

    private void activate(String code) {
        String URL = mContext.getString(R.string.url_main) + (DataBase.getUserActivityChoosen(getContext()).matches("mass") ? "drivers/users/activation" : "drivers/users/activation_taxi");

        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        // Both token fields are sent as empty strings.
        map.put("device_token", "");
        map.put("najva_token", "");

        Helper.popUpProgress(mContext);
        webService.Request(URL, map, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean success, Object response) {
                Helper.progress.dismiss();
                if (success) {
                    // DataBase.extractInfo gets the raw response text to store the account data
                    // before the next screen starts.
                    DataBase.extractInfo(mContext, response.toString());
                    Helper.dialog.dismiss();
                    // MainActivity starts first. finishAffinity then closes this activity and the
                    // ones below it in the task, so Back does not return to the login screen.
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    ((Activity) mContext).finishAffinity();

                }
            }
        });

    }

    /**
     * Callback the host implements to open the registration screen once the slide-out animation
     * finishes.
     */
    public interface FrLoginClickListener {
        void onRegisterClick();
    }

}
