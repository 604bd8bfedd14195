package cat.gencat.ctti.canigo.arch.core.exceptions;

/**
 * Stand-in for the core framework's exception: an unchecked exception that wraps a checked one.
 */
public class WrappedCheckedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WrappedCheckedException(Exception excepcio) {
        super(excepcio);
    }
}
