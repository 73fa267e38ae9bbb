package com.vmware.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang3.ClassUtils;

/**
 * Simplifies the task of implementing a {@link java.lang.reflect.InvocationHandler}.
 *
 */
public class ProxyUtils {
   private ProxyUtils() {
      // empty
   }

   /**
    * Invokes the method on the given object and unwraps the cause of an
    * {@link InvocationTargetException} where possible.
    *
    * @param method the method to invoke
    * @param target the object on which to invoke the method
    * @param args any arguments to the method, or null
    * @return the return value of the invoked method
    * @throws Throwable if an error occurs during method invocation
    */
   public static Object invokeMethod(Method method, Object target, Object[] args) throws Throwable {
      try {
        return method.invoke(target, args);
      } catch (InvocationTargetException ite) {
         // If the method declares InvocationTargetException itself, rethrow it as is.
         if(Arrays.stream(method.getExceptionTypes())
               .anyMatch(c -> ClassUtils.isAssignable(c, ite.getClass()))) {
            throw ite;
         }

         // Without unwrapping, callers of a proxy would receive the reflective wrapper instead of
         // the exception the target method actually threw.
         Throwable ex = ite.getCause();

         // Unwrap a chain of nested InvocationTargetExceptions down to the real cause.
         while(ex instanceof InvocationTargetException) {
            // Each pass drops one wrapping level, so a cause wrapped twice by reflective calls
            // surfaces as the original exception.
            ex = ex.getCause();
         }

         // When the innermost wrapper carries no cause, the original InvocationTargetException is
         // thrown so the caller never sees a null throw.
         throw ex != null ? ex : ite;
      }
   }

}
