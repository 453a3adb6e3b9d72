package ch.wsl.batscope4.lib.jaxb;

import java.net.URL;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/**
 * Stands in for the host library's JAXB container: reads XML files into the bound classes,
 * validated against the given XSDs, which are read through the bound class's class loader.
 */
public class JaxbContainer<T> {

    private final JAXBContext context;
    private final Schema schema;

    public JaxbContainer(String[] xsdResources, Class<T> rootClass) {
        try {
            context = JAXBContext.newInstance(rootClass);
            final Source[] sources = new Source[xsdResources.length];
            for (int i = 0; i < xsdResources.length; i++) {
                final URL xsd = rootClass.getResource(xsdResources[i]);
                if (xsd == null) {
                    throw new IllegalArgumentException("XSD not found: " + xsdResources[i]);
                }
                sources[i] = new StreamSource(xsd.toExternalForm());
            }
            schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(sources);
        } catch (Exception e) {
            throw new RuntimeException("Failed to set up JAXB for " + rootClass.getName(), e);
        }
    }

    public Loader getLoader() {
        return new Loader();
    }

    /**
     * Reads one XML file.
     */
    public class Loader {

        public T load(Path xml) {
            try {
                final Unmarshaller unmarshaller = context.createUnmarshaller();
                unmarshaller.setSchema(schema);
                return (T) unmarshaller.unmarshal(xml.toFile());
            } catch (Exception e) {
                throw new RuntimeException("Failed to read " + xml, e);
            }
        }
    }
}
