package com.dorlenex.oslc.server.trs.services;

import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.trs.internal.nls.Errors;
import com.dorlenex.oslc.server.trs.store.TrsStoreException;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Streams the ZIP export of a whole TRS feed (every base page, every change log page and the timing entry) while the
 * store is read under its shared lock. Pages are built by the {@link TrsService} that answers the download request.
 */
class FeedDownloadOutput implements StreamingOutput {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeedDownloadOutput.class);

    final TrsService service;
    private final TrsFeedController controller;

    FeedDownloadOutput(TrsService service, TrsFeedController controller) {
        this.service = service;
        this.controller = controller;
    }

    /**
     * The zip stream is finished, not closed, so the container still owns the response stream. A store failure ends
     * the download with a server error.
     */
    @Override
    public void write(OutputStream output) throws IOException, WebApplicationException {
        ZipOutputStream zipStream = new ZipOutputStream(output);
        try {
            this.controller.getStoreSynchronizer().applyUnlock(store -> new FeedDownloadWriter(this, store, this.controller.getTrackedResourceCollector(),
                    this.controller.getFeed(), this.service.request, zipStream, TrsService.DOWNLOAD_TRS_PATH, this.service.getStartIndexParamName()).call());
        } catch (TrsStoreException e) {
            String message = "Failed to download the TRS feed " + this.controller.getFeed().getIdentifier();
            OslcError error = OslcErrors.serverError(Errors.TrsService_DOWNLOAD_TRS_FAILED, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
        }
        zipStream.finish();
        zipStream.flush();
    }
}
