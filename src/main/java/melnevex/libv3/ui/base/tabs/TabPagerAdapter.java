/*
 * Supplies pager pages and titles from either two parallel lists or two parallel arrays, chosen by
 * the constructor used. Fragment i and title i describe the same page, and the count comes from
 * the titles alone. As a FragmentStatePagerAdapter, it lets the FragmentManager save and destroy
 * pages that fall outside the pager's offscreen limit.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
{
    /**
     * Starts as an empty array so it is not null when the list constructor is used.
     */
    private Fragment[] fragmentArray = new Fragment[0];

    private String[] titleArray;

    /**
     * Set false only by the array constructor; every accessor branches on it.
     */
    private boolean useFragmentList = true;
    ArrayList<Fragment> fragmentList;
    ArrayList<String> titleList;

    /**
     * Keeps references to the caller's lists rather than copies.
     */
    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles, Context context)
    {
        super(fm);
        fragmentList = fragments;
        titleList = titles;
    }

    public TabPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles, Context context)
    {
        super(fm);

        useFragmentList = false;
        titleArray = titles;
        fragmentArray = fragments;

    }

    @Override
    public Fragment getItem(int position)
    {
        if (useFragmentList)
        {
            return fragmentList.get(position);
        }
        else
        {
            return fragmentArray[position];
        }
    }

    @Override
    public int getCount()
    {
        if (useFragmentList)
        {
            // Count comes from titles, so a title without a matching fragment makes getItem fail
            // at that index.
            return titleList.size();
        }
        else
        {
            return titleArray.length;
        }
    }

    @Override
    public CharSequence getPageTitle(int position)
    {

        if (useFragmentList)
        {
            return titleList.get(position);
        }
        else
        {
            return titleArray[position];
        }
    }
}
