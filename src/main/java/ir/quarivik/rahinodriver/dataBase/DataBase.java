/*
 * Keeps the driver's account data, a few one-time flags and a stored token in Android
 * SharedPreferences files, and keeps recorded locations in a Realm database. The static methods
 * read and write the "users", "tours", "firstOrder" and "token" preference files. A stored user
 * counts as logged in whenever the "mobile" entry is non-empty; saveUser writes that entry, either
 * directly or through extractInfo after parsing server JSON. The instance methods share the Realm
 * opened in the constructor, and getlocations shows the lifecycle: create an instance, copy the
 * rows out, close the Realm, then format the copied rows.
 */
package ir.quarivik.rahinodriver.dataBase;

import android.content.Context;
import android.content.SharedPreferences;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.pojo.ObjectLocation;
import ir.quarivik.rahinodriver.pojo.ObjectPlak;
import ir.quarivik.rahinodriver.pojo.ObjectUser;
import ir.quarivik.rahinodriver.utility.FormatP;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class DataBase {
    /**
     * Log tag used by the token methods below.
     */
    private static final String TAG = "DBHelper";

    /**
     * Realm instance opened once per DataBase object and shared by addLocation, locationData and
     * clearLocationData; only getlocations in this class closes it.
     */
    private Realm realm;

    /**
     * Tour names that can be passed as tourName to tourWatched and isTourWatched, where each
     * becomes its own boolean key in the "tours" file.
     */
    public static final String TOUR_REQUESTS = "requests";
    public static final String TOUR_MAP_ON_ROAD = "map_on_road";

    public static final String LOG_OUT = "logout";
    /**
     * Matches the literal key that saveToken and getFCMToken use in the "token" file.
     */
    public static final String USER_TOKEN = "user_token";

    /**
     * Realm.getDefaultInstance needs Realm to have been initialised beforehand; each call opens a
     * reference that must later be closed.
     */
    public DataBase() {
        this.realm = Realm.getDefaultInstance();
    }


    /**
     * Writes the full profile, including mobile and password, so loadUser and the other login
     * checks treat the user as logged in afterwards. apply() writes to disk asynchronously, but
     * the in-memory values are visible to the next read straight away.
     */
    public static void saveUser(Context context , ObjectUser user) {
        SharedPreferences.Editor editor = context.getSharedPreferences("users", MODE_PRIVATE).edit();
        editor.putString("id", FormatP.english(user.getId()));
        editor.putString("fname", user.getfName());
        editor.putString("lname", user.getlName());
        editor.putString("mobile", FormatP.english(user.getMobile()));
        editor.putString("carModel", user.getCarModel());

        editor.putString("image", FormatP.english(user.getImage()));
        editor.putInt("service_status", user.getServiceStatus());
        editor.putInt("status", user.getStatus());
        editor.putInt("mobile_verification", user.getMobileVerified());
        editor.putInt("time_diff_second", user.getTimeDiffSecond());
        editor.putString("password",  FormatP.english(user.getPassword()));
        editor.putString("type", FormatP.english(user.getType()));
        editor.putString("dob", user.getDateOfBirth());

        // The plate is written only when present, so an older stored plate stays in place when the
        // user has none.
        if (user.getPlak() != null)
            editor.putString("car_number_plate", user.getPlak().formattedPlak());

        editor.apply();
    }

    /**
     * Refreshes the profile fields but leaves mobile and password untouched, so the logged-in
     * state depends on an earlier saveUser. It writes the plate under both "carPlak" and
     * "car_number_plate"; loadUser reads only the latter.
     */
    public static void saveUserLogin(Context context , ObjectUser user) {
        SharedPreferences.Editor editor = context.getSharedPreferences("users", MODE_PRIVATE).edit();

        editor.putString("fname", user.getfName());
        editor.putString("lname", user.getlName());
        editor.putString("carModel", user.getCarModel());
        editor.putString("type", FormatP.english(user.getType()));
        editor.putString("dob", user.getDateOfBirth());
        if (user.getPlak() != null)
            editor.putString("carPlak",user.getPlak().formattedPlak());
        editor.putInt("status", user.getStatus());
        editor.putInt("mobile_verification", user.getMobileVerified());
        editor.putInt("time_diff_second", user.getTimeDiffSecond());
        editor.putString("id", FormatP.english(user.getId()));
        editor.putString("image", FormatP.english(user.getImage()));

        if (user.getPlak() != null) {
            editor.putString("car_number_plate", user.getPlak().formattedPlak());
        }
        editor.putInt("service_status", user.getServiceStatus());
        editor.apply();
    }

    public static void setUserActivityChoosen(Context context, String activityChoosen){
        SharedPreferences.Editor editor = context.getSharedPreferences("users", MODE_PRIVATE).edit();
        editor.putString("activityChoosen", activityChoosen);
        editor.apply();
    }

    /**
     * Falls back to "mass" when no choice has been stored, including after logOutUser clears the
     * file.
     */
    public static String getUserActivityChoosen(Context context){
        SharedPreferences pref =context.getSharedPreferences("users", MODE_PRIVATE);
        return pref.getString("activityChoosen", "mass");
    }

    /**
     * Only the password entry is replaced; every other stored field keeps its value.
     */
    public static void editUser(Context context,String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences("users", MODE_PRIVATE).edit();
        editor.putString("password",  FormatP.english(password));
        editor.apply();
    }

    /**
     * Returns null unless a non-empty mobile is stored. Missing strings load as "" and missing
     * ints load as 0. The plate is rebuilt only from its formatted text.
     */
    public static ObjectUser loadUser(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences("users", MODE_PRIVATE);

        boolean isLogged = !pref.getString("mobile", "").isEmpty();

        if (isLogged) {
            ObjectUser user = new ObjectUser();
            // For example, fname "Ali" and an empty lname produce the full name "Ali " with a
            // trailing space.
            user.setFullName(pref.getString("fname", "" ) + " " + pref.getString("lname", ""));
            user.setfName(pref.getString("fname", "" ));
            user.setlName(pref.getString("lname", "" ));
            user.setCarModel(pref.getString("carModel", "" ));
            user.setPassword(pref.getString("password", "" ));
            user.setMobile(pref.getString("mobile", ""));
            user.setType(pref.getString("type", ""));
            user.setDateOfBirth(pref.getString("dob", ""));
            user.setImage(pref.getString("image", ""));
            user.setId(pref.getString(  "id"  , "" ) );
            user.setServiceStatus(pref.getInt("service_status", 0));
            ObjectPlak plak = new ObjectPlak();
            plak.setFormattedPlak(pref.getString("car_number_plate", "" ) );
            user.setPlak(plak);
            user.setStatus(pref.getInt("status", 0 ));
            user.setMobileVerified(pref.getInt("mobile_verification", 0 ));
            user.setTimeDiffSecond(pref.getInt("time_diff_second", 0 ));
            Helper.logDebug("DataBase", "User Loaded! user:" + user.getFullName() +
                    " /mobile:" + user.getMobile() +
                    " /Type:" + user.getType());
            return user;
        }else
            return null;
    }


    public static void setServiceStatus(Context context , int serviceStatus){
        SharedPreferences.Editor editor = context.getSharedPreferences("users", MODE_PRIVATE).edit();
        editor.putInt("service_status", serviceStatus);
        editor.apply();
    }

    /**
     * True only when a user is logged in and service_status is exactly 1. For example, a stored 2,
     * or a logged-out state, returns false.
     */
    public static boolean serviceStatus(Context context){
        SharedPreferences pref =
                context.getSharedPreferences("users", MODE_PRIVATE);

        boolean isLogged = !pref.getString("mobile", "").isEmpty();
        boolean serviceStatus = false;

        if (isLogged)
           serviceStatus = pref.getInt("service_status", 0) == 1;

            return serviceStatus;
    }

    /**
     * Returns the raw stored status, or 0 when no mobile is stored, even if a status value is
     * still present.
     */
    public static int serviceStatusInt(Context context){
        SharedPreferences pref =
                context.getSharedPreferences("users", MODE_PRIVATE);
        boolean isLogged = !pref.getString("mobile", "").isEmpty();
        if (isLogged)
            return pref.getInt("service_status", 0);
        else
            return 0;
    }


    /**
     * Clears only the "users" file, so tour flags, the first-order flag and the token file survive
     * logout.
     */
    public static void logOutUser(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("users", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Never returns null: when logged out it returns an empty map, so callers should check isEmpty
     * rather than null.
     */
    public static HashMap<String, String> mobilePassword(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences("users", MODE_PRIVATE);
        boolean isLogged = !pref.getString("mobile", "").isEmpty();
        if (isLogged) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("mobile" , pref.getString( "mobile" , "") );
            hashMap.put("password" , pref.getString( "password" , "") );
            return hashMap;
        } else
            return new HashMap<>();
    }

    /**
     * Overwrites any stored value under user_token with an empty string, so getFCMToken returns ""
     * afterwards.
     */
    public static void saveToken(Context context){
        Helper.logWarning(TAG, "GENERATE TOKEN FIREBASE ");
        SharedPreferences.Editor editor = context.getSharedPreferences("token", MODE_PRIVATE).edit();
        editor.putString("user_token", "");
        editor.apply();
        Helper.logWarning(TAG, "(DataSource/saveToken)token saved. value: " );
    }

    /**
     * Returns "" when nothing has been stored.
     */
    public static String getFCMToken(Context context){
        SharedPreferences pref =
                context.getSharedPreferences("token", MODE_PRIVATE);
        String token = pref.getString("user_token", "");
        Helper.logWarning(TAG, "(DataSource/getToken)token loaded. value: " + token);
        return token;
    }


    /**
     * Expects the profile inside a top-level "info" object; if "info" is absent, nothing is saved.
     * The activation_code field is stored as the password, and type and date of birth are not read
     * from the JSON. Malformed JSON is caught and printed, so the call never throws and the stored
     * user stays unchanged.
     */
    public static void extractInfo (Context context,String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.optJSONObject("info");

            ObjectUser user = new ObjectUser( );
            if (jsonObject != null) {
                user.setId(jsonObject.optString("id", ""));
                user.setfName(jsonObject.optString("fname", ""));
                user.setlName(jsonObject.optString("lname", ""));
                user.setMobile(jsonObject.optString("mobile", ""));
                user.setCarModel(jsonObject.optString("car_model", ""));
                ObjectPlak plak = new ObjectPlak();
                plak.setFormattedPlak(jsonObject.optString("car_number_plate", ""));
                user.setPlak(plak);
                user.setImage(jsonObject.optString("image", ""));
                user.setServiceStatus(jsonObject.optInt("service_status", 0));
                user.setStatus(jsonObject.optInt("status", 0));
                user.setMobileVerified(jsonObject.optInt("is_mobile_verified", 0));
                user.setPassword(jsonObject.optString("activation_code", ""));
                user.setTimeDiffSecond(jsonObject.optInt("time_diff_second", 0));
                saveUser(context,user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** functions for tours */

    public static void tourWatched(Context context,String tourName, boolean isWatched){
        SharedPreferences.Editor editor = context.getSharedPreferences("tours", MODE_PRIVATE).edit();
        editor.putBoolean(tourName, isWatched);
        editor.apply();
    }

    /**
     * An unknown or never-marked tour counts as not watched.
     */
    public static boolean isTourWatched(Context context,String tourName){
        SharedPreferences pref =
                context.getSharedPreferences("tours", MODE_PRIVATE);
        return pref.getBoolean(tourName, false);
    }

    public static void firstOrder(Context context,boolean isFirstOrder){
        SharedPreferences.Editor editor = context.getSharedPreferences("firstOrder", MODE_PRIVATE).edit();
        editor.putBoolean("order", isFirstOrder);
        editor.apply();
    }

    /**
     * Defaults to true until firstOrder stores a value, so a fresh install reports a first order.
     */
    public static boolean isFirstOrder(Context context){
        SharedPreferences pref =
                context.getSharedPreferences("firstOrder", MODE_PRIVATE);
        return pref.getBoolean("order",true);
    }

    /**
     * Runs synchronously inside a transaction, which Realm commits on success or cancels if insert
     * throws. The location must be a Realm model class.
     */
    public void addLocation(final ObjectLocation myLocation) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insert(myLocation);
            }
        });
    }


    /**
     * copyFromRealm detaches the results, so the returned list stays readable after this
     * instance's Realm is closed. On an empty table it returns an empty list.
     */
    public List<ObjectLocation> locationData() {

        RealmQuery<ObjectLocation> realmQuery = realm.where(ObjectLocation.class);
        RealmResults<ObjectLocation> realmResults = realmQuery.findAll();
        return realm.copyFromRealm(realmResults);
    }


    /**
     * Deletes every stored location in one transaction. Lists already returned by locationData are
     * detached copies and keep their contents.
     */
    public void clearLocationData() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ObjectLocation> results = realm.where(ObjectLocation.class).findAll();
                results.deleteAllFromRealm();
            }
        });
    }

    /**
     * Copies the rows out before closing the Realm, then formats each location as "[id]  (time)
     * lat,lng" on its own line. With no rows stored, it returns an empty string.
     */
    public static String getlocations() {
        String coordinates ;
        DataBase dataBase = new DataBase();
        List<ObjectLocation> listLocations = dataBase.locationData();
        dataBase.realm.close();

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < listLocations.size(); i++) {
             // Locale.US forces a dot as the decimal separator. "%2.4f" rounds to four decimals,
             // so lat 35.7 and lng 51.41236 give "35.7000,51.4124"; the width of 2 never truncates
             // larger numbers.
             coordinates = String.format(Locale.US,"%2.4f,%2.4f", listLocations.get(i).getLat() , listLocations.get(i).getLng());
            text.append("[").append(listLocations.get(i).getId()).append("]  (")
                    .append(listLocations.get(i).getTime()).append(") ")
                    .append(coordinates)
                    .append("\n");
        }

        return (String.valueOf(text));
    }
}
