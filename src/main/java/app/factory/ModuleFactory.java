/*
 * Supplies the feature module for the base factory hook by returning a new DefaultFeatureModule on
 * each call.
 */
package app.factory;

import feature.FeatureModule;

import featureimpl.DefaultFeatureModule;

import modulebase.BaseModuleFactory;

public class ModuleFactory extends BaseModuleFactory {
    @Override
    public FeatureModule createFeatureModule() {
        return new DefaultFeatureModule();
    }
}
