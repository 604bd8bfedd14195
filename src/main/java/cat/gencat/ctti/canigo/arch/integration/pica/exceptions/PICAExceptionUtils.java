package cat.gencat.ctti.canigo.arch.integration.pica.exceptions;

import cat.gencat.pica.api.peticio.core.exception.PICAException;

/**
 * Utilitats per a les excepcions de PICA.
 */
public final class PICAExceptionUtils {

    private PICAExceptionUtils() {
        throw new IllegalStateException("Classe d'utilitats");
    }

    /**
     * Text de la causa més profunda de l'excepció (la classe i, si en té, el missatge).
     */
    public static String getOriginalCause(PICAException e) {
        Throwable original = e;
        Throwable causa;
        while ((causa = original.getCause()) != null) {
            original = causa;
        }
        return original.toString();
    }
}
