/*
 * Saves a canvas layer with alpha: on API 21 and lower it passes Canvas.ALL_SAVE_FLAG, and later
 * levels use the overload without flags.
 */
package app.graphics;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {
    public static int saveLayerAlpha(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        if (Build.VERSION.SDK_INT <= 21)
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }
}
