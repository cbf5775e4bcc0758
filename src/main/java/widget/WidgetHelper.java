/*
 * Constraint widget that also acts as a WidgetCollector, storing widgets in a growable array whose
 * first widgetCount slots are in use; l rebuilds that list from another helper through a widget
 * mapping.
 */
package widget;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.d_2;

import java.util.Arrays;
import java.util.HashMap;

public class WidgetHelper extends ConstraintWidget implements WidgetCollector {

    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetCount = 0;

    @Override
    public void add(ConstraintWidget widget) {
        if (widget == this) {
            return;
        }
        if (widget == null) {
            return;
        }
        // Capacity doubles when full, e.g. adding a fifth widget grows 4 slots to 8; null and the
        // helper itself were already ignored above.
        if (widgetCount + 1 > widgets.length) {
            widgets = Arrays.copyOf(widgets, widgets.length * 2);
        }
        widgets[widgetCount] = widget;
        widgetCount = widgetCount + 1;
    }

    @Override
    public void applyLayout(d_2 system) {
    }

    @Override
    public void clear() {
        widgetCount = 0;
        Arrays.fill(widgets, null);
    }

    // Copies the source helper's widgets, mapped to their counterparts
    @Override
    public void l(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map) {
        super.l(src, map);
        WidgetHelper widgetHelper = (WidgetHelper) src;
        // Reset before copying; widgets with no entry in the map come back as null from the
        // HashMap and are skipped by add.
        widgetCount = 0;
        for (int i = 0; i < widgetHelper.widgetCount; i++) {
            add(map.get(widgetHelper.widgets[i]));
        }
    }
}
