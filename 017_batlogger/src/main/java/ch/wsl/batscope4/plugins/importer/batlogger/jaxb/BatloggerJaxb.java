package ch.wsl.batscope4.plugins.importer.batlogger.jaxb;

import ch.wsl.batscope4.lib.jaxb.JaxbContainer;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.BatRecord;

import java.nio.file.Path;

import javax.annotation.Nonnull;

public final class BatloggerJaxb extends JaxbContainer<BatRecord> {

    /**
     * This is a classpath resource, handed to the container together with the bound root class.
     */
    private static final String BATLOGGER_XSD = "/ch/wsl/batscope4/plugins/importer/batlogger/jaxb/xsd/plugin-batlogger.xsd";

    public BatloggerJaxb() {
        super(new String[] { BATLOGGER_XSD }, BatRecord.class);
    }

    /**
     * Loads a {@code BatRecord} object from a Xml-File.
     *
     * @param xml path to a metadata file
     * @return BatRecord - object (generated from the metadata file)
     */
    public final BatRecord loadBatloggerMetaData(@Nonnull Path xml) {
        // The cast relies on the loaded root element being BatRecord.
        return (BatRecord) getLoader().load(xml);

    }
}
