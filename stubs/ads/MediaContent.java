// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent (a native ad's media).
package ads;

/**
 * Declares no methods, unlike the library's MediaContent.
 */
public interface MediaContent {
}
