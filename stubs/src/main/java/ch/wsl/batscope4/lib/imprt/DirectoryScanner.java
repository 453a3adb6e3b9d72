package ch.wsl.batscope4.lib.imprt;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the host library's directory scanner.
 */
public final class DirectoryScanner {

    private DirectoryScanner() {
    }

    /**
     * Walks the source folder recursively: one collection per folder that holds matching files.
     */
    public static List<ImportCollection> scanToCollection(Path source, Predicate<Path> filter, Consumer<String> progressCallback) {
        final Map<Path, List<ImportSequence>> folders;
        try (Stream<Path> files = Files.walk(source)) {
            folders = files.filter(Files::isRegularFile).filter(filter).sorted()
                    .collect(Collectors.groupingBy(Path::getParent, TreeMap::new,
                            Collectors.mapping(ImportSequence::new, Collectors.toList())));
        } catch (IOException e) {
            throw new RuntimeException("Failed to scan " + source, e);
        }
        folders.forEach((folder, sequences) -> progressCallback.accept(folder + ": " + sequences.size() + " files"));
        return folders.entrySet().stream()
                .map(e -> new ImportCollection(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
    }
}
