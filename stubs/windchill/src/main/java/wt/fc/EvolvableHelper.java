// Stand-in for the Windchill host class wt.fc.EvolvableHelper.
package wt.fc;

/** Requests for rewriting objects read in an older stream layout; the in-memory store keeps one layout only. */
public final class EvolvableHelper {

    private EvolvableHelper() {
    }

    public static void requestRewriteOfEvolvedBlobbedObject() {
        // the in-memory store never holds an older layout, so there is nothing to rewrite
    }
}
