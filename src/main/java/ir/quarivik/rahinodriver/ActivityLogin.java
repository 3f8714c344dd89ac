/*
 * Hosts the sign-in flow as fragments in activity_login_container, with an animated toolbar title.
 * On launch, a status extra of "activation" opens the activation fragment with its time extra.
 * Launching without extras, or without a status, opens the activity-type chooser instead. Picking
 * taxi or mass stores that choice in DataBase and pushes the login fragment onto the back stack.
 * The register callback opens the separate registration screen. Back presses read the back-stack
 * depth before popping and use it to restore the title and the back-button visibility.
 */
package ir.quarivik.rahinodriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.fragments.FragmentActivation;
import ir.quarivik.rahinodriver.fragments.FragmentActivityType;
import ir.quarivik.rahinodriver.fragments.FragmentLogin;

public class ActivityLogin extends AppCompatActivity implements FragmentLogin.FrLoginClickListener, FragmentActivityType.FrTaxiClickListener, FragmentActivityType.FrMassClickListener, View.OnClickListener {

    public static final String LOGIN = "ورود";
    public static final String ACTIVATION = "فعالسازی حساب کاربری";
    public static final String TAG_FR_LOGIN = "login";
    public static final String TAG_FR_REGISTER = "register";

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextSwitcher toolbarTitleSwitcher;
    private ImageButton backBtn;

    /**
     * Index 0 is the incoming animation and index 1 the outgoing one for the title switcher.
     */
    int[] slideAnimations = {R.anim.slide_in_bottom, R.anim.slide_out_top};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title_tv);
        toolbarTitleSwitcher = findViewById(R.id.toolbar_title_switcher_tv);
        backBtn = findViewById(R.id.back_imgb);
        backBtn.setOnClickListener(this);
        // Hidden on the first screen because nothing is on the back stack yet. onBackPressed hides
        // and reveals it as the stack changes.
        backBtn.setVisibility(View.INVISIBLE);
        // setCurrentText shows the title without animation, since no animations are set yet. Only
        // later setText calls slide.
        toolbarTitleSwitcher.setCurrentText(LOGIN);
        toolbarTitleSwitcher.setInAnimation(this, slideAnimations[0]);
        toolbarTitleSwitcher.setOutAnimation(this, slideAnimations[1]);
        toolbarTitleSwitcher.setText(LOGIN);
        Helper.changeToolbarFont(toolbar, this);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String fromSplashKey = extras.getString("status");
            if (fromSplashKey != null) {
                // Only "activation" is handled. Any other status value falls through the switch
                // and no fragment is set.
                switch (fromSplashKey) {
                    case "activation":
                        toolbarTitleSwitcher.setText(ACTIVATION);
                        // getInt returns 0 when the time extra is absent.
                        int time = extras.getInt("time");
                        setFragment(FragmentActivation.getInstance(time));
                        break;
                }
            } else {
                setFragment(FragmentActivityType.newInstance());
            }
        } else {
            setFragment(FragmentActivityType.newInstance());
        }
    }

    private void setFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so going back slides the
        // other way.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        // The fragment is not added to the back stack, so it becomes the root that back presses
        // return to.
        fragmentTransaction.replace(R.id.activity_login_container, fragment, TAG_FR_LOGIN);
        fragmentTransaction.commit();
    }

    private void setFragmentWithBackStack(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.activity_login_container, fragment, TAG_FR_REGISTER);
        // Added to the back stack so that back returns to the previous fragment. onBackPressed
        // relies on the stack depth this creates.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onRegisterClick() {
        startActivity(new Intent(this, ActivityRegister.class));
    }

    @Override
    public void onTaxiActivityBtnClick() {
        // The stored choice is what later selects the taxi_drivers or drivers endpoints.
        DataBase.setUserActivityChoosen(this, "taxi");
        setFragmentWithBackStack(FragmentLogin.newInstance());
    }

    @Override
    public void onMassActivityBtnClick() {
        DataBase.setUserActivityChoosen(this, "mass");
        setFragmentWithBackStack(FragmentLogin.newInstance());
    }

    @Override
    public void onBackPressed() {
        // The count is read before super.onBackPressed pops it. With 1 entry, the pop returns to
        // the root fragment, so the title goes back to LOGIN and the back button hides. With 2
        // entries, one pushed fragment remains after the pop, so the title becomes ACTIVATION and
        // the button is shown.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 1) {
            toolbarTitleSwitcher.setText(LOGIN);
            Helper.viewHide(this, backBtn);
        }
        if (backStackCount == 2) {
            toolbarTitleSwitcher.setText(ACTIVATION);
            Helper.viewReveal(this, backBtn);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_imgb) {
            // The toolbar back button goes through the same path as the system back key, so the
            // title and button updates stay in step.
            onBackPressed();
        }

    }
}
