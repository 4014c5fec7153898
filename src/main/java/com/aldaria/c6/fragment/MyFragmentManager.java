/*
 * Serves MyFragment pages, one per title. Each page gets its position as its type id, so title i
 * goes with album category i. The page count equals the title count, and titles are looked up by
 * position modulo that count.
 */
package com.aldaria.c6.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentManager extends FragmentPagerAdapter{
    String[] titles = new String[0];
    public MyFragmentManager(FragmentManager fm,String[] titles) {
        super(fm);
        this.titles = titles;
        }
    @Override
    public Fragment getItem(int i) {
        return MyFragment.newInstance(i);
        }
    @Override
    public int getCount() {
        return titles.length;
        }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position % titles.length];
        }

}
