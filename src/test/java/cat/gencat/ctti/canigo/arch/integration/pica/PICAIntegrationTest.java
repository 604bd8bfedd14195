/*
 * Integration tests for the PICA service wrapper: they send a fixed residence-register request
 * through the Spring-wired `IPicaServiceWrapper` beans, both synchronously and asynchronously, and
 * check the returned specific-data XML. Each request is built the same way: get a service
 * instance, set a titular and one block of specific data, create the request with a time-based
 * identifier, then send it through the wrapper. The async test then polls the wrapper with
 * Awaitility until the status leaves `PeticioEnProces` before fetching the result. `parseXML` is
 * the shared check on every returned XML block.
 */
package cat.gencat.ctti.canigo.arch.integration.pica;

import cat.gencat.ctti.canigo.arch.core.exceptions.WrappedCheckedException;
import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatAsincron;
import cat.gencat.pica.api.peticio.beans.Titular;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.CridaSincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.io.IOException;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.awaitility.Awaitility;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * JUnit 4 reports every test in this class as ignored, so they only run when this annotation is
 * removed.
 */
@Ignore("Solo util para pruebas integracion")
@RunWith(SpringRunner.class)
@ContextConfiguration(locations = { "../../core/config/canigo-core.xml" })
public class PICAIntegrationTest {

    private static final Logger log = LoggerFactory.getLogger(PICAIntegrationTest.class);

    // Status code that the async test expects first, and that the polling condition waits to see
    // disappear.
    private static final String PETICIO_EN_PROCES = "PeticioEnProces";
    private static final int TIPO_DOC_TITULAR_NIF = 2;

    // Bean expected to reach the service and return usable data.
    @Autowired
    @Qualifier("picaCanigoService")
    private IPicaServiceWrapper picaServiceWrapper;

    // Bean whose synchronous call is expected to end in a `WrappedCheckedException`.
    @Autowired
    @Qualifier("picaCanigoServiceError")
    private IPicaServiceWrapper picaCanigoServiceError;

    @Before
    public void settingUp() {
        Assert.assertNotNull(picaServiceWrapper);
        Assert.assertNotNull(picaCanigoServiceError);
        // If both qualifiers resolved to one instance, the error test would exercise the working
        // bean and could not fail as expected.
        Assert.assertNotSame(picaServiceWrapper, picaCanigoServiceError);
    }

    // Passes only if some wrapper call inside `peticioSincrona` throws `WrappedCheckedException`;
    // any other exception or a normal return fails it.
    @Test(expected = WrappedCheckedException.class)
    public void testPicaServiceError() throws PICAException, ParserConfigurationException, SAXException, IOException {
        this.peticioSincrona(picaCanigoServiceError);
    }

    @Test
    public void testPicaServiceSincronWrapper() throws PICAException, ParserConfigurationException, SAXException, IOException {
        this.peticioSincrona(picaServiceWrapper);
    }

    @Test
    public void testPicaServiceAsincronWrapper() throws PICAException, ParserConfigurationException, SAXException, IOException {
        // Obtenemos una instancia asincrona a partir del servicio activo
        IPICAServiceAsincron service = picaServiceWrapper.getPicaWebServiceAsincronInstance("PADRO_MUNICIPI_RESIDENCIA");
        // Every later call depends on this instance, so a null is reported here instead of as a
        // `NullPointerException` further on.
        Assert.assertNotNull(service);
        Titular tit = creaTitular();
        List<DadesEspecifiques> datosEspecificosXML = createDadesEspecifiques();
        // Asignamos al servicio el titular obtenido y los datos especificos de la peticion a realizar
        service.setTitular(tit);
        service.setDadesEspecifiques(datosEspecificosXML);
        // Asignamos el identificador de la peticion a realizar
        service.crearPeticio("PROVA_OTCANIGO_" + System.currentTimeMillis());
        // Realizamos la peticion
        CridaAsincronaResponseDocument resp = picaServiceWrapper.ferPeticioAlServei(service);

        // Obtenemos el estado de la consulta realizada
            EstatAsincron estat = picaServiceWrapper.extreuEstatPeticio(service,resp);
        // El servicio siempre devuelve inicialmente una respuesta en forma de mensaje de espera
        // por lo tanto verificamos que el estado de la consulta es PETICION_EN_PROCESO
        Assert.assertEquals(PETICIO_EN_PROCES, estat.getCodiEstat());

        // Realizamos la espera consultando cada 20 segundos con un tiempo limite de 200.
        Awaitility.await().atMost(Duration.ofSeconds(200)).with().pollInterval(Duration.ofSeconds(20)).until(noPeticioEnProces(service, resp));
        // Poleo para obtener la recepcion de la respuesta a cuando la haya generado PICA.
        ObtindreResultatResponseDocument resultat = picaServiceWrapper.obtenirResultatPeticio(service);
        // Obtenemos los datos especificos de la respuesta
        List<DadesEspecifiques> llistaResultat = picaServiceWrapper.extreuDadesEspecifiques(service, resultat);
        // Each returned block goes through `parseXML`; an empty list ends the test without any XML
        // check.
        for (DadesEspecifiques dadesEspecifiques : llistaResultat) {
            parseXML(dadesEspecifiques.getDadesXML());
        }
    }

    // Builds the Awaitility condition; on each poll it fetches the result again and returns true
    // once the status code is no longer `PeticioEnProces`. With a 20 s interval and a 200 s limit
    // that allows about ten polls before Awaitility gives up with a timeout.
    private Callable<Boolean> noPeticioEnProces(IPICAServiceAsincron service, CridaAsincronaResponseDocument resp) {
        return () -> {
            ObtindreResultatResponseDocument resultat = picaServiceWrapper.obtenirResultatPeticio(service);
            // A null result fails the wait at once, rather than counting as still in progress.
            Assert.assertNotNull(resultat);
            // Walks the response to the status code; a null anywhere along this chain throws
            // `NullPointerException` and ends the wait.
            boolean peticioEnProces = resultat.getObtindreResultatResponse().getRespuesta().getAtributos().getEstado().getCodigoEstado().equals(PETICIO_EN_PROCES);
            // Read on every poll but only logged while the request is still in progress.
            int tempsEstimatResposta = resultat.getObtindreResultatResponse().getRespuesta().getAtributos().getEstado().getTiempoEstimadoRespuesta();
            if (peticioEnProces) {
                log.info("[testPicaServiceAsincronWrapper] Temps estimat de resposta: {}", tempsEstimatResposta);
            }
            /*
             * Condicion de reintento.
             */
            return !peticioEnProces;
        };
    }

    // Both the sync and the async tests send the same fixed titular.
    private Titular creaTitular() {
        Titular tit = new Titular();
        tit.setTitularTipoDocumentacion(TIPO_DOC_TITULAR_NIF);
        tit.setTitularDocumentacion("NIF_TITULAR");
        tit.setTitularNombreCompleto("NOM_COMPLET_TITULAR");
        return tit;
    }

    // Returns a one-element list whose XML request is tagged with solicitation id `SOL_01`.
    private List<DadesEspecifiques> createDadesEspecifiques() {
        List<DadesEspecifiques> datosEspecificosXML = new ArrayList<>();
        // Opens the root element and declares the `ns10` prefix that every child element uses; the
        // closing tag appended last must match this name.
        StringBuilder sb = new StringBuilder("<ns10:peticionMunicipioResidencia xmlns:ns10='http://www.aocat.net/padroPICA'>");
        // Formateo el XML de la peticion
        sb.append("<ns10:numExpedient>1</ns10:numExpedient>");
        sb.append("<ns10:tipoDocumentacion>1</ns10:tipoDocumentacion>");
        sb.append("<ns10:documentacion>00000000T</ns10:documentacion>");
        sb.append("</ns10:peticionMunicipioResidencia>");
        DadesEspecifiques dades = new DadesEspecifiques();
        dades.setIdSolicitud("SOL_01");
        dades.setDadesXML(sb.toString());
        datosEspecificosXML.add(dades);
        return datosEspecificosXML;
    }

    // Shared by the success and error tests; the parameter shadows the field of the same name, so
    // each test runs identical steps against the bean it passes in.
    private void peticioSincrona(IPicaServiceWrapper picaServiceWrapper) throws PICAException, ParserConfigurationException, SAXException, IOException {
        // Obtenemos la instancia del servicio
        IPICAServiceSincron service = picaServiceWrapper.getPicaWebServiceSincronInstance("PADRO_MUNICIPI_RESIDENCIA");
        Assert.assertNotNull(service);
        Titular tit = creaTitular();
        List<DadesEspecifiques> datosEspecificosXML = createDadesEspecifiques();
        // Asignamos al servicio el titular obtenido y los datos especificos de la peticion a realizar
        service.setTitular(tit);
        service.setDadesEspecifiques(datosEspecificosXML);
        // Asignamos el identificador de la peticion a realizar
        service.crearPeticio("PROVA_OTCANIGO_" + System.currentTimeMillis());
        // Realizamos la peticion
        CridaSincronaResponseDocument resp = picaServiceWrapper.ferPeticioAlServei(service);
        // Obtenemos los datos especificos de la respuesta
        List<DadesEspecifiques> resposta = picaServiceWrapper.extreuDadesEspecifiques(service, resp);
        for (DadesEspecifiques dadesEspecifiques : resposta) {
            parseXML(dadesEspecifiques.getDadesXML());
        }
    }

    // Checks one returned XML block. If it contains `error` elements, each must carry `code="0"`.
    // Otherwise it looks for `sol:SolicitudError` elements and only logs their text. A block with
    // neither element passes unchecked.
    private void parseXML(String dadesXML) throws ParserConfigurationException, SAXException, IOException {
        //Verifica que es correcta la respuesta
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        // No se admiten DOCTYPE ni entidades externas
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Together with the DOCTYPE ban above, keeps entity references from being expanded into
        // the parsed tree.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource inStream = new InputSource();

        boolean solicitudError = false;
        // Parsing from a `StringReader` reads the text as characters, so the XML declaration's
        // encoding is not used for decoding.
        inStream.setCharacterStream(new StringReader(dadesXML));
        Document doc = builder.parse(inStream);
        NodeList nodes = doc.getElementsByTagName("error");
        // The factory is not namespace-aware, so this lookup matches the literal qualified name,
        // including the `sol:` prefix.
        if (nodes.getLength() == 0) {
            nodes = doc.getElementsByTagName("sol:SolicitudError");
            solicitudError = true;
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                if (!solicitudError) {
                    log.info(dadesXML);
                    // For example, `<error code="0"/>` passes, while `code="1"` fails; a missing
                    // attribute gives `""`, which also fails.
                    Assert.assertEquals("0", element.getAttribute("code"));
                } else {
                    log.info(element.getTextContent());
                    Assert.assertTrue(solicitudError);
                }

            }
        }
    }

}
