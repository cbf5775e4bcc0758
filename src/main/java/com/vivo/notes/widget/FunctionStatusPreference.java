/*
 * A settings preference row that replaces the default preference layout with a fixed layout
 * resource. Its two public title strings are read from the application's resources once, when the
 * class is first loaded.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.notes.NotesApplication;

public class FunctionStatusPreference extends Preference {

    /**
     * Both titles are resolved during static initialisation through the application singleton, so
     * that instance must exist before this class is first used. Being static final, they keep the
     * language that was active at load time.
     */
    public static final String titleFirst = NotesApplication.getInstance().getApplicationContext().getResources().getString(2131755877);
    public static final String titleSecond = NotesApplication.getInstance().getApplicationContext().getResources().getString(2131755876);
    private Context context;

    public FunctionStatusPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FunctionStatusPreference(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        // The superclass view is created and then dropped. The returned row is inflated from the
        // custom layout with attachToRoot false, because the preference framework adds the row to
        // its parent itself.
        LayoutInflater inflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        return inflater.inflate(2131493109, parent, false);
    }
}
