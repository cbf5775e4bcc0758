/*
 * Contract for gathering constraint widgets, running applyLayout with a d_2 argument, and emptying
 * the collection.
 */
package widget;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.d_2;

public interface WidgetCollector {
    void add(ConstraintWidget widget);
    void applyLayout(d_2 system);
    void clear();
}
