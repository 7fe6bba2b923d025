// Stand-in for the Windchill host class wt.method.AuthenticationException.
package wt.method;

/** A principal that cannot be authenticated. */
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
