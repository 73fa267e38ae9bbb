/*
 * Calls Service methods through a dynamic proxy that hands each call to a new Target via
 * ProxyUtils.invokeMethod. The tests check that a return value passes through unchanged. A
 * target's exception must reach the caller as the very same object, even when the target throws an
 * undeclared InvocationTargetException. An InvocationTargetException that the interface method
 * declares comes back still wrapped.
 */
package com.vmware.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ProxyUtilsTest {

    interface Service {
        String echo(String text);

        void fail() throws IOException;

        void failNested() throws IOException;

        void failDeclared() throws InvocationTargetException;

        void failBroadly() throws Exception;
    }

    /**
     * One shared instance, so assertSame can check that the caller gets the very object the target
     * threw.
     */
    static final IOException IO_FAILURE = new IOException("target failed");

    static class Target implements Service {
        @Override
        public String echo(String text) {
            return text;
        }

        @Override
        public void fail() throws IOException {
            throw IO_FAILURE;
        }

        @Override
        public void failNested() throws IOException {
            // Throws a checked InvocationTargetException from a method that declares only
            // IOException.
            Target.<RuntimeException>sneakyThrow(new InvocationTargetException(IO_FAILURE));
        }

        @Override
        public void failDeclared() throws InvocationTargetException {
            throw new InvocationTargetException(IO_FAILURE);
        }

        @Override
        public void failBroadly() throws Exception {
            throw IO_FAILURE;
        }

        /**
         * E is chosen as RuntimeException at the call, so no throws clause is needed; the cast is
         * erased, so t is thrown as it is.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
            throw (E) t;
        }
    }

    private final Service proxy = (Service) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {Service.class},
            (p, method, args) -> ProxyUtils.invokeMethod(method, new Target(), args));

    @Test
    void returnsTheResultAndRethrowsWhatTheTargetThrew() {
        assertEquals("hi", proxy.echo("hi"));
        assertSame(IO_FAILURE, assertThrows(IOException.class, proxy::fail));
        // The target's own InvocationTargetException is unwrapped too, down to IO_FAILURE.
        assertSame(IO_FAILURE, assertThrows(IOException.class, proxy::failNested));
        // Declaring the broad Exception still yields the unwrapped IOException.
        assertSame(IO_FAILURE, assertThrows(IOException.class, proxy::failBroadly));
    }

    @Test
    void rethrowsADeclaredInvocationTargetExceptionAsIs() {
        InvocationTargetException thrown =
                assertThrows(InvocationTargetException.class, proxy::failDeclared);
        // The thrown exception's cause is the target's InvocationTargetException, and its cause is
        // IO_FAILURE.
        assertSame(IO_FAILURE, thrown.getCause().getCause());
    }
}
