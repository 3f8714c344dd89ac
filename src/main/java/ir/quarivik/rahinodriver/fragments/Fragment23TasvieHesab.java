/*
 * Shows a driver's settlement screen, with the stored IBAN (shaba) and card number, the account
 * balance, and a pay button, all filled from a JSON string passed in through newInstance.
 * onCreateView binds the views, keeps the IBAN field starting with IR, and parses the clearing
 * object once, saving the credit in driverCredit for onClick to read later. onClick toggles the
 * two collapsible editors and sends edited numbers to the server through registerShabaNumber and
 * registerCardNumber. It also opens a charge_wallet page in a browser, with an amount that depends
 * on the sign of the credit. Each server path uses drivers when DataBase.getUserActivityChoosen
 * matches mass, and taxi_drivers otherwise.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;
import ir.quarivik.rahinodriver.pojo.ObjectUser;

import java.math.BigInteger;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment23TasvieHesab extends Fragment implements View.OnClickListener {

    public static final String TAG = "Fragment23TasvieHesab";

    private EditText shabaET, cardnumET;
    private TextView shabaTV, cardNumTV,creditTv,balanceStatusTv;
    private Button registerShabaBtn, registerCardNumBtn,onlinePayBtn;
    private ImageButton editShabaImgbtn,editCardNumImgbtn;
    private ExpandableRelativeLayout expandableLayout,expandableLayoutEditCardnum;

    private BigInteger iban;
    /**
     * Scratch values written by validate on each call; they hold the pieces of the last checked
     * number until the next call.
     */
    private String  first_four, iban_code;

    private Context mContext;

    /**
     * Static, so it is shared by every instance: true from onResume until onDestroy, and it stays
     * true while the fragment is only paused.
     */
    public static boolean active_this_frag = false;


    /**
     * Stores the raw server response under the key response; onCreateView reads it back and
     * expects a clearing object inside it.
     */
    public static Fragment newInstance(String response){
        Fragment23TasvieHesab fr23 = new Fragment23TasvieHesab();
        Bundle bundle = new Bundle();
        bundle.putString("response",response);
        fr23.setArguments(bundle);
        return fr23;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for getString, dialogs and DataBase calls made later from click handlers and
        // network callbacks.
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        active_this_frag = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active_this_frag = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View view = inflater.inflate(R.layout.fragment2_3_tasvie_hesab, container, false);

        shabaTV = view.findViewById(R.id.fr_2_3_shaba_tv);
        cardNumTV = view.findViewById(R.id.fr_2_3_card_num_tv);
        shabaET = view.findViewById(R.id.fr_2_3_shaba_et);
        cardnumET = view.findViewById(R.id.fr_2_3_card_num_et);
        creditTv = view.findViewById(R.id.fr_2_3_credit_tv);
        balanceStatusTv = view.findViewById(R.id.fr_2_3_balance_status_tv);
        expandableLayout = view.findViewById(R.id.fr_2_3_edit_shaba_el);
        expandableLayoutEditCardnum = view.findViewById(R.id.fr_2_3_edit_card_num_el);
        editShabaImgbtn = view.findViewById(R.id.fr_2_3_edit_shaba_tv);
        editCardNumImgbtn =  view.findViewById(R.id.fr_2_3_edit_card_num_tv);
        editShabaImgbtn.setOnClickListener(this);
        editCardNumImgbtn.setOnClickListener(this);

        registerShabaBtn = view.findViewById(R.id.fr_2_3_register_shaba_btn);
        registerCardNumBtn =  view.findViewById(R.id.fr_2_3_register_card_num_btn);
        registerShabaBtn.setOnClickListener(this);
        registerCardNumBtn.setOnClickListener(this);

        onlinePayBtn = view.findViewById(R.id.fr_2_3_online_pay_btn);
        onlinePayBtn.setOnClickListener(this);

        // Both editors start hidden; the two edit image buttons expand them through toggle in
        // onClick.
        expandableLayout.collapse();
        expandableLayoutEditCardnum.collapse();

        // Seeds the IBAN field with IR and installs the watcher before any user input can arrive.
        putIR();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String response = bundle.getString("response");
            try {
                JSONObject clearing = new JSONObject(response).optJSONObject("clearing");
                String shabaNumber = clearing.optString("shaba_number");
                String card_num = clearing.optString("card_num");
                // Saved in the field because onClick needs the credit sign and size long after
                // this parse.
                driverCredit = clearing.optInt("credit");
                // The literal text null is treated as no number on file and replaced by the
                // invalid_shaba message.
                if (shabaNumber.matches("null")) {
                    shabaTV.setText(getResources().getString(R.string.invalid_shaba));
                } else {
                    shabaTV.setText(shabaNumber);
                }

                if (card_num.matches("null")) {
                    cardNumTV.setText(getResources().getString(R.string.invalid_card_num));
                } else {
                    cardNumTV.setText(card_num);
                }

                // Default label; the debtor branch below replaces it with online_pay.
                onlinePayBtn.setText(getResources().getString(R.string.charge_account));

                // Three cases: 0 shows plain 0 and hides the status line; 15000 shows the
                // formatted amount plus toman with the positive colour and bestankar text; -15000
                // shows the formatted value with the danger colour, the bedehkar text, and forces
                // the pay button visible.
                if(driverCredit==0){
                    creditTv.setText("0");
                    balanceStatusTv.setVisibility(View.GONE);
                } else{
                    creditTv.setText(Helper.formatNumberLarge(driverCredit)+" "+getResources().getString(R.string.toman));
                    if(driverCredit>0){
                        balanceStatusTv.setText(getResources().getString(R.string.bestankar));
                        balanceStatusTv.setTextColor(getResources().getColor(R.color.textColorPositive));
                    }else {
                        balanceStatusTv.setText(getResources().getString(R.string.bedehkar));
                        balanceStatusTv.setTextColor(getResources().getColor(R.color.textColorDanger));
                        onlinePayBtn.setVisibility(View.VISIBLE);
                        onlinePayBtn.setText(getResources().getString(R.string.online_pay));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Runs the standard IBAN mod-97 check on a 26-character number. Any other length fails at
     * once.
     */
    public boolean validate(String number){
        if (number.length() != 26) {
            return false;
        }

        first_four = "";
        iban_code = "";

        // The first four characters (country letters and two check digits) move to the end, as the
        // check requires.
        first_four = number.substring(0,4);
        iban_code = number.substring(4);
        iban_code = iban_code + first_four;
        iban_code = iban_code.replace("I", "18");
        iban_code = iban_code.replace("R", "27");

        // Example: IR12 followed by 22 digits becomes those 22 digits, then 182712, a 28-digit
        // integer. The number passes only if that integer mod 97 equals 1.
        BigInteger res =  new BigInteger(iban_code).mod(new BigInteger("97"));

        if (res.equals(BigInteger.ONE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the new IBAN with the stored mobile and password credentials to change_shaba_number.
     * The on-screen value changes only after the server reports success.
     */
    private void registerShabaNumber(final String shaba_number){
        String part = mContext.getString(R.string.url_main);
        String type = DataBase.getUserActivityChoosen(getContext()).matches("mass") ?
                "drivers":"taxi_drivers";
        String url = part+type+"/users/change_shaba_number";
        // A new map built from the credentials, so adding shaba_number leaves the map returned by
        // DataBase unchanged.
        HashMap<String, String> map = new HashMap<>(DataBase.mobilePassword(mContext));
        map.put("shaba_number",shaba_number);
        Helper.popUpProgress(mContext);
        new WebService(getContext()).Request(url, map, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean status, Object response) {
                // The spinner is dismissed before the status check, so it also closes after a
                // failed request.
                Helper.progress.dismiss();
                if (status) {
                    // toggle flips the editor's expanded state rather than forcing it closed.
                    expandableLayout.toggle();
                    shabaTV.setText(shaba_number);
                }
            }
        });
    }
    /**
     * Same flow as registerShabaNumber, but it sends card_number to change_card_number and updates
     * the card editor and label.
     */
    private void registerCardNumber(final String card_num){
        String part = mContext.getString(R.string.url_main);
        String type = DataBase.getUserActivityChoosen(getContext()).matches("mass") ?
                "drivers":"taxi_drivers";
        String url = part+type+"/users/change_card_number";
        HashMap<String, String> map = new HashMap<>(DataBase.mobilePassword(mContext));
        map.put("card_number",card_num);
        Helper.popUpProgress(mContext);
        new WebService(getContext()).Request(url, map, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean status, Object response) {
                Helper.progress.dismiss();
                if (status) {
                    expandableLayoutEditCardnum.toggle();
                    cardNumTV.setText(card_num);
                }
            }
        });
    }

    /**
     * Signed balance from the clearing object; it stays 0 until onCreateView parses a response.
     */
    int driverCredit=0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fr_2_3_edit_shaba_tv:
                expandableLayout.toggle();
                break;
            case R.id.fr_2_3_edit_card_num_tv:
                expandableLayoutEditCardnum.toggle();
                break;
            case R.id.fr_2_3_online_pay_btn:
                // Mobile and password from the stored user are placed in the query string of the
                // charge_wallet URL in both branches.
                ObjectUser objectUser = DataBase.loadUser(getContext());
                // A debt is paid in full without asking: a credit of -15000 opens the URL with
                // amount=15000.
                if(driverCredit<0){
                    String type = DataBase.getUserActivityChoosen(getContext()).matches("mass") ?
                            "drivers":"taxi_drivers";
                    String url = getResources().getString(R.string.url_main) + type + "/payments/charge_wallet?mobile="
                            + objectUser.getMobile() + "&password=" + objectUser.getPassword()
                            +"&amount="+Math.abs(driverCredit);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } else {
                    // For zero or positive credit, the user types an amount in the dialog. The pay
                    // listener reads it from Helper.et_overtime exactly as entered.
                    Helper.popUpAskChargeAmount(mContext, "شارژ حساب", "مقدار مورد نظر جهت شارژ حساب را در کادر زیر وارد کنید:",
                            "مبلغ شارژ به تومان", "پرداخت آنلاین", "انصراف", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String type = DataBase.getUserActivityChoosen(getContext()).matches("mass") ?
                                            "drivers":"taxi_drivers";
                                    String url = getResources().getString(R.string.url_main) + type + "/payments/charge_wallet?mobile="
                                            + objectUser.getMobile() + "&password=" + objectUser.getPassword()
                                            +"&amount="+ Helper.et_overtime.getText().toString();
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            });
                }
                break;
            case R.id.fr_2_3_register_shaba_btn:
                String shabaString = shabaET.getText().toString();
                Helper.logDebug(TAG, "shaba: " + shabaString);
                // substring(2) drops the IR prefix that putIR keeps in place. Input IR alone
                // leaves an empty string and shows the enter_shaba_plz warning.
                Helper.logDebug(TAG, "shaba Main: " + shabaString.substring(2));
                if (!shabaString.substring(2).isEmpty()) {
                    registerShabaNumber(shabaET.getText().toString());
                } else {
                    Helper.popUpWarning(getContext(),"",getResources().getString(R.string.enter_shaba_plz),getResources().getString(R.string.ok), Helper.TYPE_ERROR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Helper.dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.fr_2_3_register_card_num_btn:
                String card_num = cardnumET.getText().toString();
                Helper.logDebug(TAG, "shaba: " + card_num);
                // The only check on the card number is that it is not empty. Its format is left to
                // the server.
                if (!card_num.isEmpty()) {
                    registerCardNumber(cardnumET.getText().toString());
                } else {
                    Helper.popUpWarning(getContext(),"",getResources().getString(R.string.enter_cardnum_plz),getResources().getString(R.string.ok), Helper.TYPE_ERROR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Helper.dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }


    /**
     * Puts IR in the field with the cursor after it, and restores that text whenever an edit
     * removes the prefix.
     */
    private void putIR() {
        shabaET.setText("IR");
        Selection.setSelection(shabaET.getText(), shabaET.getText().length());
        shabaET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().startsWith("IR")) {
                    // This setText runs afterTextChanged again. The new text starts with IR, so
                    // the second pass changes nothing and the loop ends.
                    shabaET.setText("IR");
                    Selection.setSelection(shabaET.getText(), shabaET.getText().length());
                }
            }
        });
    }
}
