package cat.gencat.pica.api.peticio.core;

import cat.gencat.pica.api.peticio.beans.DadesEspecifiques;
import cat.gencat.pica.api.peticio.beans.Titular;

import java.util.List;

/**
 * Stand-in for the PICA client library: what a synchronous and an asynchronous service share, the request that they
 * hold.
 */
public interface IPICAService {

    void setTitular(Titular titular);

    void setDadesEspecifiques(List<DadesEspecifiques> dadesEspecifiques);

    void crearPeticio(String idPeticio);
}
