package ir.quarivik.rahinodriver.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ir.quarivik.rahinodriver.interfaces.RequestUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the message tabs. Every page must implement RequestUpdate, because getItemPosition
 * passes the latest response to each one.
 */
public class AdapterVPPayams extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private String newResponse;

    public AdapterVPPayams(FragmentManager fm) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clearAdapter() {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void updateResponse(String response) {
        newResponse = response;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (newResponse != null)
            ((RequestUpdate) object).onUpdate(newResponse);
        return POSITION_UNCHANGED;
    }
}
