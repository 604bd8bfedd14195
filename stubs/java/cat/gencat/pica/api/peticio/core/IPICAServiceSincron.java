package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.core.exception.PICAException;

import com.generalitat.mp.ws.CridaSincronaResponseDocument;

/**
 * Stand-in for the PICA client library: a service for synchronous requests.
 */
public interface IPICAServiceSincron extends IPICAService {

    CridaSincronaResponseDocument ferPeticioSincrona() throws PICAException;
}
