package ch.wsl.batscope4.runner;

import ch.wsl.batscope4.api.classify.Classifier;
import ch.wsl.batscope4.api.classify.ClassifierResponse;
import ch.wsl.batscope4.api.cut.CallFrame;
import ch.wsl.batscope4.api.cut.Cutter;
import ch.wsl.batscope4.api.exportimport.exporter.Exporter;
import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.api.exportimport.importer.Importer;
import ch.wsl.batscope4.api.exportimport.importer.MetadataHandler;
import ch.wsl.batscope4.api.inspect.Inspector;
import ch.wsl.batscope4.api.upload.Uploader;
import ch.wsl.batscope4.api.util.BSAudioStream;
import ch.wsl.batscope4.api.util.PlatformUtils;

import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;
import org.pf4j.DefaultPluginManager;
import org.pf4j.ExtensionPoint;
import org.pf4j.PluginManager;
import org.pf4j.RuntimeMode;

/**
 * Stands in for the host program: loads one part with PF4J from its folder (development mode),
 * starts it, takes its extensions and runs one job on them.
 * <pre>
 * Runner PART                                  lists the part's extensions
 * Runner PART cut WAV
 * Runner PART inspect WAV                      a WAV holding one call
 * Runner PART classify FEATURES-FILE           name=value lines, as inspect prints them
 * Runner PART import FOLDER
 * Runner PART export EXTENSION IDS DESTINATION EXTENSION: class name; IDS: 1,2,3
 * Runner PART upload IDS
 * </pre>
 * The database is named by the system property batscope.jdbc.url.
 */
public final class Runner {

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Runner PART [cut WAV | inspect WAV | classify FEATURES | import FOLDER"
                    + " | export EXTENSION IDS DESTINATION | upload IDS]");
            System.exit(2);
        }
        try (Part part = load(Paths.get(args[0]))) {
            final String job = args.length > 1 ? args[1] : "list";
            switch (job) {
                case "list":
                    list(part, System.out);
                    break;
                case "cut":
                    cut(part, Paths.get(args[2]), System.out);
                    break;
                case "inspect":
                    inspect(part, Paths.get(args[2]), System.out);
                    break;
                case "classify":
                    classify(part, Paths.get(args[2]), System.out);
                    break;
                case "import":
                    importFolder(part, Paths.get(args[2]), System.out);
                    break;
                case "export":
                    export(part, args[2], ids(args[3]), Paths.get(args[4]), System.out);
                    break;
                case "upload":
                    upload(part, ids(args[2]), System.out);
                    break;
                default:
                    throw new IllegalArgumentException("unknown job: " + job);
            }
        }
        System.exit(0);
    }

    /**
     * A part loaded and started by PF4J.
     */
    public static final class Part implements AutoCloseable {

        public final PluginManager manager;
        public final String id;

        Part(PluginManager manager, String id) {
            this.manager = manager;
            this.id = id;
        }

        /**
         * The part's extensions of a type, with init() called where they have one.
         */
        public <T> List<T> extensions(Class<T> type) {
            final List<T> extensions = manager.getExtensions(type, id);
            for (T extension : extensions) {
                if (extension instanceof Cutter) {
                    ((Cutter) extension).init();
                } else if (extension instanceof Classifier) {
                    ((Classifier) extension).init();
                } else if (extension instanceof Inspector) {
                    ((Inspector) extension).init();
                }
            }
            return extensions;
        }

        @Override
        public void close() {
            manager.stopPlugins();
            manager.unloadPlugins();
        }
    }

    /**
     * Loads and starts the part in the folder.
     */
    public static Part load(Path folder) {
        final Path partFolder = folder.toAbsolutePath().normalize();
        final PluginManager manager = new DefaultPluginManager(partFolder.getParent()) {
            @Override
            public RuntimeMode getRuntimeMode() {
                return RuntimeMode.DEVELOPMENT;
            }
        };
        final String id = manager.loadPlugin(partFolder);
        manager.startPlugin(id);
        return new Part(manager, id);
    }

    public static void list(Part part, PrintStream out) {
        for (Class<?> extension : part.manager.getExtensionClasses(part.id)) {
            out.println(extension.getName() + " " + ClassUtils.getAllInterfaces(extension).stream()
                    .filter(type -> type != ExtensionPoint.class && ExtensionPoint.class.isAssignableFrom(type))
                    .map(Class::getSimpleName).collect(Collectors.joining(",")));
        }
    }

    public static Map<String, List<CallFrame>> cut(Part part, Path wav, PrintStream out) throws Exception {
        final Map<String, List<CallFrame>> result = new LinkedHashMap<>();
        for (Cutter cutter : part.extensions(Cutter.class)) {
            out.println(cutter.getName() + " " + cutter.getParameters());
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(wav.toFile())) {
                final List<CallFrame> frames = cutter.cut(audio);
                frames.forEach(frame -> out.println(frame.getStart() + " " + frame.getEnd()));
                result.put(cutter.getName(), frames);
            }
        }
        return result;
    }

    /**
     * Hands each inspector the call's magnitude spectrogram [time][frequency] (Hann window of 256
     * samples, hop of 64; kHz and ms per pixel) with its audio, and prints the features by name.
     */
    public static Map<String, Double> inspect(Part part, Path wav, PrintStream out) throws Exception {
        final Map<String, Double> result = new TreeMap<>();
        for (Inspector inspector : part.extensions(Inspector.class)) {
            out.println(inspector.getName());
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(wav.toFile())) {
                final AudioFormat format = audio.getFormat();
                final byte[] bytes = audio.readAllBytes();
                final double[] samples = new double[bytes.length / format.getFrameSize()];
                BSAudioStream.bytes2doubles(bytes, samples, format);
                final double[][] spectrogram = new double[Math.max(0, Math.floorDiv(samples.length - 256, 64) + 1)][128];
                final FastFourierTransformer fft = new FastFourierTransformer(DftNormalization.STANDARD);
                final double[] frame = new double[256];
                for (int x = 0; x < spectrogram.length; x++) {
                    for (int i = 0; i < 256; i++) {
                        frame[i] = samples[x * 64 + i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / 256));
                    }
                    final Complex[] spectrum = fft.transform(frame, TransformType.FORWARD);
                    for (int y = 0; y < 128; y++) {
                        spectrogram[x][y] = spectrum[y].abs();
                    }
                }
                final Map<String, Double> features = inspector.inspect(spectrogram, format.getSampleRate() / 256 / 1000,
                        64 * 1000 / format.getSampleRate(), new AudioInputStream(new ByteArrayInputStream(bytes), format, samples.length));
                new TreeMap<>(features).forEach((name, value) -> out.println(name + "=" + value));
                result.putAll(features);
            }
        }
        return result;
    }

    public static Map<String, List<ClassifierResponse>> classify(Part part, Path features, PrintStream out) throws Exception {
        final Map<String, Double> featureMap = new LinkedHashMap<>();
        for (String line : Files.readAllLines(features)) {
            final int equals = line.indexOf('=');
            if (equals > 0) {
                featureMap.put(line.substring(0, equals).trim(), Double.parseDouble(line.substring(equals + 1).trim()));
            }
        }
        final Map<String, List<ClassifierResponse>> result = new LinkedHashMap<>();
        for (Classifier classifier : part.extensions(Classifier.class)) {
            final List<ClassifierResponse> responses = classifier.classify(featureMap, null);
            out.println(classifier.getClassifierName() + " (" + classifier.getClassifierShortName() + ")");
            responses.forEach(response -> out.println("  " + response));
            result.put(classifier.getClassifierShortName(), responses);
            classifier.cleanup();
        }
        return result;
    }

    /**
     * Imports the folder as the host does: preImport, the collections, and per collection its
     * metadata steps on the JavaFX thread (handlers may show dialogs), then each sequence's audio
     * and metadata.
     */
    public static List<ImportCollection> importFolder(Part part, Path folder, PrintStream out) throws Exception {
        final List<ImportCollection> result = new ArrayList<>();
        for (Importer importer : part.extensions(Importer.class)) {
            if (!importer.preImport()) {
                out.println(importer.getName() + ": import cancelled");
                continue;
            }
            final Collection<ImportCollection> collections = importer.getImportCollections(folder, out::println);
            for (ImportCollection collection : collections) {
                final MetadataHandler handler = collection.getMetadataHandler();
                PlatformUtils.runOnFxApplicationThreadAndWait(() -> {
                    ImportCollection.MetadataStatus status = handler.getMetadataStatus();
                    String steps = "metadata " + status;
                    if (status == ImportCollection.MetadataStatus.MISSING && importer.canGenerateMetaData()) {
                        handler.generateMetadata();
                        status = handler.getMetadataStatus();
                        steps += ", generated: " + status;
                    }
                    if (status == ImportCollection.MetadataStatus.INVALID) {
                        steps += ", not loaded";
                    } else {
                        handler.loadMetadata();
                        steps += ", loaded: " + handler.getMetadataStatus();
                    }
                    out.println(collection.getPath() + ": " + steps);
                });
                for (ImportSequence sequence : collection.getImportSequences()) {
                    try (AudioInputStream audio = importer.getAudioInputStream(sequence)) {
                        out.println("  " + sequence.getPath().getFileName() + ": " + sequence);
                        if (audio == null) {
                            out.println("    no audio");
                        } else {
                            final long frames = audio.readAllBytes().length / audio.getFormat().getFrameSize();
                            out.println("    " + audio.getFormat() + ", " + frames + " frames");
                        }
                    }
                }
                result.add(collection);
            }
        }
        return result;
    }

    /**
     * Exports the ids with the exporter of that class name, then copies the WAV files it asks
     * for, as the host does.
     */
    public static List<Path> export(Part part, String extension, List<Long> ids, Path destination, PrintStream out) throws Exception {
        final Exporter exporter = part.extensions(Exporter.class).stream()
                .filter(e -> e.getClass().getSimpleName().equals(extension))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no exporter " + extension));
        try (Connection connection = DriverManager.getConnection(jdbcUrl())) {
            exporter.setPostbatConnection(connection);
            exporter.setDestinationPath(destination);
            exporter.preExport();
            exporter.performExport(ids);
            final Map<Long, Path> wavs = exporter.getWavsToExport();
            if (wavs != null) {
                try (PreparedStatement stmt = connection.prepareStatement("SELECT wav_file FROM sequences WHERE sequences_id = ?")) {
                    for (Map.Entry<Long, Path> wav : wavs.entrySet()) {
                        stmt.setLong(1, wav.getKey());
                        try (ResultSet rs = stmt.executeQuery()) {
                            if (rs.next()) {
                                Files.createDirectories(wav.getValue().getParent());
                                Files.copy(Paths.get(rs.getString(1)), wav.getValue(), StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
        final List<Path> written;
        try (Stream<Path> files = Files.walk(destination)) {
            written = files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        written.forEach(out::println);
        return written;
    }

    /**
     * Uploads the ids with each uploader, its settings overridden by its settings file where there
     * is one. The user is named by the system properties batscope.user.name, batscope.user.email
     * and batscope.user.key.
     */
    public static List<String> upload(Part part, List<Long> ids, PrintStream out) throws Exception {
        final List<String> responses = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(jdbcUrl())) {
            for (Uploader uploader : part.extensions(Uploader.class)) {
                final String settings = PlatformUtils.getPropertiesFile(uploader.getClass().getCanonicalName(), uploader.getClass().getSimpleName());
                if (Files.exists(Paths.get(settings))) {
                    uploader.override(settings);
                }
                out.println(uploader.getName());
                for (String response : uploader.upload(connection, ids, System.getProperty("batscope.user.name", ""),
                        System.getProperty("batscope.user.email", ""), Integer.getInteger("batscope.user.key", 0))) {
                    out.println("  " + response);
                    responses.add(response);
                }
            }
        }
        return responses;
    }

    public static String jdbcUrl() {
        return System.getProperty("batscope.jdbc.url", "jdbc:postgresql://localhost:5432/postbat?user=postgres");
    }

    static List<Long> ids(String list) {
        return Arrays.stream(list.split(",")).map(String::trim).map(Long::valueOf).collect(Collectors.toList());
    }
}
