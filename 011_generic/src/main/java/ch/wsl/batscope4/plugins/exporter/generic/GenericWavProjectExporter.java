/*
 * Project-level WAV export: it walks from projects to collections to sequences, writes
 * metadata.csv in targetDir/<project>/<collection>, and records each sequence's WAV path, for
 * example /out/P/C/S.wav.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;

import java.util.List;

import org.pf4j.Extension;

@Extension
public final class GenericWavProjectExporter extends GenericWavExporter {

	@Override
	public final ExportEntity getExportEntity() {
		return ExportEntity.PROJECT;
	}

	public final void performExport(final List<? extends Number> idsToExport) {
		projectToCollectionId(idsToExport)
			.forEach((project, collections) -> collectionToSequenceId(collections)
					.forEach((collection, sequences) -> {
						exportMetadata(targetDir.resolve(project).resolve(collection), sequences);
						// The paths come from getTargetPaths, whose PROJECT case builds this same
						// directory layout.
						sequenceExports.putAll(getTargetPaths(sequences));
					})
			);
	}
}
