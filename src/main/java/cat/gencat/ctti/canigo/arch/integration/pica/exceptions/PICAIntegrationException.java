package cat.gencat.ctti.canigo.arch.integration.pica.exceptions;

/**
 * Error de la capa d'integració amb PICA: la classe i el mètode on s'ha produït, la causa i l'excepció original.
 */
public class PICAIntegrationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String classe;
    private final String metode;
    private final String causa;
    private final Throwable excepcioBase;

    public PICAIntegrationException(String classe, String metode, String causa, Throwable excepcioBase) {
        super(classe + "." + metode + ": " + causa, excepcioBase);
        this.classe = classe;
        this.metode = metode;
        this.causa = causa;
        this.excepcioBase = excepcioBase;
    }

    public String getClasse() {
        return classe;
    }

    public String getMetode() {
        return metode;
    }

    public String getCausa() {
        return causa;
    }

    public Throwable getExcepcioBase() {
        return excepcioBase;
    }
}
