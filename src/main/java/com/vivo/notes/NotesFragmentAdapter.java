package com.vivo.notes;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.util.LogUtils;

/**
 * Description: Notes Fragment Adapter
 */
public class NotesFragmentAdapter extends androidx.fragment.app.n_2 {
    /**
     * Parallel lists sharing one position index, held as given and not copied.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    public NotesFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> list) {
        super(fm);
        this.fragments = fragments;
        this.titles = list;
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public Fragment v(int arg0) {
        return fragments.get(arg0);
    }

    @Override
    public CharSequence g(int position) {
        return titles.get(position);
    }

    /**
     * Does nothing for any position.
     */
    @Override
    public void b(ViewGroup container, int position, Object object) {
        // Intentionally left empty.
    }

    @Override
    public void q(ViewGroup container, int position, Object object) {
        // Any exception from super.q is logged and dropped instead of propagating.
        try {
            super.q(container, position, object);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("BBKNotes#FragAdapter", "", e);
        }
    }

}
