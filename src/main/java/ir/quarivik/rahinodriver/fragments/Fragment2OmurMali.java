/*
 * Shows a tabbed income screen: a TabLayout bound to a ViewPager whose pages come from
 * AdapterVPOmurMali after the financial/income request returns. The one-argument constructor
 * stores the tab to open in the arguments, onAttach reads it back, and it is applied once the
 * adapter is set. onAttach sets mContext, webService and selectedTabPosition, which onCreateView
 * relies on, and the fragment lifecycle runs it first.
 */
package ir.quarivik.rahinodriver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.quarivik.rahinodriver.Helper;
import ir.quarivik.rahinodriver.R;
import ir.quarivik.rahinodriver.adapters.AdapterVPOmurMali;
import ir.quarivik.rahinodriver.connection.WebService;
import ir.quarivik.rahinodriver.dataBase.DataBase;

import java.util.HashMap;

public class Fragment2OmurMali extends Fragment{

    private ViewPager vp;
    private TabLayout tabLayout;
    /**
     * Page to select after loading; -1 means leave the pager on its default page.
     */
    int selectedTabPosition;

    public static Fragment newInstance(int selectedTabPosition) {

        return new Fragment2OmurMali(selectedTabPosition);
    }

    private Context mContext;
    private WebService webService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        webService = new WebService(context);
        // -1 is the fallback when the key is absent from the arguments.
        selectedTabPosition = getArguments().getInt("selected_tab_position", -1);

    }

    @Override
    public void onResume() {
        super.onResume();

        Helper.logError(getContext(), "Fragment2omurmali: onResume()");

        // Only logs whether the host activity was started with a data URI that has a query;
        // nothing else happens here.
        if (getActivity().getIntent().getData() != null) {
            Helper.logError(getContext(), "Fragment2omurmali: onResume() ife aval");

            if (getActivity().getIntent().getData().getQuery() != null) {

                Helper.logError(getContext(), "Fragment2omurmali: onResume() ife dovom");

            }
        }



    }

    public Fragment2OmurMali() {
    }

    /**
     * Keeps the position in the arguments, so the value travels with the fragment's saved
     * arguments.
     */
    public Fragment2OmurMali(int selectedTabPosition) {
        Bundle args = new Bundle();
        args.putInt("selected_tab_position", selectedTabPosition);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment2_omur_mali, container, false);


        tabLayout = view.findViewById(R.id.fr_2_tabs);
        vp = view.findViewById(R.id.fr_2_vp);

        // The tabs follow the pager's adapter, so they appear once the request below sets one.
        tabLayout.setupWithViewPager(vp);
        Helper.overrideFonts(mContext, tabLayout);

        String part = mContext.getString(R.string.url_main);
        String type = DataBase.getUserActivityChoosen(getContext()).matches("mass") ?
                "drivers":"taxi_drivers";
        String url = part+type+"/financial/income";
        // The request body is a copy of the stored mobile and password pair with nothing added.
        HashMap<String, String> map = new HashMap<>(DataBase.mobilePassword(mContext));
        Helper.popUpProgress(mContext);

        webService.Request(url, map, new WebService.SuccessResponse() {
            @Override
            public void onSuccessResponse(boolean status, Object response) {
                Helper.progress.dismiss();
                // The response can arrive after the fragment has left its activity, and
                // getChildFragmentManager throws IllegalStateException then. The isAdded check
                // skips that case.
                if (status && isAdded()) {
                    vp.setAdapter(new AdapterVPOmurMali(getChildFragmentManager(), response.toString()));
                    if (selectedTabPosition != -1) {
                        vp.setCurrentItem(selectedTabPosition);
                    }
                }
            }
        });




        return view;
    }
}
