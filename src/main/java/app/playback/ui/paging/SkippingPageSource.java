/*
 * Wraps another PageSource and keeps stepping past pages whose snap id is in a set. The first page
 * is passed through without this check.
 */
package app.playback.ui.paging;

import java.util.Set;

/**
 * Page source that skips pages whose snap id is in the given set.
 */
public final class SkippingPageSource implements PageSource {
    public final PageSource source;
    public final Set<String> skippedSnapIds;

    public SkippingPageSource(
            PageSource source,
            Set<String> skippedSnapIds
    ){
        this.source = source;
        this.skippedSnapIds = skippedSnapIds;
    }

    @Override
    public PlaybackPage getFirstPage() {
        return source.getFirstPage();
    }

    @Override
    public PlaybackPage getPageInDirection(PlaybackPage reference, PageDirection direction) {
        PlaybackPage page = source.getPageInDirection(reference, direction);

        // Each skipped page becomes the new reference, so a run of skipped pages is crossed in one
        // call. The result is null if the source runs out first.
        while(page != null && skippedSnapIds.contains(page.getSnapId())){
            page = source.getPageInDirection(page, direction);
        }

        return page;
    }
}
