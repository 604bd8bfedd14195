/*
 * Checks the PICA wrapper end to end against the context's PICA server. A synchronous call must
 * echo both request blocks back in order. An asynchronous call first reports PeticioEnProces and
 * later returns the blocks. Failures must arrive as a WrappedCheckedException that carries a
 * PICAIntegrationException with class, method and deepest cause.
 */
package cat.gencat.ctti.canigo.arch.integration.pica;

import cat.gencat.ctti.canigo.arch.core.exceptions.WrappedCheckedException;
import cat.gencat.ctti.canigo.arch.integration.pica.exceptions.PICAExceptionUtils;
import cat.gencat.ctti.canigo.arch.integration.pica.exceptions.PICAIntegrationException;
import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.core.IPICAService;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;
import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.ObtindreResultatResponseDocument;
import net.gencat.scsp.esquemes.respuesta.RespuestaDocument.Respuesta.Atributos.Estado;

import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.awaitility.Awaitility;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * El servei d'integració contra el servidor PICA de proves que arrenca el context.
 */
@RunWith(SpringRunner.class)
@ContextConfiguration(locations = { "../../core/config/canigo-core.xml" })
public class PicaServiceWrapperTest {

    private static final String PRODUCTE = "PADRO_MUNICIPI_RESIDENCIA";
    // The two blocks differ in prefix, namespace and content; BLOC_2 adds an attribute and an
    // escaped ampersand, so the echo must keep both unchanged.
    private static final String BLOC_1 = "<ns10:peticio xmlns:ns10=\"http://www.aocat.net/padroPICA\"><ns10:documentacion>00000000T</ns10:documentacion></ns10:peticio>";
    private static final String BLOC_2 = "<p:consulta xmlns:p=\"urn:prova\" codi=\"2\"><p:nom>A &amp; B</p:nom></p:consulta>";

    @Autowired
    @Qualifier("picaCanigoService")
    private IPicaServiceWrapper picaServiceWrapper;

    // Same wrapper type, used only to provoke a connection failure in testErrors.
    @Autowired
    @Qualifier("picaCanigoServiceError")
    private IPicaServiceWrapper picaCanigoServiceError;

    @Test
    public void testPeticioSincrona() {
        IPICAServiceSincron service = prepara(picaServiceWrapper.getPicaWebServiceSincronInstance(PRODUCTE));
        List<DadesEspecifiques> resposta = picaServiceWrapper.extreuDadesEspecifiques(service, picaServiceWrapper.ferPeticioAlServei(service));
        comprovaBlocs(resposta);
    }

    @Test
    public void testPeticioAsincrona() {
        IPICAServiceAsincron service = prepara(picaServiceWrapper.getPicaWebServiceAsincronInstance(PRODUCTE));
        Assert.assertEquals("PeticioEnProces", picaServiceWrapper.extreuEstatPeticio(service, picaServiceWrapper.ferPeticioAlServei(service)).getCodiEstat());
    }

    @Test
    public void testResultatAsincron() {
        IPICAServiceAsincron service = prepara(picaServiceWrapper.getPicaWebServiceAsincronInstance(PRODUCTE));
        picaServiceWrapper.ferPeticioAlServei(service);
        // Mentre es processa no hi ha blocs, i es diu quant falta
        ObtindreResultatResponseDocument resultat = picaServiceWrapper.obtenirResultatPeticio(service);
        Estado estat = resultat.getObtindreResultatResponse().getRespuesta().getAtributos().getEstado();
        Assert.assertEquals("PeticioEnProces", estat.getCodigoEstado());
        // The estimated time must be positive while the request is in process; the test fixes no
        // exact value.
        Assert.assertTrue(estat.getTiempoEstimadoRespuesta() > 0);
        // An answer still in process must give an empty list, not an error.
        Assert.assertTrue(picaServiceWrapper.extreuDadesEspecifiques(service, resultat).isEmpty());

        // Polls every 200 ms, calling obtenirResultatPeticio afresh each time, and fails the test
        // if the status is still PeticioEnProces after 10 seconds.
        Awaitility.await().atMost(Duration.ofSeconds(10)).pollInterval(Duration.ofMillis(200)).until(() -> !"PeticioEnProces".equals(
                picaServiceWrapper.obtenirResultatPeticio(service).getObtindreResultatResponse().getRespuesta().getAtributos().getEstado().getCodigoEstado()));
        // Fetches the result once more after the wait, since the answers seen while polling are
        // not kept.
        comprovaBlocs(picaServiceWrapper.extreuDadesEspecifiques(service, picaServiceWrapper.obtenirResultatPeticio(service)));
    }

    @Test
    public void testErrors() {
        // Cap servei PICA respon a la URL del bean d'error
        IPICAServiceSincron service = prepara(picaCanigoServiceError.getPicaWebServiceSincronInstance(PRODUCTE));
        // The call cannot connect; error() unwraps the PICAIntegrationException so its fields can
        // be checked.
        PICAIntegrationException excepcio = error(() -> picaCanigoServiceError.ferPeticioAlServei(service));
        Assert.assertEquals(PicaServiceWrapperImpl.class.getName(), excepcio.getClasse());
        Assert.assertEquals("ferPeticioAlServei", excepcio.getMetode());
        // getExcepcioBase is the original PICAException; its direct cause must be the
        // ConnectException from the HTTP call.
        Assert.assertTrue(excepcio.getExcepcioBase().getCause() instanceof ConnectException);
        // causa must equal the text of the deepest cause, computed the same way as the wrapper
        // does.
        Assert.assertEquals(PICAExceptionUtils.getOriginalCause((PICAException) excepcio.getExcepcioBase()), excepcio.getCausa());

        // El resultat d'una peticio que no s'ha enviat mai
        IPICAServiceAsincron asincron = prepara(picaServiceWrapper.getPicaWebServiceAsincronInstance(PRODUCTE));
        // Asking for the result of a request that was created but never sent must fail.
        excepcio = error(() -> picaServiceWrapper.obtenirResultatPeticio(asincron));
        Assert.assertEquals("obtenirResultatPeticio", excepcio.getMetode());
        Assert.assertTrue(excepcio.getCausa(), excepcio.getCausa().contains("Peticio desconeguda"));
    }

    // Runs the call and returns the PICAIntegrationException inside the WrappedCheckedException it
    // throws; a call that returns normally fails the test with AssertionError, and a different
    // cause type fails on the cast.
    private static PICAIntegrationException error(Supplier<?> crida) {
        try {
            crida.get();
        } catch (WrappedCheckedException e) {
            return (PICAIntegrationException) e.getCause();
        }
        throw new AssertionError("S'esperava WrappedCheckedException");
    }

    // Returns the same instance with its own type, so it can wrap the factory call directly; sets
    // the two blocks but no titular, and takes a time-based id from nanoTime.
    private static <T extends IPICAService> T prepara(T service) {
        List<DadesEspecifiques> dades = new ArrayList<>();
        dades.add(bloc("SOL_01", BLOC_1));
        dades.add(bloc("SOL_02", BLOC_2));
        service.setDadesEspecifiques(dades);
        service.crearPeticio("PROVA_" + System.nanoTime());
        return service;
    }

    private static DadesEspecifiques bloc(String idSolicitud, String xml) {
        DadesEspecifiques dades = new DadesEspecifiques();
        dades.setIdSolicitud(idSolicitud);
        dades.setDadesXML(xml);
        return dades;
    }

    // Blocks must come back in request order, with their ids and XML text unchanged.
    private static void comprovaBlocs(List<DadesEspecifiques> resposta) {
        Assert.assertEquals(2, resposta.size());
        Assert.assertEquals("SOL_01", resposta.get(0).getIdSolicitud());
        Assert.assertEquals(BLOC_1, resposta.get(0).getDadesXML());
        Assert.assertEquals("SOL_02", resposta.get(1).getIdSolicitud());
        Assert.assertEquals(BLOC_2, resposta.get(1).getDadesXML());
    }
}
