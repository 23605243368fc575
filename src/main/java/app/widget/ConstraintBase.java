/*
 * Abstract ConstraintLayout base that also declares NestedScrollingParent3, which leaves those
 * methods to subclasses; its constructor passes a null context and null attributes to the
 * superclass.
 */
package app.widget;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class ConstraintBase extends ConstraintLayout implements NestedScrollingParent3 {
    public static boolean sDebugEnabled = false;

    protected ConstraintBase() {
        super(null, null);
    }

}
