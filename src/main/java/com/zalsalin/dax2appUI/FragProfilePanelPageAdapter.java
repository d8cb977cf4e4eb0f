/*
 * Supplies a view pager with one profile panel fragment per profile name from the application,
 * creating every fragment up front in the constructor and returning them by position. When the
 * pager rechecks its pages, the first three characters of the product version choose which profile
 * numbers are dropped and rebuilt; all other pages are kept.
 */
package com.zalsalin.dax2appUI;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
 */
class FragProfilePanelPageAdapter extends FragmentStatePagerAdapter
{
    /**
     * Filled once in the constructor, index i holding the panel made with newInstance(i), so a
     * position always maps to the same instance.
     */
    private List<FragProfilePanel> mFragments = new ArrayList<>();
    /**
     * Read once at construction; both the page count and the fragment list come from this array,
     * so they have the same length.
     */
    private final String[] mProfileNames = DAXApplication.getInstance().getProfileNames();
    private String mProductVersion = DAXApplication.getInstance().getProductVersion();
    FragProfilePanelPageAdapter(FragmentManager fm)
    {
        super(fm);
        for (int i=0;i<mProfileNames.length;i++) {
            FragProfilePanel fragment = FragProfilePanel.newInstance(i);
            mFragments.add(fragment);
        }
    }
    @Override
    public int getCount()
    {
        return mProfileNames.length;
    }
    @Override
    public int getItemPosition(Object object) {
        // Pager callback: the object is the page's fragment; its view's tag holds the profile
        // number as an Integer.
        View v = ((Fragment) object).getView();

        boolean isSameProfile = false;
        boolean isCustomProfile = false;

        // Needs a version of at least three characters; for example, a version starting "DS1"
        // takes the first branch below.
        String substr = mProductVersion.substring(0, 3);

        // For "DS1" versions, profile tag 1 counts as the same profile and tags 4 and 5 as custom;
        // for other versions, tag 2 and tag 5.
        if(substr.equals("DS1"))
        {
            if (((Integer) v.getTag()).intValue() == 1) {
                isSameProfile = true;
            } else if (((Integer) v.getTag()).intValue() == 4 || ((Integer) v.getTag()).intValue() == 5) { // custom profiles
                isCustomProfile = true;
            }
        }
        else
        {
            if (((Integer) v.getTag()).intValue() == 2) {
                isSameProfile = true;
            } else if (((Integer) v.getTag()).intValue() == 5) { // custom profile
                isCustomProfile = true;
            }
        }

        // POSITION_NONE makes the pager remove this page and ask getItem for it again after a
        // data-set change.
        if ((isSameProfile || isCustomProfile)) {
            // Let android recreate these fragments
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
        // Keep every other fragment as it is
        return FragmentStatePagerAdapter.POSITION_UNCHANGED;
    }
    @Override
    public CharSequence getPageTitle(int position)
    {
        return mProfileNames[position];
    }
    @Override
    public Fragment getItem(int position)
    {
        // Both branches return the stored fragment for positions 0 to 5; any other position
        // returns null.
        if(mProductVersion.substring(0, 3).equals("DS1")) {
            switch (position) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    return mFragments.get(position);
            }

        } else {
            switch (position) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    return mFragments.get(position);
            }
        }

        return null;
    }
}
