package cat.gencat.pica.api.peticio.beans;

/**
 * Stand-in for the PICA client library's bean: the status of an asynchronous request.
 */
public class EstatAsincron {

    private String codiEstat;

    public String getCodiEstat() {
        return codiEstat;
    }

    public void setCodiEstat(String codiEstat) {
        this.codiEstat = codiEstat;
    }
}
