// Stand-in for Google Mobile Ads' internal video options parcel: the three flags only.
package client;

public final class VideoOptionsParcel {
    public boolean startMuted;
    public boolean customControlsRequested;
    public boolean clickToExpandRequested;
}
