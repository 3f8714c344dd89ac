/*
 * Shows the final summary of a driver registration in a RecyclerView. The host activity is cast to
 * ActivityRegister and asked for the accepted ObjectRegister. Its callback turns every field into
 * an ObjPairs label/value row, in display order, and hands the list to AdapterRVRegStep4. onAttach
 * has to run before onCreateView, because the stored context is needed both for the layout manager
 * and for that cast.
 */
package ir.quarivik.rahinodriver.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.quarivik.rahinodriver.ActivityRegister;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterRVRegStep4;
import ir.quarivik.rahinodriver.pojo.ObjPairs;
import ir.quarivik.rahinodriver.pojo.ObjectRegister;

import java.util.ArrayList;
import java.util.List;

public class FragmentRegStep4 extends Fragment {

    /**
     * Assigned in onCreateView before the data callback is registered, so the callback finds it
     * set whether it runs at once or later.
     */
    private RecyclerView rv;
    private Context mContext;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException if the host is not an Activity; onCreateView later narrows it
        // further to ActivityRegister.
        activity = (Activity) context;
    }

    public FragmentRegStep4() {
    }

    public static Fragment newInstance() {
        return new FragmentRegStep4();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reg_step4, container, false);

        // Turns the inflated layout 180 degrees about its vertical axis, so everything in it, rows
        // included, is drawn mirrored left to right.
        view.setRotationY(180.0f);

        rv = view.findViewById(R.id.fr_reg_4_rv);

        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // Tells the RecyclerView that adapter changes do not change its own size, so swapping in
        // the adapter below does not trigger a relayout of its parent.
        rv.setHasFixedSize(true);

        ((ActivityRegister) activity).getAcceptedRegisterData(new ActivityRegister.RegisterDataSetter() {
            @Override
            public void onRegisterDataAccepted(ObjectRegister register) {

                // The list is rebuilt on every delivery, and the order of the add calls is the
                // on-screen order. It has 3 group rows, 16 identity rows, 6 car rows, 14 document
                // rows and one closing row, which is 40 in total, or 41 when the company row is
                // added.
                List<ObjPairs> finalData = new ArrayList<>();

                // Rows built with a leading 3 and an empty middle argument open each of the three
                // groups; two-argument rows are plain label/value pairs.
                finalData.add(new ObjPairs(3, "", "اطلاعات هویتی"));

                finalData.add(new ObjPairs("نام", register.getName()));
                finalData.add(new ObjPairs("نام خانوادگی", register.getFamily()));
                finalData.add(new ObjPairs("نام پدر", register.getFatherName()));
                finalData.add(new ObjPairs("تاریخ تولد", register.getBirthDate()));
                finalData.add(new ObjPairs("کد ملی", register.getMelliCode()));
                finalData.add(new ObjPairs("شماره شناسنامه", register.getIdNumber()));
                finalData.add(new ObjPairs("جنسیت", register.getGenderText()));
                finalData.add(new ObjPairs("وضعیت تاهل", register.getMarriageText()));
                finalData.add(new ObjPairs("وضعیت نظام وظیفه", register.getMilitaryQualificationText()));
                finalData.add(new ObjPairs("تلفن همراه", register.getMobile()));
                finalData.add(new ObjPairs("تلفن ثابت", register.getPhone()));
                finalData.add(new ObjPairs("شهر", register.getCity()));
                finalData.add(new ObjPairs("آدرس محل سکونت", register.getAddress()));
                finalData.add(new ObjPairs("کد پستی", register.getPostalCode()));
                finalData.add(new ObjPairs("ایمیل", register.getEmail()));
                finalData.add(new ObjPairs("کد معرف", register.getReagentCode()));

                finalData.add(new ObjPairs(3, "", "اطلاعات خودرو"));

                finalData.add(new ObjPairs("نوع خودرو", register.getCarType()));
                finalData.add(new ObjPairs("مدل خودرو", register.getCarModel()));
                finalData.add(new ObjPairs("ظرفیت (نفر)", register.getCarCapacity()));
                finalData.add(new ObjPairs("رنگ خودرو", register.getCarColor()));
                finalData.add(new ObjPairs("امکانات", register.getCarOptions()));
                finalData.add(new ObjPairs("توضیحات خودرو", register.getCarDescription()));

                finalData.add(new ObjPairs(3, "", "اطلاعات اسناد"));

                finalData.add(new ObjPairs("شماره سند خودرو", register.getCarDocNumber()));
                finalData.add(new ObjPairs("شماره سریال کارت ماشین", register.getCarCardSerialNumber()));
                finalData.add(new ObjPairs("شماره VIN کارت ماشین", register.getCarCardVINNumber()));
                finalData.add(new ObjPairs("شماره گواهینامه", register.getDrivingCertificateNo()));
                finalData.add(new ObjPairs("مدت اعتبار گواهینامه (سال)", register.getDrivingCertificateValidationTime()));
                finalData.add(new ObjPairs("تاریخ صدور گواهینامه", register.getDrivingCertificateDateIssue()));
                finalData.add(new ObjPairs("تاریخ انقضا گواهینامه", register.getDrivingCertificateDateExpiry()));
                finalData.add(new ObjPairs("تاریخ صدور بیمه نامه", register.getInsuranceDateIssue()));
                finalData.add(new ObjPairs("تاریخ انقضا بیمه نامه", register.getInsuranceDateExpiry()));
                finalData.add(new ObjPairs("شماره بیمه نامه", register.getInsuranceNumber()));
                finalData.add(new ObjPairs("سریال گواهی معاینه فنی", register.getDiagnoseSerialNo()));
                finalData.add(new ObjPairs("شماره پرونده کارت سلامت", register.getHealthCardDocNo()));

                finalData.add(new ObjPairs("سابقه رانندگی", register.getDrivingExperience()));

                finalData.add(new ObjPairs("مجوز ها", register.getPermissions()));

                // The company-name row appears only for corporate registrations, after the
                // permissions row and before the closing row.
                if (register.isCorporate()) {
                    finalData.add(new ObjPairs("نام شرکت", register.getCompanyName()));
                }

                // Built with 2 rather than 3, this row always ends the list, whatever the
                // corporate flag.
                finalData.add(new ObjPairs(2, "", "تایید و ثبت اطلاعات"));



                // A new adapter is created per delivery, so a second callback would replace the
                // rows shown rather than append to them.
                AdapterRVRegStep4 adapterRVRegStep4 = new AdapterRVRegStep4(finalData);

                rv.setAdapter(adapterRVRegStep4);

            }
        });

        return view;
    }

    public interface Step4Clicks {
        void step4Finished();
    }
}
