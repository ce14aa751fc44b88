// Test data: a dependency class the service start checks by name; a test sets another version.
package ru.pelraro.mrgsdependencies;

public class MRGSDependenciesVersion {
    public static String FRAMEWORK_VERSION = "4.5.2";
}
