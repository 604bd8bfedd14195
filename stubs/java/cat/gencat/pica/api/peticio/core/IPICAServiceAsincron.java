package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaAsincronaResponseDocument;
import com.generalitat.mp.ws.ObtindreResultatResponseDocument;

/**
 * Stand-in for the PICA client library: a service for asynchronous requests and their results.
 */
public interface IPICAServiceAsincron extends IPICAService {

    CridaAsincronaResponseDocument ferPeticioAsincrona() throws PICAException;

    ObtindreResultatResponseDocument obtenirResultat() throws PICAException;
}
