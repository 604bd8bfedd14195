package cat.gencat.ctti.canigo.arch.integration.pica;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.EstatAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceAsincron;
import cat.gencat.pica.api.peticio.core.IPICAServiceSincron;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.CridaSincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

import java.util.List;

/**
 * Servei d'integració amb PICA: dona els serveis client d'un producte, fa les peticions i n'extreu l'estat i les
 * dades específiques. Un error de PICA surt com a WrappedCheckedException amb una PICAIntegrationException.
 */
public interface IPicaServiceWrapper {

    IPICAServiceSincron getPicaWebServiceSincronInstance(String producte);

    IPICAServiceAsincron getPicaWebServiceAsincronInstance(String producte);

    CridaSincronaResponseDocument ferPeticioAlServei(IPICAServiceSincron service);

    CridaAsincronaResponseDocument ferPeticioAlServei(IPICAServiceAsincron service);

    EstatAsincron extreuEstatPeticio(IPICAServiceAsincron service, CridaAsincronaResponseDocument resposta);

    ObtindreResultatResponseDocument obtenirResultatPeticio(IPICAServiceAsincron service);

    List<DadesEspecifiques> extreuDadesEspecifiques(IPICAServiceSincron service, CridaSincronaResponseDocument resposta);

    List<DadesEspecifiques> extreuDadesEspecifiques(IPICAServiceAsincron service, ObtindreResultatResponseDocument resposta);
}
