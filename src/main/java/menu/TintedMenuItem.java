/*
 * Extends the platform MenuItem with support-library action providers, tooltip and
 * content-description setters, icon tinting and shortcut modifiers. Setters that return
 * TintedMenuItem let calls chain without a cast, while the tint and shortcut setters return plain
 * MenuItem. The action-view members repeat MenuItem's own signatures unchanged.
 */
package menu;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.ActionProvider;

public interface TintedMenuItem extends MenuItem{
    /**
     * Returns TintedMenuItem, so chained calls stay on this type; chaining through setIconTintList
     * or a shortcut setter drops back to MenuItem.
     */
    TintedMenuItem setSupportActionProvider(ActionProvider actionProvider);

    ActionProvider getSupportActionProvider();

    MenuItem setIconTintList(ColorStateList iconTintList);

    MenuItem setAlphabeticShortcutModifiers(char alphaShortcut, int alphaShortcutModifiers);

    MenuItem setNumericShortcutModifiers(char numericShortcut, int numericShortcutModifiers);

    TintedMenuItem setSupportTooltipText(CharSequence tooltipText);

    MenuItem setIconTintMode(PorterDuff.Mode tintMode);

    TintedMenuItem setSupportContentDescription(CharSequence contentDescription);

    @Override
    public View getActionView();

    @Override
    MenuItem setActionView(View view);

    @Override
    MenuItem setActionView(int layoutResId);

    @Override
    void setShowAsAction(int showAsAction);

    @Override
    MenuItem setShowAsActionFlags(int actionEnum);

    @Override
    boolean isActionViewExpanded();

    @Override
    boolean expandActionView();

    @Override
    boolean collapseActionView();
}
