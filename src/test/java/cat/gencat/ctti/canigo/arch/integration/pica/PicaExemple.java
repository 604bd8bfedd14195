/*
 * Runs one synchronous and one asynchronous PICA request through the picaCanigoService bean and
 * prints the blocks that come back. Both service instances are prepared the same way. The
 * asynchronous result is asked for once a second until its status leaves PeticioEnProces, and then
 * its blocks are printed.
 */
package cat.gencat.ctti.canigo.arch.integration.pica;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Titular;
import cat.gencat.pica.api.peticio.core.IPICAService;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;

import com.generalitat.mp.ws.ObtindreResultatResponseDocument;
import net.gencat.scsp.esquemes.respuesta.RespuestaDocument.Respuesta.Atributos.Estado;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Exemple d'ús: una petició síncrona i una d'asíncrona (esperant-ne el resultat) a través de picaCanigoService,
 * amb els blocs XML donats com a arguments, o un de mostra.
 */
public final class PicaExemple {

    private static final String PRODUCTE = "PADRO_MUNICIPI_RESIDENCIA";

    private PicaExemple() {
    }

    public static void main(String[] args) throws InterruptedException {
        // Each argument becomes one block, numbered SOL_1, SOL_2 and so on by prepara; with no
        // arguments, one built-in block is sent.
        String[] blocs = args.length > 0 ? args : new String[] {
            "<ns10:peticionMunicipioResidencia xmlns:ns10=\"http://www.aocat.net/padroPICA\"><ns10:documentacion>00000000T</ns10:documentacion></ns10:peticionMunicipioResidencia>" };
        // Try-with-resources closes the Spring context when main ends, also on an exception.
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml")) {
            IPicaServiceWrapper pica = context.getBean("picaCanigoService", IPicaServiceWrapper.class);

            IPICAServiceSincron sincron = pica.getPicaWebServiceSincronInstance(PRODUCTE);
            prepara(sincron, blocs);
            // Sends first, then reads the blocks from that answer; a failure surfaces as
            // WrappedCheckedException.
            imprimeix("Peticio sincrona", pica.extreuDadesEspecifiques(sincron, pica.ferPeticioAlServei(sincron)));

            // A separate instance, so the asynchronous request shares no state with the
            // synchronous one.
            IPICAServiceAsincron asincron = pica.getPicaWebServiceAsincronInstance(PRODUCTE);
            prepara(asincron, blocs);
            System.out.println("Peticio asincrona: " + pica.extreuEstatPeticio(asincron, pica.ferPeticioAlServei(asincron)).getCodiEstat());
            ObtindreResultatResponseDocument resultat = pica.obtenirResultatPeticio(asincron);
            Estado estat = resultat.getObtindreResultatResponse().getRespuesta().getAtributos().getEstado();
            // Any status other than PeticioEnProces ends the loop; the estimated time is only
            // printed, and the wait is always one second.
            while ("PeticioEnProces".equals(estat.getCodigoEstado())) {
                System.out.println("En proces, temps estimat de resposta: " + estat.getTiempoEstimadoRespuesta() + " s");
                Thread.sleep(1000);
                resultat = pica.obtenirResultatPeticio(asincron);
                estat = resultat.getObtindreResultatResponse().getRespuesta().getAtributos().getEstado();
            }
            imprimeix("Resultat asincron", pica.extreuDadesEspecifiques(asincron, resultat));
        }
    }

    /**
     * Fills in the request before crearPeticio gives it an id built from the current time in
     * milliseconds; blocks are numbered from 1, so two blocks get SOL_1 and SOL_2.
     */
    private static void prepara(IPICAService service, String[] blocs) {
        Titular titular = new Titular();
        titular.setTitularTipoDocumentacion(2);
        titular.setTitularDocumentacion("00000000T");
        titular.setTitularNombreCompleto("NOM COMPLET");
        List<DadesEspecifiques> dades = new ArrayList<>();
        for (int i = 0; i < blocs.length; i++) {
            DadesEspecifiques bloc = new DadesEspecifiques();
            bloc.setIdSolicitud("SOL_" + (i + 1));
            bloc.setDadesXML(blocs[i]);
            dades.add(bloc);
        }
        service.setTitular(titular);
        service.setDadesEspecifiques(dades);
        service.crearPeticio("EXEMPLE_" + System.currentTimeMillis());
    }

    /**
     * Prints one line per block: its id, a space and its XML.
     */
    private static void imprimeix(String titol, List<DadesEspecifiques> resposta) {
        System.out.println(titol + ":");
        for (DadesEspecifiques dades : resposta) {
            System.out.println("  " + dades.getIdSolicitud() + " " + dades.getDadesXML());
        }
    }
}
