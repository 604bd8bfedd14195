/*
 * Holds one request (product, optional titular, blocks, id) and posts it as XML to
 * urlPica/<operation>, with a new HttpClient for each call. A non-200 status, an I/O or parse
 * failure, or an interrupt becomes a PICAException; on an interrupt the thread's interrupt flag is
 * restored first. A null attribute value is written as the text null.
 */
package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Titular;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.CridaSincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;

/**
 * Stand-in for the PICA client library's service: holds a request and sends it as XML over HTTP to the PICA URL,
 * at {@code urlPica/<operacio>}, parsing the answer into the response document.
 */
public class PICAService implements IPICAServiceSincron, IPICAServiceAsincron {

    private interface Lector<T> {
        T parse(String xml) throws XmlException;
    }

    private final String urlPica;
    private final String producte;
    private Titular titular;
    private List<DadesEspecifiques> dadesEspecifiques = new ArrayList<>();
    private String idPeticio;

    public PICAService(String urlPica, String producte) {
        this.urlPica = urlPica;
        this.producte = producte;
    }

    @Override
    public void setTitular(Titular titular) {
        this.titular = titular;
    }

    @Override
    public void setDadesEspecifiques(List<DadesEspecifiques> dadesEspecifiques) {
        this.dadesEspecifiques = dadesEspecifiques;
    }

    @Override
    public void crearPeticio(String idPeticio) {
        this.idPeticio = idPeticio;
    }

    @Override
    public CridaSincronaResponseDocument ferPeticioSincrona() throws PICAException {
        return crida("cridaSincrona", CridaSincronaResponseDocument.Factory::parse);
    }

    @Override
    public CridaAsincronaResponseDocument ferPeticioAsincrona() throws PICAException {
        return crida("cridaAsincrona", CridaAsincronaResponseDocument.Factory::parse);
    }

    @Override
    public ObtindreResultatResponseDocument obtenirResultat() throws PICAException {
        return crida("obtindreResultat", ObtindreResultatResponseDocument.Factory::parse);
    }

    private <T> T crida(String operacio, Lector<T> lector) throws PICAException {
        try {
            HttpRequest peticio = HttpRequest.newBuilder(URI.create(urlPica + "/" + operacio))
                    .header("Content-Type", "text/xml; charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(peticioXML())).build();
            HttpResponse<String> resposta = HttpClient.newHttpClient().send(peticio, HttpResponse.BodyHandlers.ofString());
            if (resposta.statusCode() != 200) {
                throw new PICAException("Error HTTP " + resposta.statusCode() + " a " + operacio + ": " + resposta.body());
            }
            return lector.parse(resposta.body());
        } catch (IOException | XmlException e) {
            throw new PICAException("Error a la crida " + operacio, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new PICAException("Crida " + operacio + " interrompuda", e);
        }
    }

    // Each block's XML goes in as it is; the other values are escaped as attributes.
    private String peticioXML() {
        StringBuilder sb = new StringBuilder("<peticio producte=\"").append(escapa(producte))
                .append("\" idPeticio=\"").append(escapa(idPeticio)).append("\">");
        if (titular != null) {
            sb.append("<titular tipoDocumentacion=\"").append(titular.getTitularTipoDocumentacion())
                    .append("\" documentacion=\"").append(escapa(titular.getTitularDocumentacion()))
                    .append("\" nombreCompleto=\"").append(escapa(titular.getTitularNombreCompleto())).append("\"/>");
        }
        for (DadesEspecifiques dades : dadesEspecifiques) {
            sb.append("<solicitud idSolicitud=\"").append(escapa(dades.getIdSolicitud())).append("\">")
                    .append(dades.getDadesXML()).append("</solicitud>");
        }
        return sb.append("</peticio>").toString();
    }

    private static String escapa(String valor) {
        return String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
