package app.ads;

import android.os.Bundle;

/**
 * An ad request; toRequestConfig gives the form the internal loader takes (no settings here).
 */
public class AdRequest {
    /**
     * Every call returns a new, empty Bundle.
     */
    public Bundle toRequestConfig() {
        return new Bundle();
    }
}
