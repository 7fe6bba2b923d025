/*
 * Decides whether a request path needs protection, using path aliases that extension contributions
 * mark as protected or unprotected. The constructor reads the contributions once into a map, and
 * isProtected matches each request path against that map; a path that no alias covers counts as
 * unprotected.
 */
package com.dorlenex.oslc.server.internal.oauth;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.ExtensionRegistry;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

public class AccessController {

  private final Map<String, Boolean> paths = new HashMap<>();

  public AccessController() {
    String extensionPointId = "com.dorlenex.oslc.server.accessControl";
    for (ConfigurationElement contribution: ExtensionRegistry.getInstance().getConfigurationElementsFor(extensionPointId)) {
      if ("protected".equals(contribution.getName())) {
        registerPaths(contribution, true);
      } else if ("unprotected".equals(contribution.getName())) {
        registerPaths(contribution, false);
      }
    }
  }

  /**
   * Only children named path are read, and a later contribution with the same alias overwrites the
   * earlier flag.
   */
  private void registerPaths(ConfigurationElement contribution, boolean protectedPath) {
    for (ConfigurationElement element: contribution.getChildren()) {
      if ("path".equals(element.getName())) {
        String alias = element.getAttribute("alias");
        paths.put(alias, protectedPath);
      }
    }
  }

  public boolean isProtected(HttpServletRequest request) {
    String path = request.getRequestURI();
    path = path.substring(request.getContextPath().length());
    String candidateAlias = null;
    boolean candidateProtectedPath = false;
    for (Map.Entry<String, Boolean> entry: paths.entrySet()) {
      String alias = entry.getKey();
      Boolean protectedPath = entry.getValue();
      if (alias.equals(path)) {
        return protectedPath; // exact match
      }
      // A protected alias matches as a bare prefix, but an unprotected one matches only at a
      // segment boundary, and the longest match wins. With /oauth protected and /oauth/public
      // unprotected, /oauth/public/x gives false and /oauthx gives true.
      if (path.startsWith(alias) && (protectedPath || alias.endsWith("/") || path.charAt(alias.length()) == '/') && ((candidateAlias == null) || (alias.length() > candidateAlias.length()))) {
        candidateAlias = alias;
        candidateProtectedPath = protectedPath;
      }
    }
    return candidateProtectedPath;
  }
}
