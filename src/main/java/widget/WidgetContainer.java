/*
 * Constraint widget holding an ordered list of child widgets; addChild and removeChild update the
 * list and call x0 on the child, b0 passes its argument to the base and then to every child, and Z
 * empties the list before the base call.
 */
package widget;

import androidx.constraintlayout.solver.c_2;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {

    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public ArrayList<ConstraintWidget> getChildren() {
        return children;
    }

    public void resetChildren() {
        ArrayList<ConstraintWidget> arrayList = children;
        if (arrayList == null) {
            return;
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget constraintWidget = children.get(i);
            if (constraintWidget instanceof WidgetContainer) {
                ((WidgetContainer) constraintWidget).resetChildren();
            }
        }
    }

    public void removeChild(ConstraintWidget widget) {
        children.remove(widget);
        widget.x0(null);
    }

    public void removeAll() {
        children.clear();
    }

    @Override
    public void Z() {
        this.children.clear();
        super.Z();
    }

    // Moves the widget from its current parent into this container
    public void addChild(ConstraintWidget widget) {
        children.add(widget);
        // Whatever H() returns must be a WidgetContainer, since it is cast and asked to remove the
        // widget before x0 is called with this container.
        if (widget.H() != null) {
            ((WidgetContainer) widget.H()).removeChild(widget);
        }
        widget.x0(this);
    }

    @Override
    public void b0(c_2 system) {
        super.b0(system);
        int size = children.size();
        // Size is read once, so children added during the loop are not visited.
        for (int i = 0; i < size; i++) {
            children.get(i).b0(system);
        }
    }
}
