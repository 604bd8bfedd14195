package cat.gencat.pica.api.peticio.core.exception;

/**
 * Stand-in for the PICA client library's checked exception: a failed call to the PICA services.
 */
public class PICAException extends Exception {

    private static final long serialVersionUID = 1L;

    public PICAException(String missatge) {
        super(missatge);
    }

    public PICAException(String missatge, Throwable causa) {
        super(missatge, causa);
    }
}
