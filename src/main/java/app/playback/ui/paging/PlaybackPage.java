package app.playback.ui.paging;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a page with the content that will be played through the view.
 *
 * @param snapId id of the snap
 * @param externalId external id of the snap
 * @param url url to the content that is to be played
 * @param contentType type of content which is to be played
 * @param durationMillis duration of this snap in milliseconds
 * @param decrypter decrypter for the content at the url
 * @param shouldLoop whether the content should loop
 * @param firstFrameUrl url of the first frame
 * @param chromeInfo chrome information
 */
public final class PlaybackPage {

    public final String snapId;
    public final String externalId;
    public final String url;
    public final ContentType contentType;
    public final int durationMillis;
    public final Decrypter decrypter;
    public final boolean shouldLoop;
    public final String firstFrameUrl;
    /**
     * This is the only non-final field, yet equals and hashCode use it. Changing it while the page
     * is a key in a hashed collection leaves the page unreachable there.
     */
    public ChromeInfo chromeInfo;

    /**
     * @param snapId id of the snap
     * @param externalId external id of the snap
     * @param url url to the content that is to be played
     * @param contentType type of content which is to be played
     * @param durationMillis duration of this snap in milliseconds
     * @param decrypter decrypter for the content at the url, may be null
     * @param shouldLoop whether the content should loop
     * @param firstFrameUrl url of the first frame
     * @param chromeInfo chrome information
     */
    public PlaybackPage(
            String snapId,
            String externalId,
            String url,
            ContentType contentType,
            int durationMillis,
            Decrypter decrypter,
            boolean shouldLoop,
            String firstFrameUrl,
            ChromeInfo chromeInfo
    ) {
        this.snapId = snapId;
        this.externalId = externalId;
        this.url = url;
        this.contentType = contentType;
        this.durationMillis = durationMillis;
        this.decrypter = decrypter;
        this.shouldLoop = shouldLoop;
        this.firstFrameUrl = firstFrameUrl;
        this.chromeInfo = chromeInfo;
    }

    /**
     * Uses default values for the arguments whose bits are set in {@code defaultsMask}.
     */
    public PlaybackPage(
            String snapId,
            String externalId,
            String url,
            ContentType contentType,
            int durationMillis,
            Decrypter decrypter,
            boolean shouldLoop,
            String firstFrameUrl,
            ChromeInfo chromeInfo,
            int defaultsMask,
            DefaultConstructorMarker marker
    ) {
        // Mask bits 0x20, 0x40, 0x80 and 0x100 reset decrypter, shouldLoop, firstFrameUrl and
        // chromeInfo, in that order. The first five arguments are always used as given. For
        // example, a mask of 0xC0 gives shouldLoop false and firstFrameUrl null, and keeps
        // decrypter and chromeInfo.
        this(
                snapId,
                externalId,
                url,
                contentType,
                durationMillis,
                (defaultsMask & 0x20) != 0 ? null : decrypter,
                (defaultsMask & 0x40) != 0 ? false : shouldLoop,
                (defaultsMask & 0x80) != 0 ? null : firstFrameUrl,
                (defaultsMask & 0x100) != 0 ? null : chromeInfo
        );
    }

    /**
     * SkippingPageSource matches its skipped ids against this value.
     */
    public String getSnapId() {
        return snapId;
    }

    public String getUrl() {
        return url;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    public Decrypter getDecrypter() {
        return decrypter;
    }

    public boolean getShouldLoop() {
        return shouldLoop;
    }

    public String getFirstFrameUrl() {
        return firstFrameUrl;
    }

    public ChromeInfo getChromeInfo() {
        return chromeInfo;
    }

    /**
     * All nine fields are compared, including externalId, which has no getter. ChromeInfo does not
     * override equals, so two pages holding different ChromeInfo instances are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaybackPage)) return false;

        PlaybackPage that = (PlaybackPage) o;

        if (!Intrinsics.areEqual(snapId, that.snapId)) return false;
        if (!Intrinsics.areEqual(externalId, that.externalId)) return false;
        if (!Intrinsics.areEqual(url, that.url)) return false;
        if (!Intrinsics.areEqual(contentType, that.contentType)) return false;
        if (durationMillis != that.durationMillis) return false;
        if (!Intrinsics.areEqual(decrypter, that.decrypter)) return false;
        if (shouldLoop != that.shouldLoop) return false;
        if (!Intrinsics.areEqual(firstFrameUrl, that.firstFrameUrl)) return false;
        if (!Intrinsics.areEqual(chromeInfo, that.chromeInfo)) return false;
        return true;
    }

    /**
     * This hashes the same nine fields as equals, with a multiplier of 31. A null field adds 0 and
     * shouldLoop adds 1 or 0. If only durationMillis is 5 and every other field is null or false,
     * the result is 5·31^4 = 4617605. Int overflow wraps, which keeps the hash valid.
     */
    @Override
    public int hashCode() {
        int result = snapId != null ? snapId.hashCode() : 0;
        result = 31 * result + (externalId != null ? externalId.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + durationMillis;
        result = 31 * result + (decrypter != null ? decrypter.hashCode() : 0);
        result = 31 * result + (shouldLoop ? 1 : 0);
        result = 31 * result + (firstFrameUrl != null ? firstFrameUrl.hashCode() : 0);
        result = 31 * result + (chromeInfo != null ? chromeInfo.hashCode() : 0);
        return result;
    }

    /**
     * The output is labelled PlaybackPageModel, not PlaybackPage, so log searches must use that
     * label.
     */
    @Override
    public String toString() {
        return "PlaybackPageModel(" +
                "snapId=" + snapId + ", " +
                "externalId=" + externalId + ", " +
                "url=" + url + ", " +
                "contentType=" + contentType + ", " +
                "durationMillis=" + durationMillis + ", " +
                "decrypter=" + decrypter + ", " +
                "shouldLoop=" + shouldLoop + ", " +
                "firstFrameUrl=" + firstFrameUrl + ", " +
                "chromeInfo=" + chromeInfo +
                ")";
    }
}
