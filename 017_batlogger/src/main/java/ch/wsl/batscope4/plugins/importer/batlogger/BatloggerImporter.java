/*
 * Finds WAV recordings in a source directory that have an XML file of the same base name beside
 * them, and groups them into import collections. DirectoryScanner walks the directory with the
 * filter built here. Each collection it returns gets its own BatloggerMetadataHandler, which finds
 * those XML files through toXmlExtension. The remaining getters return fixed text or the plugin's
 * static descriptor values.
 */
package ch.wsl.batscope4.plugins.importer.batlogger;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSourceType;
import ch.wsl.batscope4.api.exportimport.importer.Importer;
import ch.wsl.batscope4.lib.imprt.DirectoryScanner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.pf4j.Extension;

@Extension
public class BatloggerImporter implements Importer {

    @Override
    public Collection<ImportCollection> getImportCollections(Path source, Consumer<String> progressCallback) {
        // The suffix check ignores case, so "R1.WAV" passes, but the sibling is always looked up
        // as "R1.xml"; a WAV without that file is skipped.
        return DirectoryScanner
                .scanToCollection(source,
                        p -> p.toString().toLowerCase().endsWith(".wav") && Files.exists(toXmlExtension(p)), progressCallback).stream()
                .peek(ic -> ic.setMetadataHandler(new BatloggerMetadataHandler(ic))).collect(Collectors.toList());
    }

    @Override
    public final String getName() {
        return "BATLOGGER SD-Card";
    }

    @Override
    public final String getAuthor() {
        return BatloggerImporterPlugin.getProvider();
    }

    @Override
    public final String getVersion() {
        return BatloggerImporterPlugin.getVersion();
    }

    @Override
    public final ImportSourceType getImportSourceType() {
        return ImportSourceType.DIRECTORY;
    }

    @Override
    public final String getFileExtension() {
        return null;
    }

    @Override
    public final String getFileDescription() {
        return "SD Card directory";
    }

    @Override
    public final String getDescription() {
        return BatloggerImporterPlugin.getDescription();
    }

    /**
     * Replaces the text after the last dot with "xml", so "/card/A.b.wav" gives "/card/A.b.xml" in
     * the same folder; a name with no dot makes substring throw.
     */
    static Path toXmlExtension(final Path path) {
        String filename = path.getFileName().toString();
        filename = filename.substring(0, filename.lastIndexOf('.'));
        return path.resolveSibling(filename + ".xml");
    }
}
