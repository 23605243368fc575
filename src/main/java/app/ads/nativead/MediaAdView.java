/*
 * FrameLayout subclass, built from a Context alone, that keeps an ImageView scale type passed to
 * setImageScaleType.
 */
package app.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ads.MediaContent;

public class MediaAdView extends FrameLayout {
     
    private ImageView.ScaleType imageScaleType;

    public MediaAdView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent mediaContent) {

    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
