-- The sequences of the ids with the names of their project and collection
SELECT sequences_id AS id, project_name AS project, collection_name AS collection, sequence_name AS sequence
FROM sequences
JOIN collections USING (collections_id)
JOIN projects USING (projects_id)
WHERE sequences_id = ANY(?)
