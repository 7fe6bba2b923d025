package com.dorlenex.oslc.server.internal.util;

import com.dorlenex.solstice.core.util.Strings;

import java.text.MessageFormat;
import java.util.function.UnaryOperator;

/**
 * Concealers is a collection of {@link UnaryOperator}.
 * Its purpose is to hide a part or all of a {@link String}.
 */
public class Concealers {

   /**
    * Hide a part of a {@link String}.
    * <p>
    * More precisely, hide all but the first and the last characters, each end showing one character for every 5 characters of the string, to a maximum of 5 characters.
    * Strings shorter than 5 characters are fully hidden.
    * <p>
    * For example, <code>0123456789</code> is concealed as <code>01*****89</code> and <code>12345</code> as <code>1*****5</code>.
    */
   public static final UnaryOperator<String> PARTIAL = value -> {
      if (Strings.isEmpty(value)) {
         return "";
      }
      // Below 5 characters the per-end count would round down to 0, so every character becomes an
      // asterisk instead.
      if (value.length() < 5) {
         return "*".repeat(value.length());
      }
      // One character shown per end for every 5 characters, capped at 5: length 7 gives 1, length
      // 10 gives 2, length 30 gives 5.
      var visibleCharactersPerEndCount = (int) Math.min(5d, value.length() / 5d);
      var prefix = value.substring(0, visibleCharactersPerEndCount);
      var suffix = value.substring(value.length() - visibleCharactersPerEndCount);
      // The middle is always exactly five asterisks, whatever the number of hidden characters.
      return MessageFormat.format("{0}{1}{2}", prefix, "*****", suffix);
   };

   /**
    * Hide totally a {@link String}.
    * <p>
    * For example, <code>0123456789</code> and <code>12345</code> will both be concealed as <code>**********</code>.
    */
   public static final UnaryOperator<String> FULL = value -> {
      if (Strings.isEmpty(value)) {
         return "";
      }
      // Always ten asterisks, so the output is the same for every non-empty value.
      return "**********";
   };

   private Concealers() {
      // Utility class
   }
}
