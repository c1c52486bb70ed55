/*
 * Abstract base whose constructor takes the global PlatformCredentialStore from AppGlobals and
 * starts region at NNG; subclasses may reassign region, since it is not final.
 */
package app.article;

import app.context.AppGlobals;
import app.login.platform.PlatformCredentialStore;
import app.login.platform.SourceKind;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSettings {

    @NotNull
    public final PlatformCredentialStore environment;

    @NotNull
    public SourceKind region;

    public BaseSettings() {
        AppGlobals.Accessor accessor = AppGlobals.accessor;
        environment = accessor.getGlobalModel();
        accessor.getGlobalModel();
        region = SourceKind.NNG;
    }
}
