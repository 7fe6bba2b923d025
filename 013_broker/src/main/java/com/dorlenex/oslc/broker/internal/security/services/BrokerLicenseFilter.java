package com.dorlenex.oslc.broker.internal.security.services;

import com.dorlenex.oslc.broker.security.services.BrokerLicenseConfigurator;
import com.dorlenex.oslc.server.model.FeedbackMessage;
import com.dorlenex.oslc.server.security.services.LicenseConfigurator;
import com.dorlenex.oslc.server.security.services.LicenseFilter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.servlet.whiteboard.propertytypes.HttpWhiteboardFilterPattern;

/**
 * Applies license checks to broker requests when a license configurator is present.
 *
 */
@HttpWhiteboardFilterPattern("/*")
@Component(service = Filter.class, property = { "service.ranking:Integer=150",
    "comment=XML FILE IS GENERATED AUTOMATICALLY BY THE CORRESPONDING ANNOTATED CLASS, IT IS NOT SUPPOSED TO BE MODIFIED BY HAND" })
public class BrokerLicenseFilter extends LicenseFilter {

  /**
   * Sets the license feedback message as a request attribute. It can be then retrieved by other components to detect if it
   * is set.
   *
   * @param feedback feedback message
   * @param request  HTTP request
   */
  public static void setLicenseFeedback(FeedbackMessage feedback, HttpServletRequest request) {
    // The setter and getter must use the same attribute name, here the configurator's class name.
    request.setAttribute(BrokerLicenseConfigurator.class.getName(), feedback);
  }

  /**
   * Gets the license feedback message, which is considered as a request attribute. It is retrieved by other components to
   * detect if it is set.
   *
   * @param request HTTP request
   * @return license feedback message if any
   */
  public static Optional<FeedbackMessage> getLicenseFeedback(HttpServletRequest request) {
    Object attribute = request.getAttribute(BrokerLicenseConfigurator.class.getName());
    // A missing attribute or one of another type yields an empty result rather than an exception.
    if (attribute instanceof FeedbackMessage) {
      FeedbackMessage feedback = (FeedbackMessage) attribute;
      return Optional.of(feedback);
    }
    return Optional.empty();
  }

  @Override
  protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
    // Without a configurator, no license check runs at all and the request continues down the
    // chain unchanged.
    if (!LicenseConfigurator.isPresent()) {
      // No license configurator available, pass the request through
      chain.doFilter(request, response);
    } else {
      // Delegates to the inherited license check, which decides whether the request proceeds.
      super.doFilter(request, response, chain);
    }
  }

}
