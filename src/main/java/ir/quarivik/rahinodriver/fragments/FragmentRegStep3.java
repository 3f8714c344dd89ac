/*
 * Third registration step for a driver: a form that collects vehicle, licence, insurance and
 * inspection document numbers, four dates and eight document photos, then passes them to the host
 * activity. The host must implement Step3Clicks and be an ActivityRegister, since onAttach and
 * onCreateView cast to both. Photo taps go out through onAddPhotoStep3 with a request code. The
 * chosen Uri comes back through the ImageStep3Setter registered in onCreateView, which stores it
 * in a field and shows it. nextStep copies the text fields into step3Info, checks the company name
 * and the required photos, and calls step3Finished only when all pass.
 */
package ir.quarivik.rahinodriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import ir.quarivik.rahinodriver.ActivityRegister;
import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.pojo.ObjectRegStep3;
import ir.quarivik.rahinodriver.utility.GetDate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every clickable view registered in initialization is
 * routed through the single onClick switch by view id.
 */
public class FragmentRegStep3 extends Fragment implements View.OnClickListener {

    /**
     * Both references point at the same host object; they are set in onAttach and used for toasts,
     * dialogs, resources and the host callbacks.
     */
    private Context mContext;
    private Activity activity;

    /**
     * Disabled at start and enabled only while the rules switch is on, so nextStep cannot run
     * until the terms are accepted.
     */
    private Button next;
    /**
     * Tappable containers, one per document photo; each maps to one ActivityRegister request code
     * in onClick.
     */
    private LinearLayout photoCarCardFrontBtn,photoCarCardBehindBtn,photoLicenseFrontBtn,
            photoLicenseBehindBtn,photoDiagFrontBtn,photoDiagBehindBtn,photoCertificateBtn,
            photoInsuranceBtn;
    /**
     * Previews filled by Picasso when the host returns an image; nextStep also scrolls to and
     * outlines them when a photo is missing.
     */
    private ImageView photoCarCardFrontIV,photoCarCardBehindIV,photoLicenseFrontIV,photoLicenseBehindIV,
            photoDiagFrontIV,photoDiagBehindIV,photoCertificate,photoInsurance;
    /**
     * The scroll container that checkValidity and checkPhotoValidity scroll so that a field or
     * photo with a problem comes into view.
     */
    private NestedScrollView parent;
    private EditText etCarDocNumber,etCarCardSerialNumber,etCarCardVINNumber,etDrivingCertificateNo
            ,etDrivingCertificateValidationTime,
            etInsuranceNumber,etDiagnoseSerialNo,etHealthCardDocNo,etDrivingExperience,etPermissions,
            etCompanyName;
    private Switch rulesSwitch;
    private TextView rulesText,tvDrivingCertificateDateExpiry,tvDrivingCertificateDateIssue,
    tvInsuranceDateExpiry,tvInsuranceDateIssue;
    private CheckBox companyCB;
    private TextInputLayout tilCompany;

    /**
     * Accumulates the step's data: corporate flag and dates are written as the user interacts, and
     * text fields and Uris are copied in only by nextStep.
     */
    private ObjectRegStep3 step3Info;

    /**
     * Host callback taken from the context in onAttach; used to request photos and to hand over
     * the finished step3Info.
     */
    private Step3Clicks step3Clicks;

    /**
     * Last Uri delivered for each photo slot; null until the host calls back for that slot, and
     * nextStep reads null as "not chosen yet".
     */
    private Uri uriCarCardFront,uriCarCardBehind,uriLicenseFront,uriLicenseBehind,
            uriDiagFront,uriDiagBehind,uriCertificate,uriInsurance;

    /**
     * Guide texts and image references read from the "info" JSON in setInfos; each numbered pair
     * backs one info popup in onClick.
     */
    private String guide4,guide5,guide6,guide7,guide8,guide9;
    private String guideImage4,guideImage5,guideImage6,guideImage7,guideImage8,guideImage9;

    /**
     * Runs before onCreateView, so mContext, activity and step3Clicks are set by the time any view
     * listener can fire.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Both casts throw ClassCastException at attach time if the hosting context is not an
        // Activity implementing Step3Clicks.
        activity = (Activity) context;
        step3Clicks = (Step3Clicks) activity;

    }

    /**
     * Factory that stores the raw JSON string under "info" in the arguments bundle; setInfos reads
     * it back from getArguments in onCreateView.
     */
    public static Fragment newInstance(String infos){
        FragmentRegStep3 fr = new FragmentRegStep3();
        Bundle args = new Bundle();
        args.putString("info",infos);
        fr.setArguments(args);

        return fr;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        final View v = inflater.inflate(R.layout.fragment_reg_step3,container,false);
        // Mirrors the whole inflated layout around its vertical axis before any child views are
        // looked up.
        v.setRotationY(180);

        // Must run before the image setter is registered, because the setter writes into the
        // ImageView fields that initialization assigns.
        initialization(v);

        ((ActivityRegister)activity).getStep3Images(new ActivityRegister.ImageStep3Setter() {
            @Override
            public void setImage(Uri uri,int requestImage) {
                Helper.logDebug("FrRegStep3","uri: "+uri);
                switch (requestImage) {
                    case ActivityRegister.REQUEST_IMAGE_CAR_CARD_FRONT:
                        uriCarCardFront = uri;
                        Picasso.get().load(uri).into(photoCarCardFrontIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_CAR_CARD_BEHIND:
                        uriCarCardBehind = uri;
                        Picasso.get().load(uri).into(photoCarCardBehindIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_DRIVING_LICENSE_FRONT:
                        uriLicenseFront = uri;
                        Picasso.get().load(uri).into(photoLicenseFrontIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_DRIVING_LICENSE_BEHIND:
                        uriLicenseBehind = uri;
                        Picasso.get().load(uri).into(photoLicenseBehindIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_DIAG_LICENSE_FRONT:
                        uriDiagFront = uri;
                        Picasso.get().load(uri).into(photoDiagFrontIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_DIAG_LICENSE_BEHIND:
                        uriDiagBehind = uri;
                        Picasso.get().load(uri).into(photoDiagBehindIV);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_CERTIFICATE:
                        uriCertificate = uri;
                        Picasso.get().load(uri).into(photoCertificate);
                        break;
                    case ActivityRegister.REQUEST_IMAGE_INSURANCE:
                        uriInsurance = uri;
                        Picasso.get().load(uri).into(photoInsurance);
                        break;
                }

            }
        });

        // Guide texts are parsed after the views exist; they are read only later, when an info
        // label is tapped.
        Bundle args = getArguments();
        setInfos(args);
        return v;

    }

    /**
     * Fills every text field with fixed sample values and clears the company name.
     */
    private void fillFake(){
        etCarDocNumber.setText("2222222222");
        etCarCardSerialNumber.setText("123123123");
        etCarCardVINNumber.setText("123321321");
        etDrivingCertificateNo.setText("345345");
        etDrivingCertificateValidationTime.setText("543543");
        etInsuranceNumber.setText("1234512345");
        etDiagnoseSerialNo.setText("12344512334");
        etHealthCardDocNo.setText("1234");
        etDrivingExperience.setText("4231");
        etPermissions.setText("permissions");
        etCompanyName.setText("");

    }

    /**
     * Reads the JSON passed to newInstance and copies six guide-text and guide-image pairs into
     * fields. optString with "" as fallback leaves a field empty when its key is missing, so a
     * popup shows nothing rather than failing. A JSON parse error is only printed, which leaves
     * all twelve fields null.
     */
    private void setInfos(Bundle args){

        if (args != null){
            String infos = args.getString("info");
            try {
                JSONObject object = new JSONObject(infos);
                guide4 = object.optString("4_guide","");
                guideImage4 = object.optString("4_guide_image","");
                guide5 = object.optString("5_guide","");
                guideImage5 = object.optString("5_guide_image","");
                guide6 = object.optString("6_guide","");
                guideImage6 = object.optString("6_guide_image","");
                guide7 = object.optString("7_guide","");
                guideImage7 = object.optString("7_guide_image","");
                guide8 = object.optString("8_guide","");
                guideImage8 = object.optString("8_guide_image","");
                guide9 = object.optString("9_guide","");
                guideImage9 = object.optString("9_guide_image","");
                if (guide9 == null)
                    guide9 = "";
                if (guideImage9 == null)
                    guideImage9 = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private void initialization(View v){


        // A fresh object each time the view is created, so values gathered before a view rebuild
        // are not kept here.
        step3Info = new ObjectRegStep3();

        next = v.findViewById(R.id.fr_step_next);
        next.setOnClickListener(this);

        tilCompany = v.findViewById(R.id.fr_reg_3_company_til);

        companyCB = v.findViewById(R.id.fr_reg_3_company_cb);
        // Seeds the corporate flag from the checkbox's starting state, so step3Info matches the UI
        // even if the box is never touched.
        step3Info.setCorporate(companyCB.isChecked());
        companyCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows or hides the company name field to match the checkbox, animated from the
                // right through Helper.
                if (isChecked)
                    Helper.viewRevealCustom(mContext,tilCompany,Helper.REVEAL_DIRECTION_RIGHT);
                else
                    Helper.viewHideCustom(mContext,tilCompany,Helper.REVEAL_DIRECTION_RIGHT);

                // nextStep reads this flag to decide whether the company name is required.
                step3Info.setCorporate(isChecked);

            }
        });

        etCarDocNumber = v.findViewById(R.id.fr_reg_3_et_car_doc_no);

        etCarCardSerialNumber = v.findViewById(R.id.fr_reg_3_et_car_card_serial);
        etCarCardVINNumber = v.findViewById(R.id.fr_reg_3_et_car_card_vin);
        etDrivingCertificateNo = v.findViewById(R.id.fr_reg_3_et_cert_no);
        etDrivingCertificateValidationTime = v.findViewById(R.id.fr_reg_3_et_cert_validation);
        etInsuranceNumber = v.findViewById(R.id.fr_reg_3_et_insurance_no);
        etDiagnoseSerialNo = v.findViewById(R.id.fr_reg_3_et_diag_serial);
        etHealthCardDocNo = v.findViewById(R.id.fr_reg_3_et_health_card_no);
        etDrivingExperience = v.findViewById(R.id.fr_reg_3_et_driving_exp);
        etPermissions = v.findViewById(R.id.fr_reg_3_et_permissions);
        etCompanyName = v.findViewById(R.id.fr_reg_3_et_company_name);

        tvDrivingCertificateDateExpiry = v.findViewById(R.id.fr_reg_3_dropdown_cert_expiry);
        tvDrivingCertificateDateIssue = v.findViewById(R.id.fr_reg_3_dropdown_cert_issue);
        tvInsuranceDateIssue = v.findViewById(R.id.fr_reg_3_dropdown_insurance_issue);
        tvInsuranceDateExpiry = v.findViewById(R.id.fr_reg_3_dropdown_insurance_expiry);

        // The four date labels open a date picker in onClick; their dates reach step3Info only
        // through those picker callbacks, not in nextStep.
        tvDrivingCertificateDateExpiry.setOnClickListener(this);
        tvDrivingCertificateDateIssue.setOnClickListener(this);
        tvInsuranceDateIssue.setOnClickListener(this);
        tvInsuranceDateExpiry.setOnClickListener(this);

        parent = v.findViewById(R.id.fr_reg_3_parent);

        photoCarCardFrontBtn = v.findViewById(R.id.fr_reg_3_layout_car_card_front);
        photoCarCardBehindBtn = v.findViewById(R.id.fr_reg_3_layout_car_card_behind);
        photoLicenseFrontBtn = v.findViewById(R.id.fr_reg_3_layout_driving_license_front);
        photoLicenseBehindBtn = v.findViewById(R.id.fr_reg_3_layout_driving_license_behind);
        photoDiagFrontBtn = v.findViewById(R.id.fr_reg_3_layout_diag_front);
        photoDiagBehindBtn = v.findViewById(R.id.fr_reg_3_layout_diag_behind);
        photoCertificateBtn = v.findViewById(R.id.fr_reg_3_layout_car_doc_photo_layout);
        photoInsuranceBtn = v.findViewById(R.id.fr_reg_3_layout_insurance_photo_layout);

        photoCarCardFrontBtn.setOnClickListener(this);
        photoCarCardBehindBtn.setOnClickListener(this);
        photoLicenseFrontBtn.setOnClickListener(this);
        photoLicenseBehindBtn.setOnClickListener(this);
        photoDiagFrontBtn.setOnClickListener(this);
        photoDiagBehindBtn.setOnClickListener(this);
        photoCertificateBtn.setOnClickListener(this);
        photoInsuranceBtn.setOnClickListener(this);

        photoCarCardFrontIV = v.findViewById(R.id.fr_reg_3_iv_car_card_front);
        photoCarCardBehindIV = v.findViewById(R.id.fr_reg_3_iv_car_card_behind);
        photoLicenseFrontIV = v.findViewById(R.id.fr_reg_3_iv_driving_license_front);
        photoLicenseBehindIV = v.findViewById(R.id.fr_reg_3_iv_driving_license_behind);
        photoDiagFrontIV = v.findViewById(R.id.fr_reg_3_iv_diag_front);
        photoDiagBehindIV = v.findViewById(R.id.fr_reg_3_iv_diag_behind);
        photoCertificate = v.findViewById(R.id.fr_reg_3_iv_car_doc_photo);
        photoInsurance = v.findViewById(R.id.fr_reg_3_iv_insurance_photo);

        TextView infoCarDoc = v.findViewById(R.id.fr_reg_3_info_car_doc);
        TextView infoCertificate = v.findViewById(R.id.fr_reg_3_info_certificate);
        TextView infoDiag = v.findViewById(R.id.fr_reg_3_info_diag);
        TextView infoInsurance = v.findViewById(R.id.fr_reg_3_info_insurance);
        TextView infoCarCard = v.findViewById(R.id.fr_reg_3_info_car_card);
        TextView infoDrivingLicense = v.findViewById(R.id.fr_reg_3_info_driving_license);

        infoCarDoc.setOnClickListener(this);
        infoCertificate.setOnClickListener(this);
        infoDiag.setOnClickListener(this);
        infoInsurance.setOnClickListener(this);
        infoCarCard.setOnClickListener(this);
        infoDrivingLicense.setOnClickListener(this);

        rulesSwitch = v.findViewById(R.id.fr_reg_3_rules_switch);
        rulesText = v.findViewById(R.id.fr_reg_3_rules);

        rulesText.setOnClickListener(this);

        // Starts disabled whatever state the switch has in the layout; only a later change of the
        // switch turns the button on.
        next.setEnabled(false);
        rulesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Follows the switch state exactly, so turning the switch off again disables the
                // button again.
                next.setEnabled(isChecked);
            }
        });

    }

    /**
     * Single dispatcher for all registered views: next, eight photo slots, the rules link, four
     * date pickers and six info popups.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.fr_step_next:
                nextStep();
                break;

            case R.id.fr_reg_3_layout_car_card_front:
                // Each photo slot sends its own request code to the host; the result returns
                // asynchronously through the ImageStep3Setter.
                step3Clicks.onAddPhotoStep3(ActivityRegister.REQUEST_IMAGE_CAR_CARD_FRONT);
                break;

            case R.id.fr_reg_3_layout_car_card_behind:
                step3Clicks.onAddPhotoStep3(ActivityRegister.REQUEST_IMAGE_CAR_CARD_BEHIND);
                break;

            case R.id.fr_reg_3_layout_driving_license_front:
                step3Clicks.onAddPhotoStep3(ActivityRegister.REQUEST_IMAGE_DRIVING_LICENSE_FRONT);
                break;

            case R.id.fr_reg_3_layout_driving_license_behind:
                step3Clicks.onAddPhotoStep3(ActivityRegister.REQUEST_IMAGE_DRIVING_LICENSE_BEHIND);
                break;

            case R.id.fr_reg_3_layout_diag_front:
                step3Clicks.onAddPhotoStep3(ActivityRegister.REQUEST_IMAGE_DIAG_LICENSE_FRONT);
                break;

            case R.id.fr_reg_3_layout_diag_behind:
                step3Clicks.onAddPhotoStep3(ActivityRegister.REQUEST_IMAGE_DIAG_LICENSE_BEHIND);
                break;

            case R.id.fr_reg_3_layout_car_doc_photo_layout:
                step3Clicks.onAddPhotoStep3(ActivityRegister.REQUEST_IMAGE_CERTIFICATE);
                break;

            case R.id.fr_reg_3_layout_insurance_photo_layout:
                step3Clicks.onAddPhotoStep3(ActivityRegister.REQUEST_IMAGE_INSURANCE);
                break;

            case R.id.fr_reg_3_rules:
                // Opens the rules address kept in string resources.
                Helper.openLink(mContext,getString(R.string.url_rules));
                break;

            case R.id.fr_reg_3_dropdown_cert_expiry:
                // Opens the date popup bounded by 1300 and 1398. On a pick, the label is restyled
                // as filled and the date string is saved into step3Info right away.
                Helper.popUpGetDate(mContext,tvDrivingCertificateDateExpiry, 1300, 1398, new GetDate() {
                    @Override
                    public void onDateSet(String date) {
                        tvDrivingCertificateDateExpiry.setBackgroundResource(R.drawable.bg_dropdown);
                        tvDrivingCertificateDateExpiry.setText(date);
                        tvDrivingCertificateDateExpiry.setTextColor(mContext.getResources().getColor(R.color.textColorMain));

                        step3Info.setDrivingCertificateDateExpiry(date);
                    }
                });
                break;

            case R.id.fr_reg_3_dropdown_cert_issue:
                Helper.popUpGetDate(mContext,tvDrivingCertificateDateIssue, 1300, 1398, new GetDate() {
                    @Override
                    public void onDateSet(String date) {
                        tvDrivingCertificateDateIssue.setBackgroundResource(R.drawable.bg_dropdown);
                        tvDrivingCertificateDateIssue.setText(date);
                        tvDrivingCertificateDateIssue.setTextColor(mContext.getResources().getColor(R.color.textColorMain));

                        step3Info.setDrivingCertificateDateIssue(date);
                    }
                });
                break;

            case R.id.fr_reg_3_dropdown_insurance_issue:
                Helper.popUpGetDate(mContext,tvInsuranceDateIssue, 1300, 1398, new GetDate() {
                    @Override
                    public void onDateSet(String date) {
                        tvInsuranceDateIssue.setBackgroundResource(R.drawable.bg_dropdown);
                        tvInsuranceDateIssue.setText(date);
                        tvInsuranceDateIssue.setTextColor(mContext.getResources().getColor(R.color.textColorMain));

                        step3Info.setInsuranceDateIssue(date);
                    }
                });
                break;

            case R.id.fr_reg_3_dropdown_insurance_expiry:
                Helper.popUpGetDate(mContext,tvInsuranceDateExpiry, 1300, 1398, new GetDate() {
                    @Override
                    public void onDateSet(String date) {
                        tvInsuranceDateExpiry.setBackgroundResource(R.drawable.bg_dropdown);
                        tvInsuranceDateExpiry.setText(date);
                        tvInsuranceDateExpiry.setTextColor(mContext.getResources().getColor(R.color.textColorMain));

                        step3Info.setInsuranceDateExpiry(date);
                    }
                });
                break;

            case R.id.fr_reg_3_info_car_doc:
                // Shows guide pair 4. The mapping is car doc to 4, car card to 5, certificate to
                // 6, driving licence to 7, insurance to 8 and inspection to 9.
                Helper.popUpGuid(mContext,"اطلاعات سند خودرو",guideImage4,guide4,"باشه",Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button closes the dialog through the static Helper.dialog reference,
                        // which is expected to hold the dialog popUpGuid just opened.
                        Helper.dialog.dismiss();
                    }
                });
                break;

            case R.id.fr_reg_3_info_certificate:
                Helper.popUpGuid(mContext,"اطلاعات گواهینامه",guideImage6,guide6,"باشه",Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;

            case R.id.fr_reg_3_info_diag:
                Helper.popUpGuid(mContext,"اطلاعات معاینه فنی و کارت سلامت",guideImage9,guide9,"باشه",Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;

            case R.id.fr_reg_3_info_insurance:
                Helper.popUpGuid(mContext,"اطلاعات بیمه نامه",guideImage8,guide8,"باشه",Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;

            case R.id.fr_reg_3_info_car_card:
                Helper.popUpGuid(mContext,"اطلاعات کارت ماشین",guideImage5,guide5,"باشه",Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;

            case R.id.fr_reg_3_info_driving_license:
                Helper.popUpGuid(mContext,"اطلاعات گواهینامه",guideImage7,guide7,"باشه",Helper.TYPE_INFO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialog.dismiss();
                    }
                });
                break;

        }
    }

    /**
     * Copies all text fields into step3Info without checking them. It then applies, in order, the
     * company name rule (only when corporate) and the photo rule. A failing check reports one
     * problem and returns without calling the host. On success the eight Uris are attached and
     * step3Finished is called.
     */
    private void nextStep(){

        step3Info.setCarDocNumber(etCarDocNumber.getText().toString());
        step3Info.setCarCardSerialNumber(etCarCardSerialNumber.getText().toString());
        step3Info.setCarCardVINNumber(etCarCardVINNumber.getText().toString());
        step3Info.setDrivingCertificateNo(etDrivingCertificateNo.getText().toString());
        step3Info.setDrivingCertificateValidationTime(etDrivingCertificateValidationTime.getText().toString());
        step3Info.setInsuranceNumber(etInsuranceNumber.getText().toString());
        step3Info.setDiagnoseSerialNo(etDiagnoseSerialNo.getText().toString());
        step3Info.setHealthCardDocNo(etHealthCardDocNo.getText().toString());
        step3Info.setDrivingExperience(etDrivingExperience.getText().toString());
        step3Info.setPermissions(etPermissions.getText().toString());

        // The corporate branch differs from the other branch only in first requiring a non-empty
        // company name. An empty name sets an error on that field and stops before any photo
        // check.
        if (step3Info.isCorporate()){
            if (!etCompanyName.getText().toString().isEmpty()){
                step3Info.setCompanyName(etCompanyName.getText().toString());
                // Seven Uris are required. uriDiagBehind is not in this test, so it may still be
                // null when passed to setUriDiagBehind below.
                if (uriCarCardFront == null || uriCarCardBehind == null || uriLicenseFront == null
                        || uriLicenseBehind == null || uriDiagFront == null || uriInsurance == null || uriCertificate == null) {
                    // Only the first missing photo is reported per press, in this order:
                    // certificate, car card front, car card back, licence front, licence back,
                    // insurance, inspection front. Example: with certificate and insurance both
                    // missing, only the certificate is scrolled to and outlined, and insurance is
                    // flagged on the next press.
                    if (uriCertificate == null) {
                        checkPhotoValidity(photoCertificate);
                        Helper.ToastShort(mContext, "وارد کردن عکس از سند خودرو الزامیست");
                        photoCertificate.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriCarCardFront == null) {
                        checkPhotoValidity(photoCarCardFrontIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از جلو کارت ماشین الزامیست");
                        photoCarCardFrontIV.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriCarCardBehind == null) {
                        checkPhotoValidity(photoCarCardBehindIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از پشت کارت ماشین الزامیست");
                        photoCarCardBehindIV.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriLicenseFront == null) {
                        checkPhotoValidity(photoLicenseFrontIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از جلو گواهینامه الزامیست");
                        photoLicenseFrontIV.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriLicenseBehind == null) {
                        checkPhotoValidity(photoLicenseBehindIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از پشت گواهینامه الزامیست");
                        photoLicenseBehindIV.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriInsurance == null) {
                        checkPhotoValidity(photoInsurance);
                        Helper.ToastShort(mContext, "وارد کردن عکس از تصویر بیمه نامه الزامیست");
                        photoInsurance.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriDiagFront == null) {
                        checkPhotoValidity(photoDiagFrontIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از جلو کارت معاینه فنی الزامیست");
                        photoDiagFrontIV.setBackgroundResource(R.drawable.background_image_error);
                    }
                } else {
                    // Reached only when every required Uri is non-null; the Uris are copied in
                    // just before the handoff, so step3Info carries the latest choices.
                    step3Info.setUriCarCardFront(uriCarCardFront);
                    step3Info.setUriCarCardBehind(uriCarCardBehind);
                    step3Info.setUriDiagFront(uriDiagFront);
                    step3Info.setUriDiagBehind(uriDiagBehind);
                    step3Info.setUriLicenseFront(uriLicenseFront);
                    step3Info.setUriLicenseBehind(uriLicenseBehind);
                    step3Info.setUriInsurance(uriInsurance);
                    step3Info.setUriCertificate(uriCertificate);
                    // Hands the filled object to the host, which decides what happens after this
                    // step.
                    step3Clicks.step3Finished(step3Info);
                }

            }else
                etCompanyName.setError(Helper.fontError(mContext,"نام شرکت الزامیست"));
        }else {
                // The same seven-photo check and error order as the corporate branch, with no
                // company name requirement.
                if (uriCarCardFront == null || uriCarCardBehind == null || uriLicenseFront == null
                        || uriLicenseBehind == null || uriDiagFront == null || uriInsurance == null || uriCertificate == null) {
                    if (uriCertificate == null) {
                        checkPhotoValidity(photoCertificate);
                        Helper.ToastShort(mContext, "وارد کردن عکس از سند خودرو الزامیست");
                        photoCertificate.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriCarCardFront == null) {
                        checkPhotoValidity(photoCarCardFrontIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از جلو کارت ماشین الزامیست");
                        photoCarCardFrontIV.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriCarCardBehind == null) {
                        checkPhotoValidity(photoCarCardBehindIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از پشت کارت ماشین الزامیست");
                        photoCarCardBehindIV.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriLicenseFront == null) {
                        checkPhotoValidity(photoLicenseFrontIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از جلو گواهینامه الزامیست");
                        photoLicenseFrontIV.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriLicenseBehind == null) {
                        checkPhotoValidity(photoLicenseBehindIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از پشت گواهینامه الزامیست");
                        photoLicenseBehindIV.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriInsurance == null) {
                        checkPhotoValidity(photoInsurance);
                        Helper.ToastShort(mContext, "وارد کردن عکس از تصویر بیمه نامه الزامیست");
                        photoInsurance.setBackgroundResource(R.drawable.background_image_error);
                    } else if (uriDiagFront == null) {
                        checkPhotoValidity(photoDiagFrontIV);
                        Helper.ToastShort(mContext, "وارد کردن عکس از جلو کارت معاینه فنی الزامیست");
                        photoDiagFrontIV.setBackgroundResource(R.drawable.background_image_error);
                    }
                } else {
                    step3Info.setUriCarCardFront(uriCarCardFront);
                    step3Info.setUriCarCardBehind(uriCarCardBehind);
                    step3Info.setUriDiagFront(uriDiagFront);
                    step3Info.setUriDiagBehind(uriDiagBehind);
                    step3Info.setUriLicenseFront(uriLicenseFront);
                    step3Info.setUriLicenseBehind(uriLicenseBehind);
                    step3Info.setUriInsurance(uriInsurance);
                    step3Info.setUriCertificate(uriCertificate);
                    step3Clicks.step3Finished(step3Info);
                }

        }

    }

    /**
     * Marks every empty EditText with an error and returns false if any were empty. It then
     * scrolls to the first empty one, found by the lowest index in the argument order.
     */
    private boolean checkValidity(EditText... editTexts) {
        boolean validity = true;
        // Index of the first empty field; -1 means none, and then no scrolling happens.
        int posRed = -1;

        for (int i = 0; i < editTexts.length; i++) {
            if (editTexts[i].getText().toString().isEmpty()) {
                if (posRed < 0) {
                    posRed = i;
                }
                editTexts[i].setError(Helper.fontError(mContext, "نمی تواند خالی باشد!"));
                validity = false;
            }
        }

        int top = -1;
        if (posRed > -1) {
            // Adds the tops of the field's grandparent and great-grandparent, both relative to
            // their own parents, as an approximate offset inside the scroll content. The layout
            // must nest each EditText at least three levels deep, or the casts and getParent calls
            // fail.
            top = ((View) editTexts[posRed].getParent().getParent().getParent()).getTop() + ((View) editTexts[posRed].getParent().getParent()).getTop();
        }

        // Scrolls so the field sits about a quarter screen below the top edge. Example: screen
        // height 2000 gives 500, so top 1200 scrolls to 700, while top 300 (not above 500) scrolls
        // to 0.
        if (top > -1){
            int height = Helper.height(mContext);
            height = height/4;
            if (height < top)
                parent.smoothScrollTo(0,top-height);
            else
                parent.smoothScrollTo(0,0);
        }


        return validity;

    }

    /**
     * Scrolls the form so the given photo preview sits about a quarter screen from the top. The
     * first log call walks four parent levels, so the view must be nested at least that deep.
     */
    private void checkPhotoValidity(View v) {

        Helper.logDebug("fr1reg", "view: " + v.getTop() + " => parent:" + ((View) v.getParent()).getTop() + " => parent2:" + ((View) v.getParent().getParent()).getTop() + " => parent3:" + ((View) v.getParent().getParent().getParent()).getTop() + " => parent4:" + ((View) v.getParent().getParent().getParent().getParent()).getTop());
        // Sums the tops of the view's parent and grandparent to approximate the preview's position
        // in the scroll content; the view's own top is not included.
        int top = ((View) v.getParent().getParent()).getTop() + ((View) v.getParent()).getTop();
        int height = Helper.height(mContext);
        height = height / 4;
        // Unlike checkValidity, there is no branch for small offsets, so the target can be
        // negative. Example: top 300 with screen height 2000 gives 300 − 500 = −200.
        parent.smoothScrollTo(0, top - height);
        Helper.logDebug("fr3reg", " / top: " + top);
    }

    /**
     * Contract the host activity must implement; onAttach casts the context to it.
     */
    public interface Step3Clicks{
        /**
         * Asks the host to obtain an image for one ActivityRegister request code; the host answers
         * later through ImageStep3Setter.setImage with the same code.
         */
        void onAddPhotoStep3(int requestImage);
        /**
         * Called once per successful nextStep with the fragment's step3Info instance holding text
         * fields, dates, corporate data and photo Uris.
         */
        void step3Finished(ObjectRegStep3 step3Info);
    }

}
