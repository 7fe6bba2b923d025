/*
 * Converts object info page links, whose parameters sit in the fragment, into OSLC resource URIs
 * by asking the same server's OSLC service. normalizeUri moves the fragment parameters into the
 * query. isConvertible and convert both read the oid parameter from that result and choose the
 * resource kind from type names it contains. convert builds a lookup URL under the server context
 * and fetches the resource with a client tied to the current servlet request. It returns the
 * fetched resource's about URI rather than the built URL.
 */
package com.dorlenex.oslc.server.process.internal.uriconverters;

import com.dorlenex.oslc.client.requests.GetResource;
import com.dorlenex.oslc.core.util.Uris;
import com.dorlenex.oslc.domain.am.model.ArchitectureResource;
import com.dorlenex.oslc.domain.cm.model.ChangeRequest;
import com.dorlenex.oslc.server.requests.WebAppResourceRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.UriBuilder;

public class WindchillUriConverter implements UriConverter {

  /**
   * Recognition requires APP_SEGMENT in the path and a fragment starting with INFOPAGE_SEGMENT.
   * OBJECT_IDENTIFIER names the parameter holding the object reference.
   */
  private static final String APP_SEGMENT = "/app/";
  private static final String INFOPAGE_SEGMENT = "ptc1/tcomp/infoPage";
  private static final String OBJECT_IDENTIFIER = "oid";

  private static final String OSLC_CONNECT = "oslc-connect";
  /**
   * These type names are matched as substrings of the oid value, and each pairs with the OSLC
   * parameter below that has the same role.
   */
  private static final String PART_QUERY_PARAM = "wt.part.WTPart";
  private static final String CHANGE_REQUEST_QUERY_PARAM = "wt.change2.WTChangeRequest2";
  private static final String CHANGE_NOTICE_QUERY_PARAM = "wt.change2.WTChangeOrder2";
  private static final String PROBLEM_REPORT_QUERY_PARAM = "wt.change2.WTChangeIssue";

  /**
   * Each name is used both as the last path segment and as the name of the query parameter
   * carrying the oid.
   */
  private static final String PART_OSLC_PARAM = "resource";
  private static final String CHANGE_REQUEST_OSLC_PARAM = "changeRequest";
  private static final String CHANGE_NOTICE_OSLC_PARAM = "changeNotice";
  private static final String PROBLEM_REPORT_OSLC_PARAM = "problemReport";

  /**
   * Part lookups go under am, and the three change kinds go under cm.
   */
  private static final String AM_PATH_PARAM = "am";
  private static final String CM_PATH_PARAM = "cm";

  @Override
  public boolean isConvertible(URI uri) {
    // Accepts only when the oid contains one of the four type names, so other info page links are
    // rejected.
    Optional<URI> normalizedUri = normalizeUri(uri);
    if (normalizedUri.isPresent()) {
      String objectIdentifier = Uris.getQueryParam(normalizedUri.get(), OBJECT_IDENTIFIER).orElse(null);
      if (objectIdentifier != null && (objectIdentifier.contains(PART_QUERY_PARAM)
          || objectIdentifier.contains(CHANGE_REQUEST_QUERY_PARAM)
          || objectIdentifier.contains(CHANGE_NOTICE_QUERY_PARAM)
          || objectIdentifier.contains(PROBLEM_REPORT_QUERY_PARAM))) {
        return true;
      }
    }
    return false;
  }

  public URI convert(URI uri, HttpServletRequest request) throws URISyntaxException {
    Optional<URI> normalizedUri = normalizeUri(uri);
    if (normalizedUri.isPresent()) {
      String objectIdentifier = Uris.getQueryParam(normalizedUri.get(), OBJECT_IDENTIFIER).orElse(null);
      if (objectIdentifier != null) {
        // The base comes from Uris.getContext on the original link. For a part, the lookup URL is
        // <base>/oslc-connect/am/resource?resource=<oid>.
        UriBuilder convertedUri = UriBuilder.fromUri(getBaseUri(uri)).replaceQuery(null).fragment(null);
        convertedUri.path(OSLC_CONNECT);
        // The order of checks sets precedence: an oid containing the part type name is treated as
        // a part even if it also names a change type.
        if (objectIdentifier.contains(PART_QUERY_PARAM)) {
          convertedUri.path(AM_PATH_PARAM);
          convertedUri.path(PART_OSLC_PARAM);
          convertedUri.queryParam(PART_OSLC_PARAM, objectIdentifier);
          // Performs a GET with a client bound to the incoming request and returns the about URI
          // of the fetched resource.
          ArchitectureResource part = WebAppResourceRequest.call(request, client -> new GetResource<>(client, convertedUri.build(), ArchitectureResource.class).get());
          return part.getAbout();
        } else {
          // If an oid contains none of the three change names, no kind segment or parameter is
          // added and <base>/oslc-connect/cm itself is requested.
          convertedUri.path(CM_PATH_PARAM);
          if (objectIdentifier.contains(CHANGE_REQUEST_QUERY_PARAM)) {
            convertedUri.path(CHANGE_REQUEST_OSLC_PARAM);
            convertedUri.queryParam(CHANGE_REQUEST_OSLC_PARAM, objectIdentifier);
          } else if (objectIdentifier.contains(CHANGE_NOTICE_QUERY_PARAM)) {
            convertedUri.path(CHANGE_NOTICE_OSLC_PARAM);
            convertedUri.queryParam(CHANGE_NOTICE_OSLC_PARAM, objectIdentifier);
          } else if (objectIdentifier.contains(PROBLEM_REPORT_QUERY_PARAM)) {
            convertedUri.path(PROBLEM_REPORT_OSLC_PARAM);
            convertedUri.queryParam(PROBLEM_REPORT_OSLC_PARAM, objectIdentifier);
          }
          // All three change kinds are read into ChangeRequest.
          ChangeRequest changeObject = WebAppResourceRequest.call(request, client -> new GetResource<>(client, convertedUri.build(), ChangeRequest.class).get());
          return changeObject.getAbout();
        }
      }
    }

    // Reached when the link is not an info page link, its fragment has no '?', or there is no oid
    // parameter.
    throw new URISyntaxException(uri.toString(), "uri is not a Windchill-convertible URI");
  }

  private static URI getBaseUri(URI uri) {
    return Uris.getContext(uri);
  }

  private Optional<URI> normalizeUri(URI uri) {
    if ((uri.getPath() != null) && (uri.getFragment() != null)) {
      if (uri.getPath().contains(APP_SEGMENT) && uri.getFragment().startsWith(INFOPAGE_SEGMENT)) {
        // info page parameters are carried in the fragment, after '?'
        int fragmentQuestionMarkIndex = uri.getFragment().indexOf('?');
        if (fragmentQuestionMarkIndex >= 0) {
          String infoPageParameters = uri.getFragment().substring(fragmentQuestionMarkIndex + 1);
          return Optional.of(UriBuilder.fromUri(uri).replaceQuery(infoPageParameters).fragment(null).build());
        }
      }
    }
    return Optional.empty();
  }

}
