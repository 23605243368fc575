/*
 * Static helpers that create and query AdSizeSpec values. Each getter or predicate forwards to the
 * matching AdSizeSpec method, so a null argument throws. Fluid and inline sizes use the
 * two-argument constructor, set their flag, and store the given height a second time as the fluid
 * or inline height.
 */
package app.ads;

public abstract class AdSizes {
    public static int getWidth(AdSizeSpec adSize) {
        return adSize.getWidth();
    }


    public static int getHeight(AdSizeSpec adSize) {
        return adSize.getHeight();
    }


    /**
     * Only this factory passes a tag; the fluid and inline factories use the two-argument
     * constructor.
     */
    public static AdSizeSpec createAdSize(int width, int height, String tag) {
        return new AdSizeSpec(width, height, tag);
    }


    public static AdSizeSpec createFluidAdSize(int width, int height) {
        AdSizeSpec adSize = new AdSizeSpec(width, height);
        adSize.setFluid(true);
        adSize.setFluidHeight(height);
        return adSize;
    }


    public static AdSizeSpec createInlineAdSize(int width, int height) {
        AdSizeSpec adSize = new AdSizeSpec(width, height);
        adSize.setInline(true);
        adSize.setInlineHeight(height);
        return adSize;
    }


    public static boolean isFluid(AdSizeSpec adSize) {
        return adSize.isFluid();
    }


    public static boolean isAutoHeight(AdSizeSpec adSize) {
        return adSize.isAutoHeight();
    }


    public static boolean isCustom(AdSizeSpec adSize) {
        return adSize.isCustom();
    }
}
