/*
 * Feeds one server response string to three financial pages of a ViewPager. Each page is built on
 * demand from that same string through its newInstance factory, and the tab title comes from the
 * titles array at the same index. The page count is the array length, so titles and getItem must
 * stay in step when a tab is added.
 */
package ir.quarivik.rahinodriver.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ir.quarivik.rahinodriver.fragments.Fragment21Daramad;
import ir.quarivik.rahinodriver.fragments.Fragment22GardeshHesab;
import ir.quarivik.rahinodriver.fragments.Fragment23TasvieHesab;

/**
 * The three financial tabs, each given the same income response: income, account turnover and
 * settlement (index 2, which the payment return opens).
 */
public class AdapterVPOmurMali extends FragmentStatePagerAdapter {

    private final String[] titles = {"درآمد", "گردش حساب", "تسویه حساب"};
    private String response;

    public AdapterVPOmurMali(FragmentManager fm, String response) {
        // With this behaviour only the visible page is moved to the resumed state; pages next to
        // it are created but held at started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.response = response;
    }

    @Override
    public Fragment getItem(int position) {
        // The default branch serves position 2; getCount keeps positions to 0..2, so no other
        // value reaches it.
        switch (position) {
            case 0:
                return Fragment21Daramad.newInstance(response);
            case 1:
                return Fragment22GardeshHesab.newInstance(response);
            default:
                return Fragment23TasvieHesab.newInstance(response);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position outside 0..2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
