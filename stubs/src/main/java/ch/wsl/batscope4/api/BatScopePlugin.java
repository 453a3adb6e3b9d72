package ch.wsl.batscope4.api;

import java.nio.file.Path;

import org.pf4j.Plugin;
import org.pf4j.PluginWrapper;

/**
 * Stands in for the host's plug-in base class, which every part's plug-in class extends.
 */
public abstract class BatScopePlugin extends Plugin {

    public BatScopePlugin(PluginWrapper wrapper) {
        super(wrapper);
    }

    /**
     * The plug-in's model folder: the folder "model" in the plug-in's own folder.
     */
    public Path getModelPath() {
        return getWrapper().getPluginPath().resolve("model");
    }
}
