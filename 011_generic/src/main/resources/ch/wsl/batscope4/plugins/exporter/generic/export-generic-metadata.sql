-- The sequences of the ids with their project, collection, record time, position and verified species
SELECT s.sequences_id AS id, project_name AS project, collection_name AS collection, sequence_name AS sequence,
    record_timestamp, st_x(gpslocation) AS longitude, st_y(gpslocation) AS latitude,
    (SELECT string_agg(species, ';' ORDER BY verifications_id) FROM verifications v WHERE v.sequences_id = s.sequences_id) AS species
FROM sequences s
JOIN collections USING (collections_id)
JOIN projects USING (projects_id)
WHERE s.sequences_id = ANY(?)
ORDER BY s.sequences_id
