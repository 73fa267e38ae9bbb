package com.vmware.cell.startup;

/**
 *
 * Plugin interface for verifiers that determine if startup is successful.
 *
 */
public interface StartupVerifier {

   /**
    * Override and return whether, in the spirit of the actual validation
    * that this verification performs, the application can proceed.
    */
   boolean canProceed();
   /**
    * A short message explaining the context of the verification.
    */
   String getMessage();
   /**
    * The actual exception thrown during the validation of the verification.
    */
   Throwable getException();
}
