/*
 * Holds a constant array of two fully qualified version class names.
 */
package app.core;

public class VersionClassNames {
    public static final String[] versionClassNames = new String[]{"ru.pelraro.mrgsdependencies.MRGSDependenciesVersion", "ru.pelraro.mrgs.gamecenter.MRGSGameCenterVersion"};
}
