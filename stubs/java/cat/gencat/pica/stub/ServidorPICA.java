/*
 * Serves HTTP on a free loopback port chosen by start(), so getUrl works only after start. Each
 * POST body is parsed as namespace-aware XML, and the path names the operation. cridaSincrona
 * answers at once with PeticioFinalitzada and echoes every solicitud block as a
 * res:TransmisionDatos. cridaAsincrona stores the request by idPeticio, ready two seconds later.
 * Until then, obtindreResultat answers PeticioEnProces with the seconds left rounded up (1200 ms
 * gives 2); after that it returns the echoed blocks. Any failure, including an unknown operation
 * or id, gives status 500 with the exception message.
 */
package cat.gencat.pica.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the PICA services, which can't be had here: an HTTP server on loopback that takes the requests of the
 * stand-in client ({@code PICAService}) at /cridaSincrona, /cridaAsincrona and /obtindreResultat and answers them as
 * the PICA side would, sending each request block's XML back as its DatosEspecificos.
 */
public class ServidorPICA {

    private static final Logger log = LoggerFactory.getLogger(ServidorPICA.class);

    private static final String WS = "http://com/generalitat/mp/ws";
    private static final String RES = "http://gencat.net/scsp/esquemes/respuesta";

    private record PeticioAsincrona(long llesta, Element peticio) {
    }

    /** Seconds that an asynchronous request stays in process. */
    private static final int TEMPS_ESTIMAT = 2;

    private final Map<String, PeticioAsincrona> peticions = new ConcurrentHashMap<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::atendre);
        server.start();
        log.info("Servidor PICA de proves a {}", getUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void atendre(HttpExchange exchange) throws IOException {
        int codi = 200;
        String resposta;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element peticio = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            resposta = respon(exchange.getRequestURI().getPath().substring(1), peticio);
        } catch (Exception e) {
            log.warn("Peticio erronia", e);
            codi = 500;
            resposta = String.valueOf(e.getMessage());
        }
        byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(codi, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String respon(String operacio, Element peticio) throws Exception {
        String idPeticio = peticio.getAttribute("idPeticio");
        switch (operacio) {
            case "cridaSincrona":
                return resposta(operacio, "PeticioFinalitzada", 0, peticio);
            case "cridaAsincrona":
                peticions.put(idPeticio, new PeticioAsincrona(System.currentTimeMillis() + TEMPS_ESTIMAT * 1000L, peticio));
                return resposta(operacio, "PeticioEnProces", TEMPS_ESTIMAT, null);
            case "obtindreResultat":
                PeticioAsincrona asincrona = peticions.get(idPeticio);
                if (asincrona == null) {
                    throw new IllegalArgumentException("Peticio desconeguda: " + idPeticio);
                }
                long resta = asincrona.llesta() - System.currentTimeMillis();
                return resta > 0 ? resposta(operacio, "PeticioEnProces", (int) ((resta + 999) / 1000), null)
                        : resposta(operacio, "PeticioFinalitzada", 0, asincrona.peticio());
            default:
                throw new IllegalArgumentException("Operacio desconeguda: " + operacio);
        }
    }

    // ws:<operacio>Response/res:Respuesta with the status and, for a finished request, one TransmisionDatos a block.
    private String resposta(String operacio, String estat, int temps, Element peticio) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element arrel = (Element) doc.appendChild(doc.createElementNS(WS, "ws:" + operacio + "Response"));
        Element respuesta = afegeix(arrel, "Respuesta", null);
        Element estado = afegeix(afegeix(respuesta, "Atributos", null), "Estado", null);
        afegeix(estado, "CodigoEstado", estat);
        if (peticio == null) {
            afegeix(estado, "TiempoEstimadoRespuesta", String.valueOf(temps));
        } else {
            Element transmisiones = afegeix(respuesta, "Transmisiones", null);
            // Only the request's own blocks: a block may hold an element of the same name
            for (Node node = peticio.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!"solicitud".equals(node.getNodeName())) {
                    continue;
                }
                Element solicitud = (Element) node;
                Element transmision = afegeix(transmisiones, "TransmisionDatos", null);
                afegeix(afegeix(afegeix(transmision, "DatosGenericos", null), "Transmision", null), "IdSolicitud",
                        solicitud.getAttribute("idSolicitud"));
                Element datos = afegeix(transmision, "DatosEspecificos", null);
                for (Node fill = solicitud.getFirstChild(); fill != null; fill = fill.getNextSibling()) {
                    datos.appendChild(doc.importNode(fill, true));
                }
            }
        }
        StringWriter sw = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }

    private static Element afegeix(Element pare, String nom, String text) {
        Element element = pare.getOwnerDocument().createElementNS(RES, "res:" + nom);
        if (text != null) {
            element.setTextContent(text);
        }
        return (Element) pare.appendChild(element);
    }
}
