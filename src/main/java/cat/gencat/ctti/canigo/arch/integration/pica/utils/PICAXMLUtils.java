package cat.gencat.ctti.canigo.arch.integration.pica.utils;

import cat.gencat.ctti.canigo.arch.integration.pica.exceptions.PICAIntegrationException;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Utilitats XML de la capa d'integració amb PICA.
 */
public final class PICAXMLUtils {

    private PICAXMLUtils() {
        throw new IllegalStateException("Classe d'utilitats");
    }

    /**
     * El text XML d'un node DOM, sense declaració XML.
     */
    public static String nodeToString(Node node) throws PICAIntegrationException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter sw = new StringWriter();
            // Els documents d'XMLBeans no tenen DOM Level 3 (getXmlStandalone): s'escriu el seu element arrel
            Node arrel = node instanceof Document ? ((Document) node).getDocumentElement() : node;
            transformer.transform(new DOMSource(arrel), new StreamResult(sw));
            return sw.toString();
        } catch (TransformerException e) {
            throw new PICAIntegrationException(PICAXMLUtils.class.getName(), "nodeToString", e.getMessageAndLocation(), e);
        }
    }

    /**
     * El primer node, a qualsevol profunditat per sota del donat, amb aquest nom (prefix inclòs), o null.
     */
    public static Node findNode(Node node, String nom) {
        for (Node fill = node.getFirstChild(); fill != null; fill = fill.getNextSibling()) {
            if (nom.equals(fill.getNodeName())) {
                return fill;
            }
            Node trobat = findNode(fill, nom);
            if (trobat != null) {
                return trobat;
            }
        }
        return null;
    }
}
