/*
 * Gives the bridge a PlatformSDKDelegate backed by a new PlatformSdkAdapter.
 */
package platform.bridge;

import org.bradalix.lib.PlatformSDKDelegate;

public class SdkAdapterFactory {

    public static PlatformSDKDelegate create() {
        return new PlatformSdkAdapter();
    }
}
