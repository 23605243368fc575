/*
 * Immutable snapshot of three video flags, copied from a VideoOptionsParcel in the constructor.
 * Later changes to the parcel are not seen here, and a null parcel throws on construction.
 */
package app.ads;

import client.VideoOptionsParcel;

public final class VideoOptionsState {
    private final boolean customControlsRequested;
    private final boolean startMuted;
    private final boolean clickToExpandRequested;


    public boolean getCustomControlsRequested() {
        return this.customControlsRequested;
    }


    public boolean getStartMuted() {
        return this.startMuted;
    }


    public boolean getClickToExpandRequested() {
        return this.clickToExpandRequested;
    }

    public VideoOptionsState(VideoOptionsParcel videoOptions) {
        this.customControlsRequested = videoOptions.customControlsRequested;
        this.startMuted = videoOptions.startMuted;
        this.clickToExpandRequested = videoOptions.clickToExpandRequested;
    }

}
