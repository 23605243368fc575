package app.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner view whose work is done by its delegate; ResumeTask resumes it.
 */
public class AdView extends View {
    public interface Delegate {
        void resume();
    }

    /**
     * Set once in the constructor. ResumeTask calls resume() on it directly.
     */
    public final Delegate delegate;

    public AdView(Context context, Delegate delegate) {
        super(context);
        this.delegate = delegate;
    }
}
