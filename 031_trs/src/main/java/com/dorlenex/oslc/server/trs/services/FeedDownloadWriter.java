/*
 * Supplies the pages that the ZIP export logic inherited from DownloadFeed writes into the
 * archive, passing both page kinds to the owning TrsService reached through the
 * FeedDownloadOutput. Change log pages come from the builder that does not refresh, so an export
 * reads the store as it stands. Base pages use the same paginated builder that the HTTP base
 * endpoint uses.
 */
package com.dorlenex.oslc.server.trs.services;

import com.dorlenex.oslc.core.trs.model.PaginatedBase;
import com.dorlenex.oslc.server.trs.internal.services.DownloadFeed;
import com.dorlenex.oslc.server.trs.model.TrackedResourceCollector;
import com.dorlenex.oslc.server.trs.model.TrsFeed;
import com.dorlenex.oslc.server.trs.store.TrsStore;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

import java.util.Optional;
import java.util.zip.ZipOutputStream;

import org.eclipse.lyo.core.trs.ChangeLog;

class FeedDownloadWriter extends DownloadFeed {

    /**
     * Its service field gives access to the package-private page builders of TrsService.
     */
    final FeedDownloadOutput output;

    FeedDownloadWriter(FeedDownloadOutput output, TrsStore store, TrackedResourceCollector collector, TrsFeed feed, HttpServletRequest request, ZipOutputStream zipStream, String prefix, String suffix) {
        super(store, collector, feed, request, zipStream, prefix, suffix);
        this.output = output;
    }

    @Override
    protected ChangeLog getChangeLogPage(TrsStore store, Optional<Integer> nextStartIndex, int pageSize) throws TrsStoreException {
        // does not trigger change log refresh to avoid as much as possible
        // any TRS store modification triggered by a ZIP export attempt
        return this.output.service.createChangeLogWithoutRefresh(store, nextStartIndex, pageSize);
    }

    @Override
    protected PaginatedBase getBasePage(TrsStore store, UriBuilder uriBuilder, int pageSize, Optional<Long> nextStartIndex) throws TrsStoreException {
        // Base pages in the archive therefore carry the same member URIs as HTTP base pages, with
        // the cutoff event on the first page and next-page links built from the given URI builder.
        return this.output.service.createPaginatedBase(store, uriBuilder, pageSize, nextStartIndex);
    }
}
