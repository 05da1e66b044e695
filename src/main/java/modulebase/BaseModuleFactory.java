/*
 * Abstract factory whose subclasses supply a FeatureModule on request.
 */
package modulebase;

import feature.FeatureModule;

public abstract class BaseModuleFactory {
    public abstract FeatureModule createFeatureModule();
}
