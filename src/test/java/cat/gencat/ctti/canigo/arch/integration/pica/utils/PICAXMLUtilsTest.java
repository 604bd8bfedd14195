/*
 * Checks the static XML helpers of PICAXMLUtils against XmlBeans-parsed PICA responses and against
 * a small namespaced document. Each test parses a string with an XmlBeans factory and passes the
 * resulting DOM node to findNode or nodeToString. It then asserts on the node or text that comes
 * back. One test chains the two helpers, feeding the element that findNode returns straight into
 * nodeToString. A reflection test checks that the utility class refuses instantiation, and a
 * Mockito mock drives the error path of nodeToString; the tests share no state and can run in any
 * order.
 */
package cat.gencat.ctti.canigo.arch.integration.pica.utils;

import cat.gencat.ctti.canigo.arch.integration.pica.exceptions.PICAIntegrationException;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.ParserConfigurationException;

import javax.xml.transform.TransformerException;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Tests de las clases de utilidad de la capa de Integración de Canigó con PICA.
 * 
 * JUnits para la clase {@link PICAXMLUtils}.
 *
 */
public class PICAXMLUtilsTest {

	/**
	 * The expected attribute passes only if an IllegalStateException leaves the method; if the
	 * constructor returns normally the test fails because nothing was thrown.
	 */
	@Test(expected = IllegalStateException.class)
	public void validatesThatClassIsNotInstantiable()
			throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// getDeclaredConstructor with no arguments finds the no-argument constructor whatever its
		// visibility, and setAccessible lets the test call it even when it is private.
		Constructor<PICAXMLUtils> constructor = PICAXMLUtils.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		try {
			// Reflection wraps any exception thrown inside the constructor in
			// InvocationTargetException, so the original cause has to be taken out before the
			// expected attribute can match it.
			constructor.newInstance();
		} catch (InvocationTargetException e) {
			// Only an IllegalStateException is unwrapped and rethrown; any other cause leaves
			// still wrapped, so the test fails instead of passing on the wrong error.
			if (e.getTargetException() instanceof IllegalStateException) {
				throw (IllegalStateException) e.getTargetException();
			}
			throw e;
		}
	}

	@Test
	public void testNodeToString() throws XmlException, PICAIntegrationException, ParserConfigurationException,
			IOException, SAXException {
		// The string holds a full synchronous-call response: a ws root element, a res:Respuesta
		// with its attributes and one transmission, and a val:ValCertSimpPICAResponse block, with
		// three prefixes declared on different elements, so the writer has to handle nested
		// namespace declarations.
		String xmlAsString = "<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\">" + "<res:Atributos>"
				+ "<res:IdPeticion>1598432066887psi</res:IdPeticion>" + "<res:NumElementos>1</res:NumElementos>"
				+ "<res:TimeStamp>2020-08-26T10:54:28.069+02:00</res:TimeStamp>" + "<res:Estado>"
				+ "<res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado>" + "</res:Estado>"
				+ "<res:CodigoCertificado>PSIS_VAL_CERT_SIMP</res:CodigoCertificado>" + "<res:CodigoProducto>PSIS</res:CodigoProducto>"
				+ "<res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor>"
				+ "<res:IdSolicitanteOriginal>1DPGO049</res:IdSolicitanteOriginal>" + "</res:Atributos>"
				+ "<res:Transmisiones><res:TransmisionDatos><res:DatosGenericos>"
				+ "<res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor>"
				+ "<res:Solicitante><res:IdentificadorSolicitante>1DPGO049</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante>"
				+ "<res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario/></res:Solicitante>"
				+ "<res:Transmision><res:CodigoCertificado>PSIS_VAL_CERT_SIMP</res:CodigoCertificado><res:IdSolicitud>1</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-26</res:FechaGeneracion></res:Transmision>"
				+ "</res:DatosGenericos><res:DatosEspecificos><val:ValCertSimpPICAResponse xmlns:val=\"http://pica.gencat.net/psis/schemes/ValCertSimpPICAResponse\">"
				+ "<val:certificat>LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tCk1JSUdFekNDQlB1Z0F3SUJBZ0lJR1lKNittTWIvRTR3RFFZSktvWklodmNOQVFFTEJRQXdnWVl4Q3pBSkJnTlYKQkFZVEFrVlRNVE13TVFZRFZRUUtEQ3BEVDA1VFQxSkRTU0JCUkUxSlRrbFRWRkpCUTBsUElFOUNSVkpVUVNCRQpSU0JEUVZSQlRGVk9XVUV4S2pBb0JnTlZCQXNNSVZObGNuWmxhWE1nVU1PNllteHBZM01nWkdVZ1EyVnlkR2xtCmFXTmhZMm5Ec3pFV01CUUdBMVVFQXd3TlJVTXRRMmwxZEdGa1lXNXBZVEFlRncweE56QXlNak14TWpFMk1EZGEKRncweU1UQXlNak14TWpFMk1EZGFNSUdmTVFzd0NRWURWUVFHRXdKRlV6RXRNQ3NHQTFVRUJBd2taR1VnYkdFZwpVR1hEcDJFZ1pHVWdVSEp2ZG1FZ0xTQkVUa2tnTURBd01EQXdNREJVTVJBd0RnWURWUVFxREFkUVpYSnpiMjVoCk1SZ3dGZ1lEVlFRRkV3OUpSRU5GVXkwd01EQXdNREF3TUZReE5UQXpCZ05WQkFNTUxGQmxjbk52Ym1FZ1pHVWcKYkdFZ1VHWERwMkVnWkdVZ1VISnZkbUVnTFNCRVRra2dNREF3TURBd01EQlVNSUlCSWpBTkJna3Foa2lHOXcwQgpBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUE3SjZCak5UK3kwSGZXWjgxVW1KdTJMNnVjVVZ0K21oSEpWVng2ZHNICm9GZlhYeDJQcEdKdlBQQzlxckhIKytGUlZnYlpuSENSWkdHMG1GL080a1NER1pxT0l6dWVVZDJxdHUyU3l2M0sKbEI1Y0plUC8wTXhESlQ5VUs4ejF6STUwdy9vZ0lEZVJ0N2RiZVIrUE1SWjduOUQ1d0JHc2c0VFRhbmY3bEduOQpwRnJFN01HSEZDR0tYZXlxZDUzNXh3SGNmQUR3eXlJOGNPSk90bm94NEkwYWFnWXlQZ0dlYzVwREE4RjFaT2NlCmtPbndWN3ZwbGVNUXM5cDNCVGxRSUh3QkZFVXNaOTFaczZhOUZDNktteTVzWlFuYWptZ3pBU3RKcmlvNUg2bFYKVFhKZFN0NmZud2E3SEtUSmtiTE11M3U0cWNDZFJubHZGZmo3ZWxLcmd0S3Rud0lEQVFBQm80SUNhRENDQW1RdwpkQVlJS3dZQkJRVUhBUUVFYURCbU1EOEdDQ3NHQVFVRkJ6QUNoak5vZEhSd09pOHZkM2QzTG1OaGRHTmxjblF1ClkyRjBMMlJsYzJOaGNuSmxaMkV2WldNdFkybDFkR0ZrWVc1cFlTNWpjblF3SXdZSUt3WUJCUVVITUFHR0YyaDAKZEhBNkx5OXZZM053TG1OaGRHTmxjblF1WTJGME1CMEdBMVVkRGdRV0JCVG44UW9OblhLVEhRc1QvZEI3WFdUMgpSVkdOUlRBTUJnTlZIUk1CQWY4RUFqQUFNQjhHQTFVZEl3UVlNQmFBRkF0b1dUNkh5S01WR3VCQWdpSmZueDJ5CnhUY1ZNSEFHQ0NzR0FRVUZCd0VEQkdRd1lqQUlCZ1lFQUk1R0FRRXdDd1lHQkFDT1JnRURBZ0VQTUJNR0JnUUEKamtZQkJqQUpCZ2NFQUk1R0FRWUJNRFFHQmdRQWprWUJCVEFxTUNnV0ltaDBkSEJ6T2k4dmQzZDNMbUZ2WXk1agpZWFF2WTJGMFkyVnlkQzl3WkhOZlpXNFRBbVZ1TUlIRkJnTlZIU0FFZ2Iwd2dib3dnYXdHRENzR0FRUUI5WGdCCkF3SldBakNCbXpBeEJnZ3JCZ0VGQlFjQ0FSWWxhSFIwY0hNNkx5OTNkM2N1WVc5akxtTmhkQzlEUVZSRFpYSjAKTDFKbFozVnNZV05wYnpCbUJnZ3JCZ0VGQlFjQ0FqQmFERmhwWkVOQlZDQkRaWEowYVdacFkyRjBMaUJCWkhKbAp3NmRoSUdrZ1RrbEdJR1JsYkNCd2NtVnpkR0ZrYjNJNklGWnBZU0JNWVdsbGRHRnVZU0F5TmlBd09EQXdNeUJDCllYSmpaV3h2Ym1FZ1VUQTRNREV4TnpWQk1Ba0dCd1FBaSt4QUFRQXdQd1lEVlIwZkJEZ3dOakEwb0RLZ01JWXUKYUhSMGNEb3ZMMlZ3YzJOa0xtTmhkR05sY25RdWJtVjBMMk55YkM5bFl5MWphWFYwWVdSaGJtbGhMbU55YkRBTwpCZ05WSFE4QkFmOEVCQU1DQmVBd0V3WURWUjBsQkF3d0NnWUlLd1lCQlFVSEF3SXdEUVlKS29aSWh2Y05BUUVMCkJRQURnZ0VCQURFSzM2aGdhUVkwWEwvS3RuZDIvUXVYaHVhVEZRRENSVXNwQThBODdxQXBMSVMyWDFBSytOUDIKL0c0UzVDSm8vYVBTeG9pRUQ2UmNsVGJGNzcxQm9VcW9nVWZDSmJJWUhZSkxpSkk1d3RqZVJQbFJXSmVURUJnKwowL2VDZEVmdnBBM0kwVlhUb1hzZS9OOFRteStsTU1yVzI5OGZlR1doK1BuK1NtWGJ3S0lCZXV2ckcrak1QdmFrCitEQmZPY1p5eTg1cEQwNXBQUTNtYjg3MTJnMEVZSnZjdXcvTmxqbGxWcE8yWmxiMVE1YzdPWUYyOWEra2FuajQKL3c0bm92aUxiUy9Db01HMlFNV3B5aUhFZElRdjcyWUFHMUdiZUV1TTdvdEthc3hrMUtoTUpjSXVxODBkbXBzRQpmNGNCajVVeUtJUk44d2RlUEEwcWZqTDduQWU5ZG9BPQotLS0tLUVORCBDRVJUSUZJQ0FURS0tLS0tCg==</val:certificat>"
				+ "<val:resultat>VALID</val:resultat><val:detall/></val:ValCertSimpPICAResponse>" + "</res:DatosEspecificos>"
				+ "</res:TransmisionDatos>" + "</res:Transmisiones>" + "</res:Respuesta>" + "</ws:cridaSincronaResponse>";

		// Factory.parse checks the text against the generated CridaSincronaResponseDocument type
		// and throws XmlException if it is malformed or does not fit, which fails the test before
		// the utility is reached.
		CridaSincronaResponseDocument cridaSincronaResponseDocument = CridaSincronaResponseDocument.Factory
				.parse(xmlAsString);

		// getDomNode gives the DOM view of the XmlBeans document, which is the node type the
		// utility takes.
		String xml = PICAXMLUtils.nodeToString(cridaSincronaResponseDocument.getDomNode());

		// Only a non-null result is checked here; the exact output text is compared in
		// testNodeToStringContingutIFindNodeSenseResultat.
		Assert.assertNotNull(xml);

	}

	@Test
	public void testFindNode() throws XmlException {

		// Transmisiones sits under res:Respuesta, which is itself under the root element, so
		// findNode has to search below the direct children of the document node it is given.
		String xmlAsString = "<ws:cridaSincronaResponse xmlns:ws=\"http://com/generalitat/mp/ws\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<res:Respuesta xmlns:res=\"http://gencat.net/scsp/esquemes/respuesta\">" + "<res:Atributos>"
				+ "<res:IdPeticion>1598432066887psi</res:IdPeticion>" + "<res:NumElementos>1</res:NumElementos>"
				+ "<res:TimeStamp>2020-08-26T10:54:28.069+02:00</res:TimeStamp>" + "<res:Estado>"
				+ "<res:CodigoEstado>PeticioFinalitzada</res:CodigoEstado>" + "</res:Estado>"
				+ "<res:CodigoCertificado>PSIS_VAL_CERT_SIMP</res:CodigoCertificado>" + "<res:CodigoProducto>PSIS</res:CodigoProducto>"
				+ "<res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor>"
				+ "<res:IdSolicitanteOriginal>1DPGO049</res:IdSolicitanteOriginal>" + "</res:Atributos>"
				+ "<res:Transmisiones><res:TransmisionDatos><res:DatosGenericos>"
				+ "<res:Emisor><res:NifEmisor>Q0801175A</res:NifEmisor><res:NombreEmisor>CONSORCI AOC</res:NombreEmisor></res:Emisor>"
				+ "<res:Solicitante><res:IdentificadorSolicitante>1DPGO049</res:IdentificadorSolicitante><res:NombreSolicitante>CTTI</res:NombreSolicitante>"
				+ "<res:Finalidad>PROVES</res:Finalidad><res:Consentimiento>Si</res:Consentimiento><res:Funcionario/></res:Solicitante>"
				+ "<res:Transmision><res:CodigoCertificado>PSIS_VAL_CERT_SIMP</res:CodigoCertificado><res:IdSolicitud>1</res:IdSolicitud><res:IdTransmision>213421</res:IdTransmision><res:FechaGeneracion>2020-08-26</res:FechaGeneracion></res:Transmision>"
				+ "</res:DatosGenericos><res:DatosEspecificos><val:ValCertSimpPICAResponse xmlns:val=\"http://pica.gencat.net/psis/schemes/ValCertSimpPICAResponse\">"
				+ "<val:certificat>LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tCk1JSUdFekNDQlB1Z0F3SUJBZ0lJR1lKNittTWIvRTR3RFFZSktvWklodmNOQVFFTEJRQXdnWVl4Q3pBSkJnTlYKQkFZVEFrVlRNVE13TVFZRFZRUUtEQ3BEVDA1VFQxSkRTU0JCUkUxSlRrbFRWRkpCUTBsUElFOUNSVkpVUVNCRQpSU0JEUVZSQlRGVk9XVUV4S2pBb0JnTlZCQXNNSVZObGNuWmxhWE1nVU1PNllteHBZM01nWkdVZ1EyVnlkR2xtCmFXTmhZMm5Ec3pFV01CUUdBMVVFQXd3TlJVTXRRMmwxZEdGa1lXNXBZVEFlRncweE56QXlNak14TWpFMk1EZGEKRncweU1UQXlNak14TWpFMk1EZGFNSUdmTVFzd0NRWURWUVFHRXdKRlV6RXRNQ3NHQTFVRUJBd2taR1VnYkdFZwpVR1hEcDJFZ1pHVWdVSEp2ZG1FZ0xTQkVUa2tnTURBd01EQXdNREJVTVJBd0RnWURWUVFxREFkUVpYSnpiMjVoCk1SZ3dGZ1lEVlFRRkV3OUpSRU5GVXkwd01EQXdNREF3TUZReE5UQXpCZ05WQkFNTUxGQmxjbk52Ym1FZ1pHVWcKYkdFZ1VHWERwMkVnWkdVZ1VISnZkbUVnTFNCRVRra2dNREF3TURBd01EQlVNSUlCSWpBTkJna3Foa2lHOXcwQgpBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUE3SjZCak5UK3kwSGZXWjgxVW1KdTJMNnVjVVZ0K21oSEpWVng2ZHNICm9GZlhYeDJQcEdKdlBQQzlxckhIKytGUlZnYlpuSENSWkdHMG1GL080a1NER1pxT0l6dWVVZDJxdHUyU3l2M0sKbEI1Y0plUC8wTXhESlQ5VUs4ejF6STUwdy9vZ0lEZVJ0N2RiZVIrUE1SWjduOUQ1d0JHc2c0VFRhbmY3bEduOQpwRnJFN01HSEZDR0tYZXlxZDUzNXh3SGNmQUR3eXlJOGNPSk90bm94NEkwYWFnWXlQZ0dlYzVwREE4RjFaT2NlCmtPbndWN3ZwbGVNUXM5cDNCVGxRSUh3QkZFVXNaOTFaczZhOUZDNktteTVzWlFuYWptZ3pBU3RKcmlvNUg2bFYKVFhKZFN0NmZud2E3SEtUSmtiTE11M3U0cWNDZFJubHZGZmo3ZWxLcmd0S3Rud0lEQVFBQm80SUNhRENDQW1RdwpkQVlJS3dZQkJRVUhBUUVFYURCbU1EOEdDQ3NHQVFVRkJ6QUNoak5vZEhSd09pOHZkM2QzTG1OaGRHTmxjblF1ClkyRjBMMlJsYzJOaGNuSmxaMkV2WldNdFkybDFkR0ZrWVc1cFlTNWpjblF3SXdZSUt3WUJCUVVITUFHR0YyaDAKZEhBNkx5OXZZM053TG1OaGRHTmxjblF1WTJGME1CMEdBMVVkRGdRV0JCVG44UW9OblhLVEhRc1QvZEI3WFdUMgpSVkdOUlRBTUJnTlZIUk1CQWY4RUFqQUFNQjhHQTFVZEl3UVlNQmFBRkF0b1dUNkh5S01WR3VCQWdpSmZueDJ5CnhUY1ZNSEFHQ0NzR0FRVUZCd0VEQkdRd1lqQUlCZ1lFQUk1R0FRRXdDd1lHQkFDT1JnRURBZ0VQTUJNR0JnUUEKamtZQkJqQUpCZ2NFQUk1R0FRWUJNRFFHQmdRQWprWUJCVEFxTUNnV0ltaDBkSEJ6T2k4dmQzZDNMbUZ2WXk1agpZWFF2WTJGMFkyVnlkQzl3WkhOZlpXNFRBbVZ1TUlIRkJnTlZIU0FFZ2Iwd2dib3dnYXdHRENzR0FRUUI5WGdCCkF3SldBakNCbXpBeEJnZ3JCZ0VGQlFjQ0FSWWxhSFIwY0hNNkx5OTNkM2N1WVc5akxtTmhkQzlEUVZSRFpYSjAKTDFKbFozVnNZV05wYnpCbUJnZ3JCZ0VGQlFjQ0FqQmFERmhwWkVOQlZDQkRaWEowYVdacFkyRjBMaUJCWkhKbAp3NmRoSUdrZ1RrbEdJR1JsYkNCd2NtVnpkR0ZrYjNJNklGWnBZU0JNWVdsbGRHRnVZU0F5TmlBd09EQXdNeUJDCllYSmpaV3h2Ym1FZ1VUQTRNREV4TnpWQk1Ba0dCd1FBaSt4QUFRQXdQd1lEVlIwZkJEZ3dOakEwb0RLZ01JWXUKYUhSMGNEb3ZMMlZ3YzJOa0xtTmhkR05sY25RdWJtVjBMMk55YkM5bFl5MWphWFYwWVdSaGJtbGhMbU55YkRBTwpCZ05WSFE4QkFmOEVCQU1DQmVBd0V3WURWUjBsQkF3d0NnWUlLd1lCQlFVSEF3SXdEUVlKS29aSWh2Y05BUUVMCkJRQURnZ0VCQURFSzM2aGdhUVkwWEwvS3RuZDIvUXVYaHVhVEZRRENSVXNwQThBODdxQXBMSVMyWDFBSytOUDIKL0c0UzVDSm8vYVBTeG9pRUQ2UmNsVGJGNzcxQm9VcW9nVWZDSmJJWUhZSkxpSkk1d3RqZVJQbFJXSmVURUJnKwowL2VDZEVmdnBBM0kwVlhUb1hzZS9OOFRteStsTU1yVzI5OGZlR1doK1BuK1NtWGJ3S0lCZXV2ckcrak1QdmFrCitEQmZPY1p5eTg1cEQwNXBQUTNtYjg3MTJnMEVZSnZjdXcvTmxqbGxWcE8yWmxiMVE1YzdPWUYyOWEra2FuajQKL3c0bm92aUxiUy9Db01HMlFNV3B5aUhFZElRdjcyWUFHMUdiZUV1TTdvdEthc3hrMUtoTUpjSXVxODBkbXBzRQpmNGNCajVVeUtJUk44d2RlUEEwcWZqTDduQWU5ZG9BPQotLS0tLUVORCBDRVJUSUZJQ0FURS0tLS0tCg==</val:certificat>"
				+ "<val:resultat>VALID</val:resultat><val:detall/></val:ValCertSimpPICAResponse>" + "</res:DatosEspecificos>"
				+ "</res:TransmisionDatos>" + "</res:Transmisiones>" + "</res:Respuesta>" + "</ws:cridaSincronaResponse>";

		CridaSincronaResponseDocument cridaSincronaResponseDocument = CridaSincronaResponseDocument.Factory
				.parse(xmlAsString);
		// The name carries its prefix exactly as written in the text; as the later fill case
		// shows, the unprefixed name is not found, so callers must pass the prefix the document
		// uses.
		Node node = PICAXMLUtils.findNode(cridaSincronaResponseDocument.getDomNode(),
				"res:Transmisiones");
		// A null result would mean no element with that qualified name was found anywhere in the
		// tree.
		Assert.assertNotNull(node);

	}

	/**
	 * nodeToString writes the whole text of a document and of an element, with the namespace that the element
	 * takes from an ancestor; findNode answers null for a name that is not there.
	 */
	@Test
	public void testNodeToStringContingutIFindNodeSenseResultat() throws XmlException, PICAIntegrationException {
		// The input has one prefix declared on the root, one attribute, an escaped ampersand and
		// no XML declaration, so an exact round trip shows that nodeToString adds no declaration,
		// adds no indentation and writes the ampersand back as an entity.
		String xml = "<a:arrel xmlns:a=\"urn:a\"><a:fill codi=\"1\">VALID &amp; OK</a:fill></a:arrel>";
		// Plain XmlObject.Factory is used because this document needs no schema type.
		Node document = XmlObject.Factory.parse(xml).getDomNode();
		Assert.assertEquals(xml, PICAXMLUtils.nodeToString(document));
		// Written on its own, the fill element gets an xmlns:a declaration placed after its codi
		// attribute, since the prefix was declared on arrel and the fragment must still be
		// well-formed without its parent.
		Assert.assertEquals("<a:fill codi=\"1\" xmlns:a=\"urn:a\">VALID &amp; OK</a:fill>",
				PICAXMLUtils.nodeToString(PICAXMLUtils.findNode(document, "a:fill")));
		// Searching for fill without the a: prefix returns null rather than throwing, so findNode
		// matches on the prefixed node name and callers must check for null.
		Assert.assertNull(PICAXMLUtils.findNode(document, "fill"));
	}

	/**
	 * A node that the transformer cannot write gives a PICAIntegrationException that names the method.
	 */
	@Test
	public void testNodeToStringError() {
		// The mock makes getNodeType throw, so the transformer fails as soon as it inspects the
		// node, without a real document being built.
		Node node = Mockito.mock(Node.class);
		// nodeToString is expected to catch the TransformerException that results and wrap it; the
		// IllegalStateException itself is not what the test checks.
		Mockito.when(node.getNodeType()).thenThrow(new IllegalStateException("node trencat"));
		try {
			PICAXMLUtils.nodeToString(node);
			// Reaching this line means no exception was thrown, which makes the test fail.
			Assert.fail("S'esperava PICAIntegrationException");
		} catch (PICAIntegrationException e) {
			// getMetode carries the name of the utility method that failed and getExcepcioBase
			// keeps the wrapped TransformerException; any exception of another type escapes the
			// catch and fails the test.
			Assert.assertEquals("nodeToString", e.getMetode());
			Assert.assertTrue(e.getExcepcioBase() instanceof TransformerException);
		}
	}

}
