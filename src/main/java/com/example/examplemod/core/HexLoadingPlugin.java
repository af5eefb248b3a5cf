/*
 * Tells the FML loader which class transformers to run, by fully qualified name. It also reports
 * that the plugin has no mod container, setup class or access transformer, and that it ignores
 * injected data.
 */
package com.example.examplemod.core;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

/** Registers the mod's class transformers; sorted after FML's deobfuscation, since they match SRG names. */
@IFMLLoadingPlugin.SortingIndex(1001)
public class HexLoadingPlugin implements IFMLLoadingPlugin {
    @Override
    public String[] getASMTransformerClass() {
        // Each string must match a transformer's package and class name exactly, because the
        // loader finds the classes by these names.
        return new String[] {
                "com.example.examplemod.core.HeldRarityGlintTransformer",
                "com.example.examplemod.core.JBRAHairTransformer",
                "com.example.examplemod.core.JRMCoreGuiDebugTransformer",
                "com.example.examplemod.core.ModelRendererColorTransformer"
        };
    }

    @Override
    public String getModContainerClass() {
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
