/*
 * Collects vehicle details for the second registration step and hands them to the hosting activity
 * as an ObjectRegStep2: car type and model, capacity, color, options, description, four photos, a
 * plak of seven digits and a letter, a trip type and two yes/no plan flags. The host must
 * implement Step2Clicks and be an ActivityRegister. Photo taps go out through onAddCarPhoto, and
 * the picked images come back through the callback registered with getCarImage. Car types arrive
 * as JSON in the "info" argument written by newInstance, and choosing one requests its models from
 * the server; users whose stored activity is taxi skip the type list and get taxi models at once.
 * nextStep checks capacity, then model, then plak, and calls step2Finished only when all of them
 * pass.
 */
package ir.quarivik.rahinodriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import ir.quarivik.rahinodriver.ActivityRegister;
import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterRVDropdown;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.dataBase.DataProvider;
import ir.quarivik.rahinodriver.interfaces.DictionaryClickListener;
import ir.quarivik.rahinodriver.pojo.ObjValue;
import ir.quarivik.rahinodriver.pojo.ObjectPlak;
import ir.quarivik.rahinodriver.pojo.ObjectRegStep2;
import ir.quarivik.rahinodriver.utility.FormatP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class FragmentRegStep2 extends Fragment implements View.OnClickListener {

    /**
     * Passed with the single tour prompt in startTour as the time that prompt stays on screen, in
     * milliseconds.
     */
    private static final long TOUR_SEQUENCE_TIME = 8000;
    /**
     * The host activity cast in onAttach; it receives both the photo requests and the finished
     * step.
     */
    private Step2Clicks step2Clicks;
    /**
     * Replaced by a new object each time initialization runs, so values from an earlier view are
     * dropped when the view is recreated; fields set on it before validation stay set even when
     * nextStep stops early.
     */
    private ObjectRegStep2 step2Info;
    private Context mContext;
    private Activity activity;
    private LinearLayout plakCenterBG, plakRightBG;
    private TextView plakLetterTextView;
    /**
     * Seven slots, matching the seven digit views bound in initialization and the seven digits
     * that currentPlak reads back.
     */
    private TextView[] plakDigitsTextViews = new TextView[7];
    private NestedScrollView parent;

    private ImageView photoFrontIV, photoBehindIV, photoInsideIV, photoSideIV;
    /**
     * Each stays null until the activity returns an image for its request code, and nextStep
     * passes null entries through unchanged.
     */
    private Uri uriCarFront, uriCarSide, uriCarBehind, uriCarInside;
    private TextView dropDownCarType;
    private EditText etCarCapacity, etCarColor, etCarOptions, etCarDescription;
    private LinearLayout photoFrontBtn, photoSideBtn, photoBehindBtn, photoInsideBtn;
    private AutoCompleteTextView dropDownCarModel;
    private TextView tvBoth, tvInTown, tvSuburban;
    private TextView tvTrafficPlanNo, tvTrafficPlanYes;
    private TextView tvAirPollutionPlanNo, tvAirPollutionPlanYes;
    /**
     * Read from the "3_guide" and "3_guide_image" keys of the argument JSON and shown in the car
     * photo info popup.
     */
    private String guide, guideImage;

    /**
     * Rebuilt by setInfos from the "car_types" array; the type dropdown reads it at click time, so
     * it must be filled before the user taps the type field.
     */
    private List<ObjValue> carTypes = new ArrayList<>();
    /**
     * Rebuilt on each successful model fetch in the same order as the names given to the
     * autocomplete, so index i of both lists refers to one model.
     */
    private List<ObjValue> carModels = new ArrayList<>();
    private boolean tourViewed = false;

    private WebService webService;
    /**
     * These three hold the values sent in nextStep when the user taps no card; the cards replace
     * them with "both", "in_town" or "suburban", and "yes" or "no".
     */
    private String driver_trip_type = "both";
    private String has_traffic_plan = "no";
    private String has_air_pollution_plan = "no";

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so mContext, activity, step2Clicks and webService are
        // all set before initialization uses them.
        super.onAttach(context);
        mContext = context;
        activity = (Activity) context;
        // Throws ClassCastException here if the host activity does not implement Step2Clicks.
        step2Clicks = (Step2Clicks) activity;
        webService = new WebService(mContext);
    }

    /**
     * The JSON is stored under "info", the key that setInfos reads back from getArguments.
     */
    public static Fragment newInstance(String json) {
        Fragment fragment = new FragmentRegStep2();
        Bundle bundle = new Bundle();
        bundle.putString("info", json);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg_step2, container, false);
        // Mirrors the whole inflated layout about its vertical axis.
        view.setRotationY(180);
        // Runs before setInfos, so the views and step2Info exist before any argument data is
        // applied.
        initialization(view);

        ((ActivityRegister) activity).getCarImage(new ActivityRegister.ImageCarSetter() {
            @Override
            public void setCarImage(Uri uriCar, int requestCode) {
                // Calls uriCar.getPath() and toString(), so a null Uri from the activity fails
                // here before the switch.
                Helper.logDebug("FragmentRegStep2", "RequestCode:" + requestCode + " ||| Image Path: " + uriCar.getPath() + "\nString: " + uriCar.toString());
                // request codes: 301 front, 302 behind, 303 side, 304 inside
                switch (requestCode) {
                    case ActivityRegister.REQUEST_IMAGE_CAR_FRONT:
                        uriCarFront = uriCar;
                        Picasso.get().load(uriCar).into(photoFrontIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_CAR_BEHIND:
                        uriCarBehind = uriCar;
                        Picasso.get().load(uriCar).into(photoBehindIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_CAR_SIDE:
                        uriCarSide = uriCar;
                        Picasso.get().load(uriCar).into(photoSideIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_CAR_INSIDE:
                        uriCarInside = uriCar;
                        Picasso.get().load(uriCar).into(photoInsideIV);
                        break;

                }

            }
        });

        ((ActivityRegister) activity).tourStep2Listener(new ActivityRegister.TourStep2() {
            @Override
            public void onStartTour() {
            }
        });

        // Null when the fragment was not created through newInstance; setInfos then leaves guide,
        // guideImage and carTypes as they are.
        Bundle bundle = getArguments();
        setInfos(bundle);

        return view;
    }

    /**
     * Builds a sequence of one prompt that points at the car model field, styled with the bold
     * font from assets, and sets tourViewed once the sequence completes.
     */
    private void startTour() {
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_bold));
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
        sequence
                .addPrompt(new MaterialTapTargetPrompt.Builder(activity)
                        .setPrimaryTextTypeface(typeface)
                        .setSecondaryTextTypeface(typeface)
                        .setTarget(dropDownCarModel)
                        .setPrimaryText("")
                        .setSecondaryText(getString(R.string.car_model_hint_text))
                        .setFocalPadding(R.dimen.tour_guide_padding)
                        .setFocalColour(mContext.getResources().getColor(android.R.color.transparent))
                        .setBackgroundColour(mContext.getResources().getColor(R.color.colorBackgroundTutorial))
                        .create(), TOUR_SEQUENCE_TIME);

        sequence.setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
            @Override
            public void onSequenceComplete() {
                tourViewed = true;
            }
        }).show();
    }

    /**
     * Puts fixed sample text into the four free-text fields and leaves the plak, model, type and
     * photos untouched.
     */
    private void fillFake() {
        etCarCapacity.setText("24");
        etCarColor.setText("White");
        etCarOptions.setText("options, 1 2 3 4");
        etCarDescription.setText("Some description");
    }

    private void setInfos(Bundle bundle) {
        if (bundle != null) {
            String json = bundle.getString("info");
            try {
                // Only JSONException is caught; a missing "car_types" array makes carsArray null,
                // and the loop then throws a NullPointerException that this catch does not handle.
                JSONObject object = new JSONObject(json);
                guide = object.optString("3_guide", "");
                guideImage = object.optString("3_guide_image", "");
                JSONArray carsArray = object.optJSONArray("car_types");
                // Replaced instead of appended to, so calling setInfos again does not duplicate
                // the types.
                carTypes = new ArrayList<>();
                for (int i = 0; i < carsArray.length(); i++) {
                    // Reuses object for each array element; guide and guideImage were already read
                    // from the outer object before this point.
                    object = carsArray.optJSONObject(i);
                    carTypes.add(new ObjValue(object.optString("id"), object.optString("title")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initialization(View view) {
        Button nextButton = view.findViewById(R.id.fr_step_next);
        nextButton.setOnClickListener(this);

        plakCenterBG = view.findViewById(R.id.fr_reg_2_plak_layout_bg_center);
        plakRightBG = view.findViewById(R.id.fr_reg_2_plak_layout_bg_right);

        photoFrontBtn = view.findViewById(R.id.fr_reg_2_layout_car_photo_front);
        photoBehindBtn = view.findViewById(R.id.fr_reg_2_layout_car_photo_behind);
        photoInsideBtn = view.findViewById(R.id.fr_reg_2_layout_car_photo_inside);
        photoSideBtn = view.findViewById(R.id.fr_reg_2_layout_car_photo_side);

        photoFrontBtn.setOnClickListener(this);
        photoSideBtn.setOnClickListener(this);
        photoBehindBtn.setOnClickListener(this);
        photoInsideBtn.setOnClickListener(this);


        parent = view.findViewById(R.id.fr_reg_2_parent);
        photoFrontIV = view.findViewById(R.id.fr_reg_2_iv_car_photo_front);
        photoBehindIV = view.findViewById(R.id.fr_reg_2_iv_car_photo_behind);
        photoInsideIV = view.findViewById(R.id.fr_reg_2_iv_car_photo_inside);
        photoSideIV = view.findViewById(R.id.fr_reg_2_iv_car_photo_side);

        // A fresh holder for this view; nextStep and the dropdown and prediction callbacks all
        // write into this same instance.
        step2Info = new ObjectRegStep2();
        dropDownCarType = view.findViewById(R.id.fr_reg_2_dd_car_type);
        dropDownCarType.setOnClickListener(this);
        dropDownCarModel = view.findViewById(R.id.fr_reg_2_dd_car_model);
        etCarCapacity = view.findViewById(R.id.fr_reg_2_et_car_capacity);
        etCarColor = view.findViewById(R.id.fr_reg_2_et_car_color);
        etCarOptions = view.findViewById(R.id.fr_reg_2_et_car_options);
        etCarDescription = view.findViewById(R.id.fr_reg_2_et_car_description);

        TextView tvInfoCarPhoto = view.findViewById(R.id.fr_reg_2_info_car_photo);
        tvInfoCarPhoto.setOnClickListener(this);

        CardView cvBoth = view.findViewById(R.id.cv_both);
        CardView cvInTown = view.findViewById(R.id.cv_in_town);
        CardView cvSuburban = view.findViewById(R.id.cv_suburban);
        tvBoth = view.findViewById(R.id.tv_both);
        tvInTown = view.findViewById(R.id.tv_in_town);
        tvSuburban = view.findViewById(R.id.tv_suburban);
        cvBoth.setOnClickListener(this);
        cvInTown.setOnClickListener(this);
        cvSuburban.setOnClickListener(this);
        CardView cvTrafficPlanYes = view.findViewById(R.id.cv_traffic_plan_yes);
        CardView cvTrafficPlanNo = view.findViewById(R.id.cv_traffic_plan_no);
        CardView cvAirPollutionPlanYes = view.findViewById(R.id.cv_air_pollution_plan_yes);
        CardView cvAirPollutionPlanNo = view.findViewById(R.id.cv_air_pollution_plan_no);
        tvTrafficPlanYes = view.findViewById(R.id.tv_traffic_plan_yes);
        tvTrafficPlanNo = view.findViewById(R.id.tv_traffic_plan_no);
        tvAirPollutionPlanYes = view.findViewById(R.id.tv_air_pollution_yes);
        tvAirPollutionPlanNo = view.findViewById(R.id.tv_air_pollution_plan_no);
        cvTrafficPlanYes.setOnClickListener(this);
        cvTrafficPlanNo.setOnClickListener(this);
        cvAirPollutionPlanYes.setOnClickListener(this);
        cvAirPollutionPlanNo.setOnClickListener(this);

        plakDigitsTextViews[0] = view.findViewById(R.id.fr_reg_2_digit_1_tv);
        plakDigitsTextViews[1] = view.findViewById(R.id.fr_reg_2_digit_2_tv);
        plakDigitsTextViews[2] = view.findViewById(R.id.fr_reg_2_digit_3_tv);
        plakDigitsTextViews[3] = view.findViewById(R.id.fr_reg_2_digit_4_tv);
        plakDigitsTextViews[4] = view.findViewById(R.id.fr_reg_2_digit_5_tv);
        plakDigitsTextViews[5] = view.findViewById(R.id.fr_reg_2_digit_6_tv);
        plakDigitsTextViews[6] = view.findViewById(R.id.fr_reg_2_digit_7_tv);

        plakLetterTextView = view.findViewById(R.id.fr_reg_2_letter_tv);

        LinearLayout plakLayout = view.findViewById(R.id.fr_reg_2_plak_layout);
        // Opens the plak selector starting from currentPlak(), which is null when the shown plak
        // is incomplete or all zeros.
        plakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.popUpSelectPlak(mContext, currentPlak(), new Helper.SelectorClick() {
                    @Override
                    public void onPlakSelect(ObjectPlak plak) {
                        // setColorPlak gets true when the chosen letter is either of the two
                        // letters tested here; matches with a single literal character is a
                        // whole-string equality test.
                        Helper.setColorPlak(plakCenterBG, plakRightBG, plak.getLetter().matches("ع") || plak.getLetter().matches("ت"));
                        plakLetterTextView.setText(plak.getLetter());
                        for (int i = 0; i < plak.getDigits().length; i++) {
                            // Each digit value indexes DataProvider.DIGITS for its display text;
                            // currentPlak turns that text back into a number with FormatP.english
                            // and parseInt, so the two must stay in step.
                            plakDigitsTextViews[i].setText(DataProvider.DIGITS[plak.getDigits()[i]]);
                        }
                    }
                });
            }
        });

        // String.matches tests the whole string, so only a stored value of exactly "taxi" hides
        // the type list; taxi models are then fetched at once with an empty car type.
        if (DataBase.getUserActivityChoosen(getContext()).matches("taxi")) {
            dropDownCarType.setVisibility(View.GONE);
            fetchTaxiModels("");
        } else {
            dropDownCarType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flags every empty field with the error text instead of stopping at the first one, and
     * returns false if any was empty; with no arguments it returns true.
     */
    private boolean checkValidity(EditText... editTexts) {
        boolean isValid = true;
        for (EditText editText : editTexts) {
            if (editText.getText().toString().isEmpty()) {
                editText.setError(Helper.fontError(mContext, "نمی تواند خالی باشد!"));
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Same check for autocomplete fields; AutoCompleteTextView extends EditText, so the loop
     * variable can be typed as EditText.
     */
    private boolean checkValidity(AutoCompleteTextView... editTexts) {
        boolean isValid = true;
        for (EditText editText : editTexts) {
            if (editText.getText().toString().isEmpty()) {
                editText.setError(Helper.fontError(mContext, "نمی تواند خالی باشد!"));
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Reads the shown plak back into digits and a letter, returning null when it cannot form a
     * usable plak. For example, digits 1 2 3 4 5 6 7 with a letter from DataProvider.LETTERS give
     * an ObjectPlak, while seven zeros with the same letter give null.
     */
    private ObjectPlak currentPlak() {
        int[] digits = new int[7];
        for (int i = 0; i < plakDigitsTextViews.length; i++) {
            // Integer.parseInt throws NumberFormatException if a digit view holds text that
            // FormatP.english does not turn into an integer; that exception is not caught here.
            int selectedDigit = Integer.parseInt(FormatP.english(plakDigitsTextViews[i].getText().toString()));
            // Accepts only 0 to 9; any other value ends the method with null before the letter is
            // read.
            if (selectedDigit < 0 || selectedDigit >= 10) {
                return null;
            } else {
                digits[i] = selectedDigit;
            }
        }
        String letter = plakLetterTextView.getText().toString();
        // The letter must match an entry of DataProvider.LETTERS exactly, so placeholder text in
        // the letter view yields null.
        if (Arrays.asList(DataProvider.LETTERS).contains(letter))
        {
            // A plak whose seven digits are all zero counts as not entered.
            if (digits[0] == 0 && digits[1] == 0 && digits[2] == 0 &&
                    digits[3] == 0 && digits[4] == 0 && digits[5] == 0 && digits[6] == 0) {
                return null;
            } else {
                return new ObjectPlak(digits, letter);
            }
        } else
            return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_reg_2_layout_car_photo_front:
                // The four photo buttons send distinct request codes so that the getCarImage
                // callback can route the returned image to the right field and preview.
                step2Clicks.onAddCarPhoto(ActivityRegister.REQUEST_IMAGE_CAR_FRONT);
                break;
            case R.id.fr_reg_2_layout_car_photo_behind:
                step2Clicks.onAddCarPhoto(ActivityRegister.REQUEST_IMAGE_CAR_BEHIND);
                break;
            case R.id.fr_reg_2_layout_car_photo_side:
                step2Clicks.onAddCarPhoto(ActivityRegister.REQUEST_IMAGE_CAR_SIDE);
                break;
            case R.id.fr_reg_2_layout_car_photo_inside:
                step2Clicks.onAddCarPhoto(ActivityRegister.REQUEST_IMAGE_CAR_INSIDE);
                break;
            case R.id.fr_step_next:
                nextStep();
                break;
            case R.id.fr_reg_2_dd_car_type:
                // carTypes is passed at click time, so the dropdown lists whatever setInfos last
                // loaded.
                Helper.showDropDown(mContext, dropDownCarType, carTypes, new AdapterRVDropdown.DropdownClickListener() {
                    @Override
                    public void onItemClick(int position, String carId) {
                        Helper.mDropdown.dismiss();
                        dropDownCarType.setText(carTypes.get(position).getTitle());
                        // Stores the type's id as the category and its title as the type, and
                        // fetches models with the carId the adapter supplies.
                        step2Info.setCarCategory(carTypes.get(position).getId());
                        fetchCarModels(carId);
                        step2Info.setCarType(carTypes.get(position).getTitle());
                    }
                });
                break;
            case R.id.fr_reg_2_info_car_photo:
                // Shows guide and guideImage from the argument JSON; both are empty strings when
                // those keys were absent.
                Helper.popUpGuid(mContext, "اطلاعات عکس خودرو", guideImage, guide, "باشه", Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;
            // Each of these cards stores its string value first, then repaints the whole group
            // from that value.
            case R.id.cv_air_pollution_plan_no:
                has_air_pollution_plan = "no";
                set_driver_air_pollution_plan_color();
                break;
            case R.id.cv_air_pollution_plan_yes:
                has_air_pollution_plan = "yes";
                set_driver_air_pollution_plan_color();
                break;
            case R.id.cv_both:
                driver_trip_type = "both";
                set_driver_trip_type_color();
                break;
            case R.id.cv_in_town:
                driver_trip_type = "in_town";
                set_driver_trip_type_color();
                break;
            case R.id.cv_suburban:
                driver_trip_type = "suburban";
                set_driver_trip_type_color();
                break;

            case R.id.cv_traffic_plan_no:
                has_traffic_plan = "no";
                set_driver_traffic_plan_color();
                break;
            case R.id.cv_traffic_plan_yes:
                has_traffic_plan = "yes";
                set_driver_traffic_plan_color();
                break;

        }

    }

    /**
     * Gives the selected background to the one trip type card that matches driver_trip_type and
     * the unselected background to the other two; a value outside the three known ones leaves all
     * three unchanged.
     */
    private void set_driver_trip_type_color() {
        if (driver_trip_type.matches("in_town")) {
            tvInTown.setBackgroundResource(R.drawable.selected_reception_bg);
            tvSuburban.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvBoth.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (driver_trip_type.matches("suburban")) {
            tvInTown.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvSuburban.setBackgroundResource(R.drawable.selected_reception_bg);
            tvBoth.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (driver_trip_type.matches("both")) {
            tvInTown.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvSuburban.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvBoth.setBackgroundResource(R.drawable.selected_reception_bg);
        }
    }

    /**
     * Highlights exactly one of the two traffic plan cards; any value other than "yes" or "no"
     * changes nothing.
     */
    private void set_driver_traffic_plan_color() {
        if (has_traffic_plan.matches("yes")) {
            tvTrafficPlanYes.setBackgroundResource(R.drawable.selected_reception_bg);
            tvTrafficPlanNo.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (has_traffic_plan.matches("no")) {
            tvTrafficPlanYes.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvTrafficPlanNo.setBackgroundResource(R.drawable.selected_reception_bg);
        }
    }

    /**
     * Same two-card highlight for the air pollution plan flag.
     */
    private void set_driver_air_pollution_plan_color() {
        if (has_air_pollution_plan.matches("yes")) {
            tvAirPollutionPlanYes.setBackgroundResource(R.drawable.selected_reception_bg);
            tvAirPollutionPlanNo.setBackgroundResource(R.drawable.unselected_reception_bg);
        } else if (has_air_pollution_plan.matches("no")) {
            tvAirPollutionPlanYes.setBackgroundResource(R.drawable.unselected_reception_bg);
            tvAirPollutionPlanNo.setBackgroundResource(R.drawable.selected_reception_bg);
        }
    }

    private void nextStep() {
        // The order front, behind, side, inside is the list's contract with step2Info; photos that
        // were never picked go in as null and are not checked here.
        List<Uri> uriCarPhotos = new ArrayList<>(4);
        uriCarPhotos.add(0, uriCarFront);
        uriCarPhotos.add(1, uriCarBehind);
        uriCarPhotos.add(2, uriCarSide);
        uriCarPhotos.add(3, uriCarInside);

        // The card choices and photos are written before any validation, so they are stored even
        // when a later check fails.
        step2Info.setHas_traffic_plan(has_traffic_plan);
        step2Info.setHas_air_pollution_plan(has_air_pollution_plan);
        step2Info.setDriver_trip_type(driver_trip_type);
        step2Info.setUriCarPhotos(uriCarPhotos);

        // Capacity is checked before the model, so when capacity is empty the model field gets no
        // error until the next attempt; on either failure the page scrolls back to the top.
        if (checkValidity(etCarCapacity)) {
            if (checkValidity(dropDownCarModel)) {
                ObjectPlak plak = currentPlak();
                // Takes the typed text, so a model typed by hand without picking a suggestion is
                // accepted.
                step2Info.setCarModel(dropDownCarModel.getText().toString());
                if (plak != null) {
                    // On an empty model the page scrolls to the top and a short toast appears
                    // instead of finishing the step.
                    if (!step2Info.getCarModel().isEmpty()) {
                        step2Info.setPlak(plak);

                        // Color, options and description are copied as typed and may be empty;
                        // only capacity, model and plak are required.
                        step2Info.setCarCapacity(etCarCapacity.getText().toString());
                        step2Info.setCarColor(etCarColor.getText().toString());
                        step2Info.setCarOptions(etCarOptions.getText().toString());
                        step2Info.setCarDescription(etCarDescription.getText().toString());

                        step2Clicks.step2Finished(step2Info);
                    } else {
                        parent.smoothScrollTo(0, 0);
                        Helper.ToastShort(mContext, "نوع خودرو را مشخص کنید");
                    }
                } else {
                    // Scrolls the plak into view, then shows a warning whose button closes the
                    // dialog and reopens the plak selector, which applies the chosen plak the same
                    // way the plak layout click does.
                    checkPlakValidity(plakLetterTextView);
                    Helper.popUpWarning(mContext, "خطا",
                            "وارد کردن شماره پلاک خودرو الزامیست! \n" +
                                    " برای وارد کردن پلاک با بالا و پایین بردن اعداد، شماره پلاک خود را تنظیم کنید.",
                            "خب", Helper.TYPE_FAIL, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Helper.dialog.dismiss();
                                    Helper.popUpSelectPlak(mContext, currentPlak(), new Helper.SelectorClick() {
                                        @Override
                                        public void onPlakSelect(ObjectPlak plak) {
                                            Helper.setColorPlak(plakCenterBG, plakRightBG, plak.getLetter().matches("ع") || plak.getLetter().matches("ت"));
                                            plakLetterTextView.setText(plak.getLetter());
                                            for (int i = 0; i < plak.getDigits().length; i++) {
                                                plakDigitsTextViews[i].setText(DataProvider.DIGITS[plak.getDigits()[i]]);
                                            }
                                        }
                                    });
                                }
                            });
                }
            } else {
                parent.smoothScrollTo(0, 0);
            }
        } else {
            parent.smoothScrollTo(0, 0);
        }
    }

    /**
     * Requests the models for one car type and feeds their names to the model autocomplete.
     * carModels is rebuilt on each success. Failures (result false) only close the progress popup
     * and leave the old list. A missing "car_models" array makes carModelsArray null and is not
     * caught.
     */
    private void fetchCarModels(String carId) {
        // Posts the chosen type under "car_type" and shows a progress popup that the callback
        // closes before it looks at the result.
        String url = mContext.getString(R.string.url_main) + "drivers/users/get_car_models";
        HashMap<String, String> data = new HashMap<>();
        data.put("car_type", carId);
        Helper.popUpProgress(mContext);
        webService.Request(url, data, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean result, Object response) {
                Helper.progress.dismiss();
                if (result) {
                    JSONObject object;
                    try {
                        object = new JSONObject(response.toString());
                        JSONArray carModelsArray = object.optJSONArray("car_models");
                        carModels = new ArrayList<>();
                        List<String> modelsName = new ArrayList<>();
                        for (int i = 0; i < carModelsArray.length(); i++) {
                            object = carModelsArray.optJSONObject(i);
                            carModels.add(new ObjValue(object.optString("id"), object.optString("name")));
                            // Names are converted with FormatP.english before they become
                            // suggestions, while carModels keeps the name as received.
                            modelsName.add(FormatP.english(object.optString("name")));
                        }

                        // Attaches the new suggestions to the model field; picking one writes the
                        // text into the field and into step2Info at once.
                        Helper.prediction(mContext, dropDownCarModel, modelsName, new DictionaryClickListener() {
                            @Override
                            public void onPredictionClick(String selectedItem, int position) {
                                dropDownCarModel.setText(selectedItem);
                                step2Info.setCarModel(dropDownCarModel.getText().toString());
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same flow as fetchCarModels against the taxi models endpoint; it is called only from
     * initialization, with an empty car type, and its result replaces carModels and the model
     * suggestions.
     */
    private void fetchTaxiModels(String carId) {
        String url = mContext.getString(R.string.url_main) + "drivers/users/get_taxi_models";
        HashMap<String, String> data = new HashMap<>();
        data.put("car_type", carId);
        Helper.popUpProgress(mContext);
        webService.Request(url, data, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean result, Object response) {
                Helper.progress.dismiss();
                if (result) {
                    JSONObject object;
                    try {
                        object = new JSONObject(response.toString());
                        // A missing "car_models" array makes carModelsArray null, and the
                        // NullPointerException from the loop is not caught by the JSONException
                        // handler.
                        JSONArray carModelsArray = object.optJSONArray("car_models");
                        carModels = new ArrayList<>();
                        List<String> modelsName = new ArrayList<>();
                        for (int i = 0; i < carModelsArray.length(); i++) {
                            object = carModelsArray.optJSONObject(i);
                            carModels.add(new ObjValue(object.optString("id"), object.optString("name")));
                            modelsName.add(FormatP.english(object.optString("name")));
                        }

                        Helper.prediction(mContext, dropDownCarModel, modelsName, new DictionaryClickListener() {
                            @Override
                            public void onPredictionClick(String selectedItem, int position) {
                                dropDownCarModel.setText(selectedItem);
                                step2Info.setCarModel(dropDownCarModel.getText().toString());
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Adds the grandparent's and parent's tops, which are each offsets within their own parent,
     * and scrolls so that point lands a quarter of the screen height below the top. For example,
     * tops of 900 and 40 on a 2000 pixel tall screen give 940 - 500 = 440.
     */
    private void checkPhotoValidity(View view) {
        int top = ((View) view.getParent().getParent()).getTop() + ((View) view.getParent()).getTop();
        int quarterOfDisplay = Helper.height(mContext) / 4;
        parent.smoothScrollTo(0, top - quarterOfDisplay);
        Helper.logDebug("fr2reg", " / top: " + top);
    }

    private void checkPlakValidity(View view) {
        // Logs the tops of the view and its four nearest ancestors; every getParent() call must
        // return a View or the cast fails.
        Helper.logDebug("fr1reg", "view: " + view.getTop() +
                " => parent:" + ((View) view.getParent()).getTop() +
                " => parent2:" + ((View) view.getParent().getParent()).getTop() +
                " => parent3:" + ((View) view.getParent().getParent().getParent()).getTop() +
                " => parent4:" + ((View) view.getParent().getParent().getParent().getParent()).getTop());
        // Only the grandparent's top is used. For example, a top of 1200 on a 2000 pixel tall
        // screen scrolls to 1200 - 500 = 700.
        int top = ((View) view.getParent().getParent()).getTop();
        int quarterOfDisplay = Helper.height(mContext) / 4;
        parent.smoothScrollTo(0, top - quarterOfDisplay);
        Helper.logDebug("fr2reg", " / top: " + top);
    }

    /**
     * Implemented by the host activity, which onAttach casts to this type. step2Finished receives
     * the filled step2Info, and onAddCarPhoto receives one of the four car photo request codes,
     * whose image must come back through the getCarImage callback.
     */
    public interface Step2Clicks {
        void step2Finished(ObjectRegStep2 step2Info);

        void onAddCarPhoto(int requestCode);
    }

}
