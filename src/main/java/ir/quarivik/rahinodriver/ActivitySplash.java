/*
 * Splash screen that decides where the app starts. It reads the stored user and, if mobile and
 * password are both non-empty, posts them to the check_login endpoint for the stored driver type;
 * otherwise it opens the login screen after four seconds. A successful reply refreshes the stored
 * user from its "info" object, then either shows the update dialog or opens the main screen. A
 * timeout or network error shows a warning and then the retry button, which runs login again. Each
 * navigation calls finishAffinity, so this screen and the activities beneath it in the task are
 * closed.
 */
package ir.quarivik.rahinodriver;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjectPlak;
import ir.quarivik.rahinodriver.pojo.ObjectUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {

    private TextView versionNameTV, aboutARKtv;
    /**
     * Hidden at start and again on each retry; login makes it visible only after a JSON parse
     * failure, or once a timeout or network-error warning is dismissed.
     */
    private Button retryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        DataBase.saveToken(ActivitySplash.this);

        retryBtn = findViewById(R.id.retry_btn);
        retryBtn.setVisibility(View.GONE);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden right after the new request starts and reappears only if
                // this attempt fails in the same ways.
                login();
                retryBtn.setVisibility(View.GONE);
            }
        });

        versionNameTV = findViewById(R.id.version_name_tv);
        versionNameTV.setText("نسخه 17.14020809");
        // The version label and the about text stay invisible, because this class has no call that
        // shows either of them.
        versionNameTV.setVisibility(View.INVISIBLE);

        aboutARKtv = findViewById(R.id.about_ark_tv);
        aboutARKtv.setVisibility(View.INVISIBLE);

        ObjectUser user = DataBase.loadUser(ActivitySplash.this);

        // Auto-login needs a stored user with non-empty mobile and password; a missing user or
        // either empty field falls through to the delayed login screen.
        if (user != null) {
            if (!user.getMobile().isEmpty() && !user.getPassword().isEmpty()) {
                login();
            } else {
                // The 4000 ms delay keeps the splash visible for four seconds before the login
                // screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                        finishAffinity();
                    }
                }, 4000);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                    finishAffinity();
                }
            }, 4000);
        }
    }

    /**
     * Reloads the user from storage on every call instead of reusing onCreate's copy, so a retry
     * sends whatever is stored at that moment.
     */
    private void login() {
        Log.e("NajvaClient", "requestLogin Token: ");

        ObjectUser user = DataBase.loadUser(ActivitySplash.this);

        WebService webService = new WebService(ActivitySplash.this);
        String endPoint = getString(R.string.url_main);
        // matches needs the whole string to equal "taxi", e.g. "taxi" gives url_main +
        // "taxi_drivers/users/check_login"; any other stored value gives the drivers path.
        if (DataBase.getUserActivityChoosen(ActivitySplash.this).matches("taxi")) {
            endPoint += "taxi_drivers/users/check_login";
        } else {
            endPoint += "drivers/users/check_login";
        }


        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", user.getMobile());
        params.put("password", user.getPassword());
        params.put("device_token", "");
        params.put("najva_token", "");

        webService.Request(endPoint, params, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean status, Object message) {
                // A true status hides retry, stores the returned user and continues; a false
                // status is handled by the error branch below.
                if (status) {
                    retryBtn.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(message.toString());
                        JSONObject jsonObjectInfo = jsonObject.optJSONObject("info");
                        // Without an "info" object the stored user is left unchanged, and the
                        // update check still runs.
                        if (jsonObjectInfo != null) {
                            ObjectUser user = new ObjectUser();
                            user.setId(jsonObjectInfo.optString("id", ""));
                            user.setfName(jsonObjectInfo.optString("fname", ""));
                            user.setlName(jsonObjectInfo.optString("lname", ""));
                            user.setMobile(jsonObjectInfo.optString("mobile", ""));
                            user.setImage(jsonObjectInfo.optString("image", ""));
                            // Missing text fields become empty strings and a missing
                            // service_status becomes 0.
                            user.setServiceStatus(jsonObjectInfo.optInt("service_status", 0));

                            ObjectPlak objectPlak = new ObjectPlak();
                            // Only the formatted plate string from car_number_plate is kept on the
                            // plate object.
                            objectPlak.setFormattedPlak(jsonObjectInfo.optString("car_number_plate", ""));
                            user.setPlak(objectPlak);

                            user.setCarModel(jsonObjectInfo.optString("car_model", ""));

                            DataBase.saveUserLogin(ActivitySplash.this, user);
                        }

                        // A missing or false update_available goes straight to the main screen.
                        if (jsonObject.optBoolean("update_available")) {
                            checkUpdates(message.toString());
                        } else {
                            continueDefault();
                        }
                    } catch (JSONException jsonException) {
                        // Malformed JSON leaves the user on the splash with the retry button
                        // visible.
                        jsonException.printStackTrace();
                        retryBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (message != null) {
                        String error = message.toString();
                        // matches compares the whole message, so only exactly "time out" or
                        // "network error" shows a warning; any other failure text sends the user
                        // to the login screen.
                        if (error.matches("time out")) {
                            Helper.popUpWarning(
                                    ActivitySplash.this,
                                    "اینترنت قطع",
                                    "ارتباط خود با اینترنت را چک کنید",
                                    "باشه",
                                    Helper.TYPE_FAIL,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The retry button appears only after the warning's
                                            // button is pressed.
                                            Helper.dialog.dismiss();
                                            retryBtn.setVisibility(View.VISIBLE);
                                        }
                                    });

                        } else if (error.matches("network error")) {
                            Helper.popUpWarning(
                                    ActivitySplash.this,
                                    "خطا",
                                    "ارتباط با اینترنت ضعیف است. ارتباط خود با اینترنت را چک کنید",
                                    "باشه",
                                    Helper.TYPE_FAIL,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Helper.dialog.dismiss();
                                            retryBtn.setVisibility(View.VISIBLE);
                                        }
                                    });

                        } else {
                            startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
                            finishAffinity();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared by the no-update path and by cancelling an optional update.
     */
    private void continueDefault() {
        startActivity(new Intent(ActivitySplash.this, MainActivity.class));
        finishAffinity();
    }

    /**
     * Parses the reply again for each field it reads; a JSONException goes back to login's catch,
     * which shows the retry button.
     */
    private void checkUpdates(String message) throws JSONException {
        if (new JSONObject(message).optBoolean("update_available")) {
            int versionCode;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the lookup fails, the installed code is taken as 9999999, so the update is
                // forced only when update_forced is larger than that.
                versionCode = 9999999;
            }

            boolean updateForced = false;
            // Forced when the installed code is below "update_forced"; e.g. installed 16 and
            // update_forced "17" gives forced. A missing or non-numeric value counts as 0, so the
            // update is optional.
            if (versionCode < new JSONObject(message).optInt("update_forced")) {
                updateForced = true;
            }
            String downloadLink = new JSONObject(message).optString("download_link");

            // The anonymous cancel listener below can capture only effectively final locals, and
            // updateForced is reassigned above, so its value is copied here.
            boolean finalUpdateForced = updateForced;
            Helper.popUpWarningUpdate(
                    ActivitySplash.this,
                    "آپدیت",
                    updateForced ? "ورژن جدیدی از اپلیکیشن موجود میباشد که برای ادامه حتما باید اپلیکیشن را آپدیت نمایید!" : "ورژن جدیدی از اپلیکیشن موجود میباشد. آیا مایل به دریافت ورژن جدید هستید؟",
                    "دانلود",
                    Helper.TYPE_WARNING,
                    "انصراف",
                    updateForced,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Open the download link
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // A missing download_link becomes an empty string before parsing.
                            intent.setData(Uri.parse(downloadLink));
                            // The download button neither dismisses the dialog nor continues, so
                            // the user stays on the splash.
                            startActivity(intent);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When the update is forced, cancel does nothing and the app cannot
                            // get past this screen.
                            if (!finalUpdateForced) {
                                if (Helper.dialog != null) {
                                    Helper.dialog.dismiss();
                                }
                                continueDefault();
                            }
                        }
                    });
        }
    }
}
