/*
 * Exports metadata per collection: each requested collection id is resolved to its name and
 * sequence ids, and every collection gets its own metadata.csv in targetDir/<collection name>.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;

import java.util.List;

import org.pf4j.Extension;

@Extension
public final class GenericCollectionExporter extends GenericExporter {

	@Override
	public final ExportEntity getExportEntity() {
		return ExportEntity.COLLECTION;
	}

	public final void performExport(final List<? extends Number> idsToExport) {
		collectionToSequenceId(idsToExport)
			.forEach((collection, sequences) -> exportMetadata(targetDir.resolve(collection), sequences));
	}
}
