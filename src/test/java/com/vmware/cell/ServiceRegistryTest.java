/*
 * Checks that ServiceRegistry.SYSTEM returns the same BundleContext on each call, and that a
 * service registered with properties is found by an LDAP filter over them.
 */
package com.vmware.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

class ServiceRegistryTest {

    @Test
    void servicesRegisteredInTheEmbeddedFrameworkAreFoundByFilter() throws Exception {
        BundleContext context = ServiceRegistry.SYSTEM.call();
        assertSame(context, ServiceRegistry.SYSTEM.call());
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put("kind", "greeting");
        context.registerService(CharSequence.class, "hello", properties);

        ServiceReference<?>[] found =
                context.getServiceReferences(CharSequence.class.getName(), "(kind=greeting)");
        assertEquals(1, found.length);
        assertEquals("hello", context.getService(found[0]));
        // OSGi returns null, not an empty array, when no reference matches the filter.
        assertNull(context.getServiceReferences(CharSequence.class.getName(), "(kind=other)"));
    }
}
