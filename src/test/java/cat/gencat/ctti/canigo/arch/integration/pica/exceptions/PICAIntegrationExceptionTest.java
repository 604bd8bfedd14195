/*
 * Checks that `PICAIntegrationException` keeps its four constructor arguments, class, method,
 * cause text and base exception, and returns each unchanged from its getter.
 */
package cat.gencat.ctti.canigo.arch.integration.pica.exceptions;

import org.junit.Assert;
import org.junit.Test;

public class PICAIntegrationExceptionTest {

    @Test
    public void testPICAIntegrationException() {
        String classe = "classe";
        String metode = "metode";
        String causa = "causa";
        Throwable excepcioBase = new Exception();
        PICAIntegrationException picaIntegrationException = new PICAIntegrationException(classe, metode, causa, excepcioBase);
        Assert.assertNotNull(picaIntegrationException);
        Assert.assertNotNull(picaIntegrationException.getClasse());
        Assert.assertEquals(classe, picaIntegrationException.getClasse());
        Assert.assertNotNull(picaIntegrationException.getMetode());
        Assert.assertEquals(metode, picaIntegrationException.getMetode());
        Assert.assertNotNull(picaIntegrationException.getCausa());
        Assert.assertEquals(causa, picaIntegrationException.getCausa());
        Assert.assertNotNull(picaIntegrationException.getExcepcioBase());
        // `Exception` does not override `equals`, so this passes only when the getter returns the
        // same instance passed in.
        Assert.assertEquals(excepcioBase, picaIntegrationException.getExcepcioBase());
    }
}
