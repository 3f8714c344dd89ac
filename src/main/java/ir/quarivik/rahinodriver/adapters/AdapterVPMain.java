/*
 * Backs a ViewPager with a list of fragments and a matching list of tab titles, which addFragment
 * keeps in step. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
 * updateResponse stores a new response string, replaces the titles and calls notifyDataSetChanged.
 * That makes the pager call getItemPosition for each live page, and that hook pushes the stored
 * response into the page.
 */
package ir.quarivik.rahinodriver.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ir.quarivik.rahinodriver.fragments.Fragment11Requests;

import java.util.ArrayList;
import java.util.List;

public class AdapterVPMain extends FragmentStatePagerAdapter {

    public static final String TAG = "AdapterVPMain";
    private List<Fragment> fragments = new ArrayList<>();        // List of fragments
    private List<String> titles = new ArrayList<>();             // List of titles of fragments' Tabs
    private String newResponse;

    public AdapterVPMain(FragmentManager fm) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clearAdapter() {
        // Replaces both lists with new empty ones, then notifies so the pager re-reads a count of
        // zero.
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

    /**
     * Exactly three titles replace the list while the fragment list is left as it is. Titles and
     * pages therefore line up only when three fragments were added.
     */
    public void updateResponse(String response, String title1, String title2, String title3) {
        newResponse = response;

        titles = new ArrayList<>();
        titles.add(title1);
        titles.add(title2);
        titles.add(title3);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Passes the latest response to each page on refresh
        Fragment11Requests fragment11Requests = ((Fragment11Requests) object);
        if (fragment11Requests != null) {
            fragment11Requests.onUpdate(newResponse);
        }
        return POSITION_UNCHANGED;
    }
}
