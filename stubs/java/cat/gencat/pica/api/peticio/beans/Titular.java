/*
 * Holds the document type code, document number and full name of the request's subject, each
 * stored as set.
 */
package cat.gencat.pica.api.peticio.beans;

/**
 * Stand-in for the PICA client library's bean: the person a request is about.
 */
public class Titular {

    private int titularTipoDocumentacion;
    private String titularDocumentacion;
    private String titularNombreCompleto;

    public int getTitularTipoDocumentacion() {
        return titularTipoDocumentacion;
    }

    public void setTitularTipoDocumentacion(int titularTipoDocumentacion) {
        this.titularTipoDocumentacion = titularTipoDocumentacion;
    }

    public String getTitularDocumentacion() {
        return titularDocumentacion;
    }

    public void setTitularDocumentacion(String titularDocumentacion) {
        this.titularDocumentacion = titularDocumentacion;
    }

    public String getTitularNombreCompleto() {
        return titularNombreCompleto;
    }

    public void setTitularNombreCompleto(String titularNombreCompleto) {
        this.titularNombreCompleto = titularNombreCompleto;
    }
}
