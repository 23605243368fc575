package app.widget;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.B_2;

public abstract class ConstraintBase extends ConstraintLayout implements B_2 {
    /**
     * Static and mutable: one flag shared by every instance, off by default.
     */
    public static boolean sDebugEnabled = false;

    protected ConstraintBase() {
        super(null, null);
    }

}
