/*
 * Unit tests for `PICAExceptionUtils`. They check that its constructor refuses instantiation, and
 * that `getOriginalCause` returns text for a mocked exception. They also check that, for a real
 * chain, the text comes from the deepest cause.
 */
package cat.gencat.ctti.canigo.arch.integration.pica.exceptions;

import cat.gencat.pica.api.peticio.core.exception.PICAException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public class PICAExceptionUtilsTest {

    @Test(expected = IllegalStateException.class)
    public void validatesThatClassIsNotInstantiable() throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Reflection bypasses the private constructor, but `newInstance` wraps anything the
        // constructor throws in `InvocationTargetException`; the catch below unwraps it so the
        // `expected` attribute can match.
        Constructor<PICAExceptionUtils> constructor = PICAExceptionUtils.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        try {
            constructor.newInstance();
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof IllegalStateException)
                throw (IllegalStateException) e.getTargetException();
            else
                throw e;
        }

    }

    @Test
    public void testGetOriginalCause() {
        PICAException picaException = Mockito.mock(PICAException.class);
        // Consecutive calls to `getCause` return a new `Exception` and then null, giving the mock
        // a one-level cause chain.
        Mockito.when(picaException.getCause()).thenReturn(new Exception(), null);
        String cause = PICAExceptionUtils.getOriginalCause(picaException);
        Assert.assertNotNull(cause);
    }

    /**
     * The text is that of the deepest cause, not of the exception or of a cause between.
     */
    @Test
    public void testGetOriginalCauseMesProfunda() {
        PICAException picaException = new PICAException("crida", new IOException("entremig", new ConnectException("arrel")));
        // The expected text has the form `Throwable.toString` gives for `new
        // ConnectException("arrel")`: class name, colon, message.
        Assert.assertEquals("java.net.ConnectException: arrel", PICAExceptionUtils.getOriginalCause(picaException));
    }

}
