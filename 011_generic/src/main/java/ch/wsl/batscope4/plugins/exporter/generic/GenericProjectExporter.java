/*
 * Exports metadata per project: project ids expand to collection ids and those to sequence ids,
 * and each collection's metadata.csv lands in targetDir/<project>/<collection>, for example
 * /out/P/C/metadata.csv.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;

import java.util.List;

import org.pf4j.Extension;

@Extension
public final class GenericProjectExporter extends GenericExporter {

	@Override
	public final ExportEntity getExportEntity() {
		return ExportEntity.PROJECT;
	}

	public final void performExport(final List<? extends Number> idsToExport) {
		projectToCollectionId(idsToExport)
			.forEach((project, collections) -> collectionToSequenceId(collections)
				.forEach((collection, sequences) -> exportMetadata(targetDir.resolve(project).resolve(collection), sequences))
			);
	}
}
