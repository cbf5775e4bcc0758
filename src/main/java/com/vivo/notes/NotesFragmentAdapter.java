/*
 * Serves a fixed list of fragments and matching titles to a ViewPager through
 * FragmentPagerAdapter. Position i uses fragments[i] and titles[i], so titles must be at least as
 * long as fragments. Pages are not detached when they leave the screen, and exceptions raised
 * while setting the primary item are swallowed.
 */
package com.vivo.notes;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.util.LogUtils;

/**
 * Description: Notes Fragment Adapter
 */
public class NotesFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public NotesFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> list) {
        super(fm);
        this.fragments = fragments;
        this.titles = list;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int arg0) {
        return fragments.get(arg0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * With no call to super, fragments scrolled out of view stay attached instead of being
     * detached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Intentionally left empty.
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Any exception from super.setPrimaryItem is logged and dropped instead of propagating.
        try {
            super.setPrimaryItem(container, position, object);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("BBKNotes#FragAdapter", "", e);
        }
    }

}
