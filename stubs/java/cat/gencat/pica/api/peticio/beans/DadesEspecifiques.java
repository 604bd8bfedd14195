package cat.gencat.pica.api.peticio.beans;

/**
 * Stand-in for the PICA client library's bean: one block of specific data (a request or an answer) and its id.
 */
public class DadesEspecifiques {

    private String idSolicitud;
    private String dadesXML;

    public String getIdSolicitud() {
        return idSolicitud;
    }

    public void setIdSolicitud(String idSolicitud) {
        this.idSolicitud = idSolicitud;
    }

    public String getDadesXML() {
        return dadesXML;
    }

    public void setDadesXML(String dadesXML) {
        this.dadesXML = dadesXML;
    }
}
