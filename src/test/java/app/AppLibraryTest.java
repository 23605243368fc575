/*
 * Runs Robolectric checks on the app library. Parcels are built field by field with ParcelWriter
 * and read back through the CREATORs, and a header whose size is too small must be refused. Other
 * tests cover how VideoController passes its callbacks on, how flags are copied into
 * VideoOptionsState, and the AdSizes helpers. Further tests check that tasks report an
 * IllegalStateException together with a tag, and that CanvasCompat save counts pair with
 * restoreToCount.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdRequest;
import app.ads.AdSizeSpec;
import app.ads.AdSizes;
import app.ads.AdView;
import app.ads.ResumeTask;
import app.ads.VideoController;
import app.ads.VideoOptionsState;
import app.ads.nativead.AdOptionsParcel;
import app.ads.nativead.MediaOptionsParcel;
import app.graphics.CanvasCompat;
import app.task.AppOpenAdTask;
import client.VideoLifecycleCallbacksWrapper;
import client.VideoOptionsParcel;
import safeparcel.ParcelReader;
import safeparcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class AppLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writing leaves the data position at the end of the parcel, so every read here first resets
     * it to 0 to start at the object header.
     */
    private static Parcel rewind(Parcel parcel) {
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parcelsRoundTripThroughCreatorsSkippingUnknownFields() {
        IBinder controller = new Binder();
        IBinder media = new Binder();
        Parcel sent = Parcel.obtain();
        // beginObjectHeader returns the offset that finishObjectHeader needs to fill in the
        // object's size. The fields in between are written out of id order (3, 9, 1, 2) to show
        // that the reader matches fields by id, not by position.
        int start = ParcelWriter.beginObjectHeader(sent);
        ParcelWriter.writeIBinder(sent, 3, media, false);
        ParcelWriter.writeBoolean(sent, 9, false); // a field this reader does not know
        ParcelWriter.writeBoolean(sent, 1, true);
        ParcelWriter.writeIBinder(sent, 2, controller, false);
        ParcelWriter.finishObjectHeader(sent, start);
        // The parcel is read, written again with writeToParcel and read a second time, so the
        // assertions check that writing emits everything the creator reads.
        MediaOptionsParcel first = MediaOptionsParcel.CREATOR.createFromParcel(rewind(sent));
        Parcel again = Parcel.obtain();
        first.writeToParcel(again, 0);
        MediaOptionsParcel media2 = MediaOptionsParcel.CREATOR.createFromParcel(rewind(again));
        assertTrue(media2.getCustomControls());
        assertSame(controller, media2.getVideoController().asBinder());
        assertSame(media, media2.getMediaInterface().asBinder());

        Parcel options = Parcel.obtain();
        start = ParcelWriter.beginObjectHeader(options);
        ParcelWriter.writeBoolean(options, 1, true);
        ParcelWriter.writeIBinder(options, 2, media, false);
        ParcelWriter.finishObjectHeader(options, start);
        AdOptionsParcel read = AdOptionsParcel.CREATOR.createFromParcel(rewind(options));
        Parcel back = Parcel.obtain();
        read.writeToParcel(back, 0);
        AdOptionsParcel copy = AdOptionsParcel.CREATOR.createFromParcel(rewind(back));
        assertTrue(copy.getCustomControls());
        assertSame(media, copy.getMediaInterface().asBinder());
    }

    @Test
    public void parcelWhoseReadsMissTheHeaderEndIsRefused() {
        Parcel bad = Parcel.obtain();
        int start = ParcelWriter.beginObjectHeader(bad);
        ParcelWriter.writeBoolean(bad, 1, true);
        ParcelWriter.finishObjectHeader(bad, start);
        // Appends four spare bytes, so the parcel holds more data than the shortened object header
        // will claim.
        bad.writeInt(0);
        // readHeader returns the int at position 0. Subtracting 2 << 16 (131072) lowers the size
        // in the high 16 bits by exactly 2 and leaves the low half unchanged.
        int header = ParcelReader.readHeader(rewind(bad));
        // the object's size (high 16 bits) now ends two bytes inside its only field
        rewind(bad).writeInt(header - (2 << 16));
        // The creator must throw instead of returning an object read from a length that ends in
        // the middle of a field.
        assertThrows(ParcelReader.ParseException.class,
                () -> AdOptionsParcel.CREATOR.createFromParcel(rewind(bad)));
    }

    @Test
    public void videoControllerHandsStoredCallbacksToLaterControllerAndClearsWithNull() {
        List<VideoLifecycleCallbacksWrapper> handed = new ArrayList<>();
        List<String> events = new ArrayList<>();
        VideoController videoController = new VideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.LifecycleCallbacks() {
            public void onVideoEnd() {
            }

            public void onVideoPause() {
            }

            public void onVideoPlay() {
                events.add("play");
            }
        });
        // Callbacks set before any controller exists are handed over as soon as setController
        // runs, so handed holds one wrapper whose onVideoPlay reaches the anonymous callbacks.
        videoController.setController(handed::add);
        handed.get(0).onVideoPlay();
        assertEquals(List.of("play"), events);
        // With a controller already in place, clearing the callbacks hands null to it as a second
        // entry rather than replacing the first.
        videoController.setVideoLifecycleCallbacks(null);
        assertEquals(2, handed.size());
        assertNull(handed.get(1));
    }

    @Test
    public void videoOptionsStateCopiesEachFlag() {
        VideoOptionsParcel parcel = new VideoOptionsParcel();
        parcel.customControlsRequested = true;
        parcel.startMuted = true;
        VideoOptionsState state = new VideoOptionsState(parcel);
        // The parcel is changed after construction, so this assertion only passes if the state
        // copied each flag when it was built.
        parcel.customControlsRequested = false;
        assertTrue(state.getCustomControlsRequested());
        assertTrue(state.getStartMuted());
        assertFalse(state.getClickToExpandRequested());
    }

    @Test
    public void adSizesMakeFluidAndInlineSizes() {
        // A fluid size also counts as custom and keeps the height it was given (250).
        AdSizeSpec fluid = AdSizes.createFluidAdSize(300, 250);
        assertTrue(AdSizes.isFluid(fluid));
        assertTrue(AdSizes.isCustom(fluid));
        assertEquals(250, AdSizes.getHeight(fluid));
        // Passing AUTO_HEIGHT gives a size that is not fluid but does have auto height.
        AdSizeSpec inline = AdSizes.createInlineAdSize(320, AdSizeSpec.AUTO_HEIGHT);
        assertFalse(AdSizes.isFluid(inline));
        assertTrue(AdSizes.isAutoHeight(inline));
        assertEquals(320, AdSizes.getWidth(inline));
        assertFalse(AdSizes.isCustom(AdSizes.createAdSize(320, 50, "320x50_mb")));
    }

    @Test
    public void tasksHandIllegalStateExceptionToReporterWithTheirTags() {
        IllegalStateException notReady = new IllegalStateException("not ready");
        // The AdView's action throws, and run() must still return normally, which means ResumeTask
        // catches the exception and reports it with the tag "BaseAdView.resume".
        new ResumeTask(new AdView(context, () -> {
            throw notReady;
        })).run();
        assertSame(notReady, ro.c(context).lastError);
        assertEquals("BaseAdView.resume", ro.c(context).lastTag);
        // Built with null arguments, the load fails with an IllegalStateException, which is
        // recorded under the tag "AppOpenAd.load".
        new AppOpenAdTask(context, null, new AdRequest(), 1, null).run();
        assertTrue(ro.c(context).lastError instanceof IllegalStateException);
        assertEquals("AppOpenAd.load", ro.c(context).lastTag);
    }

    @Test
    public void saveLayerAlphaReturnsCountThatRestoreToCountTakes() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        int before = canvas.getSaveCount();
        // saveLayerAlpha with alpha 128 pushes exactly one save level and returns the count to
        // pass to restoreToCount to get back to the level before.
        int count = CanvasCompat.saveLayerAlpha(canvas, 0, 0, 10, 10, 128);
        assertEquals(before + 1, canvas.getSaveCount());
        canvas.restoreToCount(count);
        assertEquals(before, canvas.getSaveCount());
    }
}
