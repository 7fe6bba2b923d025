/*
 * Builds the text used to log HTTP headers. It first picks which headers to log, by their
 * configured names (case-insensitive) or by a predicate. It then renders each picked header with
 * its values, sorted by name, and partially masks the values of configured headers through
 * Concealers.PARTIAL. For an Authorization header, the scheme stays readable. Under the OAuth
 * scheme, only the oauth_token and oauth_signature values are masked. The usual flow passes the
 * names from getLoggingHeaderNames to getHeadersValues along with a resolver that supplies each
 * header's values.
 */
package com.dorlenex.oslc.server.internal.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Utility class to prepare the message to log HTTP headers.
 */
public class HttpHeadersLoggerHelper {

   /**
    * Group 1 is the oauth_ parameter name and group 2 its double-quoted value, which may be empty;
    * unquoted values never match.
    */
   private static final Pattern OAUTH_PARAMETERS_PATTERN = Pattern.compile("(oauth_[^=]+)=\"([^\"]*)\"");
   private static final String HEADERS_VALUES_SEPARATOR = ", ";
   private static final char SPACE_SEPARATOR = ' ';

   private final List<String> loggingHeaders;
   private final List<String> maskedHeaders;
   private final Predicate<String> loggingPredicate;

   /**
    * Create an instance of HttpHeadersLoggerHelper.
    * @param loggingHeaders The names of the HTTP headers to log
    * @param maskedHeaders The names of the HTTP headers to mask
    * @param loggingPredicate The predicate to test additional headers to log, in addition to <code>loggingHeaders</code>
    */
   public HttpHeadersLoggerHelper(List<String> loggingHeaders, List<String> maskedHeaders, Predicate<String> loggingPredicate) {
      // Both name lists are lowercased once here, so each lookup only has to lowercase the
      // incoming header name.
      this.loggingHeaders = toLowerCase(Objects.requireNonNull(loggingHeaders, "loggingHeaders cannot be null"));
      this.maskedHeaders = toLowerCase(Objects.requireNonNull(maskedHeaders, "maskedHeaders cannot be null"));
      this.loggingPredicate = Objects.requireNonNull(loggingPredicate, "loggingPredicate cannot be null");
   }

   private List<String> toLowerCase(List<String> collection) {
      return collection.stream().map(String::toLowerCase).toList();
   }

   public List<String> getLoggingHeaderNames(Iterator<String> headers) {
      List<String> loggingHeaderNames = new ArrayList<>();

      while (headers.hasNext()) {
         var headerName = headers.next();

         // The predicate sees the name in its original case, and the returned list keeps that case
         // too.
         if ((this.loggingPredicate.test(headerName)) || (this.loggingHeaders.contains(headerName.toLowerCase()))) {
            loggingHeaderNames.add(headerName);
         }
      }

      return loggingHeaderNames;
   }

   public String getHeadersValues(List<String> headers, Function<String, Collection<String>> valuesResolver) {
      // An empty list gives " NONE" instead of any header lines.
      if (headers.isEmpty()) {
         return " NONE";
      }

      // Sort headers to have the same order between 2 consecutive executions
      Collections.sort(headers);

      var sb = new StringBuilder();

      headers.forEach(header -> {
         final var values = valuesResolver.apply(header);
         final var valueMapper = getValueMapper(header);
         // Each header becomes a line such as "\n\tAccept: a, b".
         sb.append('\n').append('\t').append(header).append(':').append(SPACE_SEPARATOR);
         sb.append(values.stream()
            .map(valueMapper)
            .collect(Collectors.joining(HEADERS_VALUES_SEPARATOR)));
      });

      return sb.toString();
   }

   /**
    * @return the value of the header as it may be logged: masked if the header is a masked one
    */
   public String getHeaderValue(String header, String value) {
      return getValueMapper(header).apply(value);
   }

   private UnaryOperator<String> getValueMapper(String header) {
      if (this.maskedHeaders.contains(header.toLowerCase())) {
         // Authorization values are masked per part; any other masked header is masked as a whole.
         return "Authorization".equalsIgnoreCase(header) ? this::maskAuthorizationValue : this::maskValue;
      }

      return UnaryOperator.identity();
   }

   private String maskValue(String value) {
      return Concealers.PARTIAL.apply(value);
   }

   private String maskAuthorizationValue(String value) {
      var authorizationTypeSeparatorIndex = value.indexOf(SPACE_SEPARATOR);

      if ((authorizationTypeSeparatorIndex < 0) || (value.length() == authorizationTypeSeparatorIndex)) {
         return maskValue(value);
      }

      // For example, "Bearer abcdefghij" becomes "Bearer ab*****ij": the 10-character token keeps
      // 2 characters at each end. The "OAuth" check is case-sensitive.
      var type = value.substring(0, authorizationTypeSeparatorIndex);
      var token = value.substring(authorizationTypeSeparatorIndex + 1);

      return MessageFormat.format("{0} {1}", type, "OAuth".equals(type) ? maskOAuthParameters(token) : maskValue(token));
   }

   private String maskOAuthParameters(String string) {
      var matcher = OAUTH_PARAMETERS_PATTERN.matcher(string);

      // A value with no quoted oauth_ pair is masked as a whole.
      if (!matcher.find()) {
         return maskValue(string);
      }

      // The output is rebuilt only from the matched pairs, joined by ", ". Text outside the
      // matches, such as a realm parameter, is dropped.
      var sb = new StringBuilder(matcher.group(1));
      sb.append('=').append('"').append(getOAuthAttributeValue(matcher.group(1), matcher.group(2))).append('"');

      while (matcher.find()) {
         final var value = getOAuthAttributeValue(matcher.group(1), matcher.group(2));
         sb.append(',').append(SPACE_SEPARATOR).append(matcher.group(1)).append('=').append('"').append(value).append('"');
      }

      return sb.toString();
   }

   private String getOAuthAttributeValue(String attribute, String value) {
      // Only token and signature values are masked; any other parameter value is logged as is.
      return "oauth_token".equalsIgnoreCase(attribute) || "oauth_signature".equalsIgnoreCase(attribute) ? maskValue(value) : value;
   }
}
