package app.ads;

/**
 * An ad size in dp with its tag. Sizes made without a tag are custom; fluid and inline sizes also
 * keep a height of their own.
 */
public final class AdSizeSpec {
    /**
     * isAutoHeight tests for exactly this value. Any other negative height does not count as auto.
     */
    public static final int AUTO_HEIGHT = -2;
    private final int width;
    private final int height;
    private final String tag;
    /**
     * These flags and heights can still be changed after construction, unlike the size and tag.
     * They start as false and 0.
     */
    private boolean fluid;
    private int fluidHeight;
    private boolean inline;
    private int inlineHeight;

    public AdSizeSpec(int width, int height, String tag) {
        this.width = width;
        this.height = height;
        this.tag = tag;
    }

    public AdSizeSpec(int width, int height) {
        this(width, height, null);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFluid(boolean fluid) {
        this.fluid = fluid;
    }

    public void setFluidHeight(int fluidHeight) {
        this.fluidHeight = fluidHeight;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }

    public void setInlineHeight(int inlineHeight) {
        this.inlineHeight = inlineHeight;
    }

    public boolean isFluid() {
        return fluid;
    }

    public boolean isAutoHeight() {
        return height == AUTO_HEIGHT;
    }

    public boolean isCustom() {
        // An explicit null tag makes a three-argument size custom as well.
        return tag == null;
    }
}
