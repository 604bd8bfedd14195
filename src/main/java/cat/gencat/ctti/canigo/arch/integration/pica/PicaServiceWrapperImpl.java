/*
 * Builds PICA client services for a product on the configured base URL, runs their synchronous or
 * asynchronous calls and pulls the returned data blocks out of the response XML. A failed call is
 * logged and rethrown as a PICAIntegrationException inside the unchecked WrappedCheckedException.
 * Asynchronous use goes in three steps: send, read the status from the send answer, then call
 * obtenirResultatPeticio until the result is ready.
 */
package cat.gencat.ctti.canigo.arch.integration.pica;

import cat.gencat.ctti.canigo.arch.core.exceptions.WrappedCheckedException;
import cat.gencat.ctti.canigo.arch.integration.pica.exceptions.PICAExceptionUtils;
import cat.gencat.ctti.canigo.arch.integration.pica.exceptions.PICAIntegrationException;
import cat.gencat.ctti.canigo.arch.integration.pica.utils.PICAXMLUtils;
import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.PICAService;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.CridaSincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Implementació del servei d'integració amb PICA, configurada amb la URL dels serveis PICA (urlPica).
 */
public class PicaServiceWrapperImpl implements IPicaServiceWrapper {

    private static final Logger log = LoggerFactory.getLogger(PicaServiceWrapperImpl.class);

    /**
     * Read each time an instance is built, so a new value only affects services built afterwards.
     */
    private String urlPica;

    public void setUrlPica(String urlPica) {
        this.urlPica = urlPica;
    }

    /**
     * Each call builds a new PICAService, so every request keeps its own titular, blocks and id.
     */
    @Override
    public IPICAServiceSincron getPicaWebServiceSincronInstance(String producte) {
        return new PICAService(urlPica, producte);
    }

    @Override
    public IPICAServiceAsincron getPicaWebServiceAsincronInstance(String producte) {
        return new PICAService(urlPica, producte);
    }

    /**
     * Returns the raw answer; its blocks are read afterwards with extreuDadesEspecifiques.
     */
    @Override
    public CridaSincronaResponseDocument ferPeticioAlServei(IPICAServiceSincron service) {
        try {
            return service.ferPeticioSincrona();
        } catch (PICAException e) {
            throw error("ferPeticioAlServei", e);
        }
    }

    @Override
    public CridaAsincronaResponseDocument ferPeticioAlServei(IPICAServiceAsincron service) {
        try {
            return service.ferPeticioAsincrona();
        } catch (PICAException e) {
            throw error("ferPeticioAlServei", e);
        }
    }

    @Override
    public EstatAsincron extreuEstatPeticio(IPICAServiceAsincron service, CridaAsincronaResponseDocument resposta) {
        EstatAsincron estat = new EstatAsincron();
        // The status is read only from the send answer's Estado/CodigoEstado; the tests expect
        // PeticioEnProces here.
        estat.setCodiEstat(resposta.getCridaAsincronaResponse().getRespuesta().getAtributos().getEstado().getCodigoEstado());
        return estat;
    }

    /**
     * Each call asks the server again; while the status is PeticioEnProces the tests expect no
     * blocks, so callers repeat the call.
     */
    @Override
    public ObtindreResultatResponseDocument obtenirResultatPeticio(IPICAServiceAsincron service) {
        try {
            return service.obtenirResultat();
        } catch (PICAException e) {
            throw error("obtenirResultatPeticio", e);
        }
    }

    @Override
    public List<DadesEspecifiques> extreuDadesEspecifiques(IPICAServiceSincron service, CridaSincronaResponseDocument resposta) {
        return extreuDadesEspecifiques(resposta);
    }

    @Override
    public List<DadesEspecifiques> extreuDadesEspecifiques(IPICAServiceAsincron service, ObtindreResultatResponseDocument resposta) {
        return extreuDadesEspecifiques(resposta);
    }

    // Un DadesEspecifiques per cada res:TransmisionDatos, amb el seu IdSolicitud i l'XML del que porta a DatosEspecificos.
    // El DOM d'XMLBeans no té getTextContent (DOM Level 3): el text es llegeix del node fill.
    private List<DadesEspecifiques> extreuDadesEspecifiques(XmlObject resposta) {
        List<DadesEspecifiques> llista = new ArrayList<>();
        // Matches the qualified name, prefix included, so only a response that uses the res prefix
        // is found.
        Node transmisiones = PICAXMLUtils.findNode(resposta.getDomNode(), "res:Transmisiones");
        // An answer without Transmisiones, such as one still in process, gives an empty list.
        if (transmisiones == null) {
            return llista;
        }
        try {
            // Only direct children named res:TransmisionDatos count; whitespace text nodes fail
            // the name check and are passed over.
            for (Node transmision = transmisiones.getFirstChild(); transmision != null; transmision = transmision.getNextSibling()) {
                if ("res:TransmisionDatos".equals(transmision.getNodeName())) {
                    DadesEspecifiques dades = new DadesEspecifiques();
                    // IdSolicitud may sit deeper, e.g. under DatosGenericos/Transmision, which the
                    // depth-first search of findNode reaches.
                    dades.setIdSolicitud(PICAXMLUtils.findNode(transmision, "res:IdSolicitud").getFirstChild().getNodeValue());
                    Node datos = PICAXMLUtils.findNode(transmision, "res:DatosEspecificos").getFirstChild();
                    // Skips whitespace and other non-element children so the block's own root
                    // element is the one serialized.
                    while (datos != null && datos.getNodeType() != Node.ELEMENT_NODE) {
                        datos = datos.getNextSibling();
                    }
                    // Written without an XML declaration, so in the tests each block comes back
                    // equal to the string that was sent.
                    dades.setDadesXML(PICAXMLUtils.nodeToString(datos));
                    llista.add(dades);
                }
            }
        } catch (PICAIntegrationException e) {
            log.error("[extreuDadesEspecifiques] {}", e.getMessage());
            throw new WrappedCheckedException(e);
        }
        return llista;
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw error(...) and need no
     * return after the catch. The message is this class's full name, then .ferPeticioAlServei: and
     * the deepest cause's text.
     */
    private WrappedCheckedException error(String metode, PICAException e) {
        PICAIntegrationException excepcio = new PICAIntegrationException(getClass().getName(), metode,
                PICAExceptionUtils.getOriginalCause(e), e);
        log.error("[{}] {}", metode, excepcio.getMessage());
        return new WrappedCheckedException(excepcio);
    }
}
