package com.dorlenex.solstice.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class NLSTest {

    public static class Messages extends NLS {
        public String GREETING;
        public String FAREWELL;
        public String ABSENT;
    }

    public static class StaticMessages extends NLS {
        static {
            initializeMessages(StaticMessages.class);
        }
        public static String FAREWELL;
    }

    private static final MessagesProvider<Messages> PROVIDER = new MessagesProvider<>(Messages.class);

    @Test
    void bindReplacesPlaceholdersAndKeepsOtherText() {
        assertEquals("Hello Ann, you have 2 items", NLS.bind(PROVIDER.getInstance(List.of()).GREETING, "Ann", 2));
        assertEquals("it's 'a' {1} {x} null", NLS.bind("it''s 'a' {1} {x} {0}", (Object) null));
    }

    @Test
    void providerTakesTheFirstLocaleWithABundleAndFallsBackToTheBaseBundle() {
        Messages french = PROVIDER.getInstance(List.of(Locale.GERMAN, Locale.CANADA_FRENCH, Locale.ENGLISH));
        assertEquals("Bonjour {0}, vous avez {1} éléments", french.GREETING);
        assertEquals("Goodbye", french.FAREWELL);
        assertTrue(french.ABSENT.contains("ABSENT"));
        assertSame(french, PROVIDER.getInstance(List.of(Locale.GERMAN, Locale.CANADA_FRENCH, Locale.ENGLISH)));
        assertEquals("Hello {0}, you have {1} items", PROVIDER.getInstance(List.of(Locale.GERMAN)).GREETING);
    }

    @Test
    void initializeMessagesFillsStaticFields() {
        assertEquals("Goodbye", StaticMessages.FAREWELL);
    }
}
