/*
 * Client-side initializer, loaded only in the client environment; its startup method runs no code.
 */
package name.modid.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ThreadPrioritiesClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
