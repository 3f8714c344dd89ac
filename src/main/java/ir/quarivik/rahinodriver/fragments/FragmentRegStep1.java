/*
 * Collects a driver's personal and address details for the first registration step, in a fragment
 * whose host must be an ActivityRegister that also implements Step1Clicks. onCreateView builds a
 * mirrored layout, binds the widgets and wires the toggle listeners. It then reads guide texts
 * from the "info" JSON argument and registers a callback that receives the chosen profile image
 * Uri. Toggles, the date popup and the image callback write straight into one shared
 * ObjectRegStep1. Text fields are copied into it only when the next button passes every check, and
 * the object is then handed to step1Finished.
 */
package ir.quarivik.rahinodriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import ir.quarivik.rahinodriver.ActivityRegister;
import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectRegStep1;
import ir.quarivik.rahinodriver.utility.GetDate;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRegStep1 extends Fragment implements View.OnClickListener{
    private TextView birthDateDropDown;
    private ToggleSwitch toggleMarriage, toggleGender, toggleMilitary;
    private TextInputLayout tilName;
    private EditText etName, etFather, etFamily, etMelliCode, etIdNumber, etMobile, etPhone,
            etCity, etAddress, etPostalCode, etEmail, etReagentCode;
    private Step1Clicks step1Clicks;
    private ImageView profileIV;
    /**
     * Recreated in initialization on every onCreateView, so a rebuilt view starts again from the
     * default toggle codes and an empty birth date.
     */
    private ObjectRegStep1 step1Info;
    private NestedScrollView parent;
    private Context mContext;
    private Activity activity;
    /**
     * Filled by setInfos and shown by the two guide popups; they stay null when there are no
     * arguments or the JSON cannot be parsed.
     */
    private String guide1, guide2, guideImage1, guideImage2;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be an Activity implementing Step1Clicks; otherwise these casts throw
        // ClassCastException as soon as the fragment attaches.
        activity = (Activity) context;
        step1Clicks = (Step1Clicks) context;
    }

    /**
     * Stores the raw JSON string under "info", the key setInfos reads back when the view is
     * created.
     */
    public static Fragment newInstance(String info) {
        Fragment fragment = new FragmentRegStep1();
        Bundle args = new Bundle();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg_step1, container, false);

        //To Make view from back
        view.setRotationY(180);

        // Must run first, because the toggle listeners and the image callback below use the
        // widgets and the step1Info object it creates.
        initialization(view);

        toggleChangeListeners();

        Bundle bundle = getArguments();
        setInfos(bundle);

        ((ActivityRegister) activity).getProfileImage(new ActivityRegister.ImageProfileSetter() {
            @Override
            public void setProfileImage(Uri path) {
                // The Uri arrives from ActivityRegister after the host handles addProfilePhoto.
                Helper.logDebug("FragmentRegStep1", "profile Image Path: " + path.getPath() + "\nString: " + path.toString());
                // Setting the Uri is what lets the next button get past its first check, which
                // requires a non-null photo Uri.
                step1Info.setUriProfilePhoto(path);
                // Clears the error background that onClick applies when next is pressed without a
                // photo.
                profileIV.setBackgroundResource(0);
                Picasso.get()
                        .load(path)
                        .placeholder(R.drawable.img_profile)
                        .into(profileIV);
            }
        });

        return view;
    }

    private void fillFake() {
        etName.setText("asd");
        etFamily.setText("asdasd");
        etFather.setText("asdasd");
        etMelliCode.setText("1122334455");
        etIdNumber.setText("1122");
        etMobile.setText("09222222222");
        etPhone.setText("07222222222");
        etCity.setText("Shiraz");
        etPostalCode.setText("1234512345");
        etAddress.setText("Address Shiraz");
        etEmail.setText("driver@mail.example");
        etReagentCode.setText("987");
    }

    /**
     * Missing keys fall back to empty strings through optString. If the constructor throws on
     * malformed JSON, none of the four assignments run and all four guide fields stay null.
     */
    private void setInfos(Bundle bundle) {
        if(bundle != null){
            String info = bundle.getString("info");
            try {
                JSONObject jsonObject = new JSONObject(info);
                guide1 = jsonObject.optString("1_guide", "");
                guide2 = jsonObject.optString("2_guide", "");
                guideImage1 = jsonObject.optString("1_guide_image", "");
                guideImage2 = jsonObject.optString("2_guide_image", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each listener acts only on checked events and maps a toggle position to a stored code.
     * Gender and marriage map position 0 to 1 and position 1 to 0. Military runs in reverse order:
     * positions 0, 1 and 2 give 3, 2 and 1, so choosing the third label stores 1.
     */
    private void toggleChangeListeners() {
        toggleGender.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                switch (position){
                    case 0:
                        if(isChecked) step1Info.setGender(1);
                        break;
                    case 1:
                        if(isChecked) step1Info.setGender(0);
                        break;
                }
            }
        });
        toggleMarriage.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                switch (position){
                    case 0:
                        if(isChecked) step1Info.setMarriage(1);
                        break;
                    case 1:
                        if(isChecked) step1Info.setMarriage(0);
                        break;
                }
            }
        });
        toggleMilitary.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                switch (position){
                    case 0:
                        if(isChecked) step1Info.setMilitaryQualification(3);
                        break;
                    case 1:
                        if(isChecked) step1Info.setMilitaryQualification(2);
                        break;
                    case 2:
                        if(isChecked) step1Info.setMilitaryQualification(1);
                        break;
                }
            }
        });
    }

    private void initialization(View view) {
        // Starting the birth date as an empty, non-null string lets onClick test isEmpty() without
        // a null check; that empty value is what it treats as no date chosen yet.
        step1Info = new ObjectRegStep1();
        step1Info.setBirthDate("");

        view.findViewById(R.id.fr_reg_1_add_photo_btn).setOnClickListener(this);

        birthDateDropDown = view.findViewById(R.id.fr_reg_1_birth_date_dropdown);
        birthDateDropDown.setOnClickListener(this);

        view.findViewById(R.id.fr_step_next).setOnClickListener(this);

        profileIV = view.findViewById(R.id.fr_reg_1_photo_iv);

        toggleMarriage = view.findViewById(R.id.fr_reg_1_toggle_marriage);
        toggleGender = view.findViewById(R.id.fr_reg_1_toggle_gender);
        toggleMilitary = view.findViewById(R.id.fr_reg_1_toggle_military);
        Helper.overrideFontsRegular(mContext, toggleMarriage);
        Helper.overrideFontsRegular(mContext, toggleGender);
        // Label order must match the positions handled in the military listener, where index 0
        // maps to code 3.
        ArrayList<String> labels = new ArrayList<>();
        labels.add("کارت پایان خدمت");
        labels.add("معاف");
        labels.add("مشمول");
        toggleMilitary.setLabels(labels);
        Helper.overrideFontsRegular(mContext, toggleMilitary);

        tilName = view.findViewById(R.id.fr_reg_1_til_name);
        etName = view.findViewById(R.id.fr_reg_1_et_name);
        etFather = view.findViewById(R.id.fr_reg_1_et_dad_name);
        etFamily = view.findViewById(R.id.fr_reg_1_et_family);
        etMelliCode = view.findViewById(R.id.fr_reg_1_et_melli_code);
        etIdNumber = view.findViewById(R.id.fr_reg_1_et_id_number);
        etMobile = view.findViewById(R.id.fr_reg_1_et_mobile);
        etPhone = view.findViewById(R.id.fr_reg_1_et_phone);
        etCity = view.findViewById(R.id.fr_reg_1_et_city);
        etAddress = view.findViewById(R.id.fr_reg_1_et_address);
        etPostalCode = view.findViewById(R.id.fr_reg_1_et_postal_code);
        etEmail = view.findViewById(R.id.fr_reg_1_et_email);
        etReagentCode = view.findViewById(R.id.fr_reg_1_et_reagent_code);

        // These defaults equal the codes for position 0 of each toggle, so a user who never
        // touches a toggle submits the first option.
        step1Info.setGender(1);
        step1Info.setMarriage(1);
        step1Info.setMilitaryQualification(3);

        parent = view.findViewById(R.id.fr_reg_1_parent);

        TextView personalInfo = view.findViewById(R.id.fr_reg_1_info_personal);
        TextView addressInfo = view.findViewById(R.id.fr_reg_1_info_address);

        personalInfo.setOnClickListener(this);
        addressInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click handled here comes from the views bound in initialization.
        switch (v.getId()){
            case R.id.fr_reg_1_add_photo_btn:
                step1Clicks.addProfilePhoto();
                break;
            case R.id.fr_reg_1_birth_date_dropdown:
                // The chosen date string updates the dropdown text, switches it to the main text
                // colour and is saved into step1Info, which clears the empty-date condition.
                Helper.popUpGetDate(mContext, birthDateDropDown, 1300, 1398, new GetDate() {
                    @Override
                    public void onDateSet(String date) {
                        birthDateDropDown.setText(date);
                        birthDateDropDown.setTextColor(mContext.getResources().getColor(R.color.textColorMain));
                        step1Info.setBirthDate(date);
                    }
                });
                break;
            case R.id.fr_step_next:
                // The gates run in order: photo, then birth date, then the field checks, and only
                // the first failing gate reports. Because && short-circuits, the length and phone
                // checks run only when all five required fields are filled. For example, an empty
                // name with a nine-digit national code shows only the empty-field error.
                if(step1Info.getUriProfilePhoto() != null){
                    if(!step1Info.getBirthDate().isEmpty()){
                        if(checkValidity(etName, etFamily, etMelliCode, etMobile, etCity) &&
                                checkLength(etMelliCode, 10) &&
                                checkLength(etMobile, 11) &&
                                checkPhone(etPhone)) {

                            // Optional fields such as father's name, ID number, postal code,
                            // address, email and referral code are copied exactly as typed, empty
                            // text included.
                            step1Info.setName(etName.getText().toString());
                            step1Info.setFamily(etFamily.getText().toString());
                            step1Info.setFatherName(etFather.getText().toString());
                            step1Info.setMelliCode(etMelliCode.getText().toString());
                            step1Info.setIdNumber(etIdNumber.getText().toString());
                            step1Info.setMobile(etMobile.getText().toString());
                            step1Info.setPhone(etPhone.getText().toString());
                            step1Info.setCity(etCity.getText().toString());
                            step1Info.setPostalCode(etPostalCode.getText().toString());
                            step1Info.setAddress(etAddress.getText().toString());
                            step1Info.setEmail(etEmail.getText().toString());
                            step1Info.setReagentCode(etReagentCode.getText().toString());

                            step1Clicks.step1Finished(step1Info);
                        }
                    }else{
                        // The offset adds the tops of the ancestors four and two levels above the
                        // dropdown, so it depends on the layout's nesting depth. The scroll then
                        // places that spot a quarter of the screen height below the top.
                        int top = ((View)birthDateDropDown.getParent().getParent().getParent().getParent()).getTop() +
                                ((View)birthDateDropDown.getParent().getParent()).getTop();
                        parent.smoothScrollTo(0, top - Helper.height(mContext) / 4);
                        Helper.ToastShort(mContext, "انتخاب تاریخ تولد الزامی است!");
                    }
                }else {
                    Helper.ToastShort(mContext, "عکس پروفایل خود را انتخاب کنید!");
                    // Scrolls to the top of the form, where the photo sits, and marks the photo
                    // with an error background until an image arrives.
                    parent.smoothScrollTo(0, 0);
                    profileIV.setBackgroundResource(R.drawable.background_image_error);
                }
                break;
            case R.id.fr_reg_1_info_personal:
                // Both guide popups show the image and text loaded by setInfos and close through
                // the shared Helper.dialog.
                Helper.popUpGuid(mContext, "اطلاعات شخصی", guideImage1, guide1, "باشه", Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;
            case R.id.fr_reg_1_info_address:
                Helper.popUpGuid(mContext, "آدرس", guideImage2, guide2, "باشه", Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Every empty field gets an error, not just the first, but only the first empty index is kept
     * for scrolling. For example, with (name, family, code, mobile, city) where family and city
     * are empty, both are marked and position becomes 1.
     */
    private boolean checkValidity(EditText... editTexts) {
        boolean result = true;
        int position = -1;
        for(int i=0; i < editTexts.length; i++){
            if(editTexts[i].getText().toString().isEmpty()){
                if(position < 0)
                    position = i;
                editTexts[i].setError(Helper.fontError(mContext, "نمی تواند خالی باشد!"));
                result = false;
            }
        }

        int top = -1;
        if(position > -1){
            // The first three fields in the onClick call sit at a different nesting depth, so
            // their offset sums the fourth and second ancestor tops. The others sum the second and
            // third. Changing the layout nesting means changing these chains.
            if(position < 3){
                top = ((View)editTexts[position].getParent().getParent().getParent().getParent()).getTop() +
                        ((View)editTexts[position].getParent().getParent()).getTop();
            }else{
                top = ((View)editTexts[position].getParent().getParent()).getTop() +
                        ((View)editTexts[position].getParent().getParent().getParent()).getTop();
            }
        }
        if(top > -1){
            // Scrolling to top minus a quarter of the screen height leaves the field below the top
            // edge. For example, with height 2000, h_4 is 500 and top 1200 scrolls to 700, while
            // top 300 scrolls to 0 instead of a negative offset.
            int h_4 = Helper.height(mContext) / 4;
            if(h_4 < top)
                parent.smoothScrollTo(0, top - h_4);
            else
                parent.smoothScrollTo(0, 0);
        }

        Helper.logDebug("fr1reg", "position: "+position+" / top: "+top);

        return result;
    }

    /**
     * Compares only the string length, not whether the characters are digits, so an 11-character
     * mobile entry passes and 10 characters fails. The scroll below runs whether or not the length
     * matched.
     */
    private boolean checkLength(EditText editText, int length){
        boolean result = true;
        if(editText.getText().toString().length() != length) {
            editText.setError(Helper.fontError(mContext, length + " رقم وارد کنید"));
            result = false;
        }

        int top = ((View)editText.getParent().getParent()).getTop() +
                ((View)editText.getParent().getParent().getParent()).getTop();

        if(top > -1){
            int h_4 = Helper.height(mContext) / 4;
            if(h_4 < top)
                parent.smoothScrollTo(0, top - h_4);
            else
                parent.smoothScrollTo(0, 0);
        }
        return result;
    }

    private boolean checkPhone(EditText editText){
        // The landline number is optional, so an empty field passes at once and skips the scroll.
        if(editText.getText().toString().isEmpty()) return true;

        boolean result = true;
        // A non-empty number must be exactly 11 characters long, the same rule checkLength applies
        // to the mobile field.
        if(editText.getText().toString().length() != 11){
            editText.setError(Helper.fontError(mContext, "۱۱ رقم وارد کنید"));
            result = false;
        }

        int top = ((View)editText.getParent().getParent()).getTop() +
                ((View)editText.getParent().getParent().getParent()).getTop();

        if(top > -1){
            int h_4 = Helper.height(mContext) / 4;
            if(h_4 < top)
                parent.smoothScrollTo(0, top - h_4);
            else
                parent.smoothScrollTo(0, 0);
        }
        return result;
    }

    /**
     * The host implements this callback. addProfilePhoto runs when the photo button is tapped, and
     * step1Finished receives step1Info once every check passes. The picked image itself comes back
     * through ActivityRegister.getProfileImage, not through this interface.
     */
    public interface Step1Clicks{
        void addProfilePhoto();
        void step1Finished(ObjectRegStep1 step1Info);
    }
}
