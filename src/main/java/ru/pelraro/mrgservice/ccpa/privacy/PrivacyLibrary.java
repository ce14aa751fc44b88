package ru.pelraro.mrgservice.ccpa.privacy;

/**
 * One SDK's data-sharing switch.
 */
public interface PrivacyLibrary {

    boolean isLibraryExists();

    void allowShareData();

    void preventShareData();
}
