/*
 * Takes an activation code and posts it to the activation endpoint. On success it stores the
 * returned info and the code, opens the login screen and closes every activity in the task. A
 * countdown of timerTime seconds starts when the view is created and again each time resend is
 * tapped. The resend link is hidden while the countdown runs and shown when it ends. onAttach
 * supplies the context, web client and stored user that the resend and the request use.
 */
package ir.quarivik.rahinodriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.quarivik.rahinodriver.ActivityLogin;
import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjectUser;

import java.util.HashMap;

public class FragmentActivation extends Fragment implements View.OnClickListener {
    private EditText registerationCodeET;
    private Context context;
    private TextView counter;
    private TextSwitcher counterSwitcher;
    private WebService webService;
    private ObjectUser user;
    private CountDownTimer countDownTimer;
    private boolean timerRunning = false;
    /**
     * Countdown length in seconds, 80 unless getInstance passes another value.
     */
    private int timerTime = 80;

    public static Fragment getInstance(int timerTime) {
        Fragment fragment = new FragmentActivation();
        Bundle b = new Bundle();
        b.putInt("timerTime", timerTime);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        webService = new WebService(context);
        user = DataBase.loadUser(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        Button btnLogin = view.findViewById(R.id.dialog_btn_approve);
        btnLogin.setOnClickListener(this);
        registerationCodeET = view.findViewById(R.id.dialog_confirm_code_et);
        counter = view.findViewById(R.id.dialog_counter_tv);
        counterSwitcher = view.findViewById(R.id.dialog_counter_switcher_tv);
        TextView resend = view.findViewById(R.id.dialog_confirm_code_resend);
        Bundle b = getArguments();
        // getInstance always sets "timerTime", so the argument replaces the default whenever the
        // fragment is built through it.
        if (b != null) {
            timerTime = b.getInt("timerTime");
        }
        startTimer(context, resend);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimer(context, resend);
                Helper.resendActivationCode(context, user);
            }
        });
        return view;
    }

    /**
     * Resets the switcher to 0 without animation, sets the slide animations for later changes,
     * hides resend and starts a new timer in countDownTimer. Resend is only visible after
     * onFinish, so a tap never starts a timer while another is still running.
     */
    private void startTimer(Context context, TextView resend) {
        int[] animationSet = {R.anim.slide_in_bottom, R.anim.slide_out_top};
        counterSwitcher.setCurrentText(String.valueOf(0));
        counterSwitcher.setInAnimation(context, animationSet[0]);
        counterSwitcher.setOutAnimation(context, animationSet[1]);
        resend.setVisibility(View.GONE);
        // The length is in milliseconds with one tick per second; for example 80 gives 80000 ms
        // and ticks near 79, 78 and so on down to 1.
        countDownTimer = new CountDownTimer(timerTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 79600 ms remaining shows 79.
                counterSwitcher.setText(String.valueOf((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                counter.setText(String.valueOf(0));
                counterSwitcher.setText(String.valueOf(0));
                timerRunning = false;
                resend.setVisibility(View.VISIBLE);
            }
        }.start();
        timerRunning = true;
    }

    @Override
    public void onClick(View v) {
        Helper.logError("Sample User","id: "+v.getId());
        Helper.logError("Sample User","id: "+ R.id.dialog_btn_approve);
        if (v.getId() == R.id.dialog_btn_approve) {
            Log.e("NajvaClient", "requestLogin Token: ");
            String code = registerationCodeET.getText().toString();
            if (code.isEmpty()) {
                Helper.ToastShort(context, context.getString(R.string.enter_code));
            } else {
                // This path always uses "drivers/", and the two token fields are sent as empty
                // strings.
                String url = context.getString(R.string.url_main) + "drivers/users/activation";
                HashMap<String, String> data = new HashMap<>();
                data.put("code", code);
                data.put("device_token", "");
                data.put("najva_token", "");
                Helper.popUpProgress(context);
                webService.Request(url, data, new WebService.SuccessResponse() {
                    @Override
                    public void onSuccessResponse(boolean isSuccess, Object response) {
                        Helper.progress.dismiss();
                        if (isSuccess) {
                            // The info is saved before the code is written to the user and before
                            // login opens. finishAffinity needs the context to be an Activity and
                            // clears the task, so Back cannot return to this screen.
                            DataBase.extractInfo(context, response.toString());
                            DataBase.editUser(context, code);
                            startActivity(new Intent(context, ActivityLogin.class));
                            ((Activity) context).finishAffinity();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown updates this view, so it stops with it.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
