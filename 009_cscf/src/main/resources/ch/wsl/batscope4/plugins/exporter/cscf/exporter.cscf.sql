-- The verifications of the sequences of the ids, with where and when they were recorded
SELECT species, to_char(record_timestamp, 'YYYY-MM-DD') AS date, to_char(record_timestamp, 'HH24:MI:SS') AS time,
    st_x(gpslocation) AS longitude, st_y(gpslocation) AS latitude, verified_by AS observer,
    project_name AS project, collection_name AS collection, sequence_name AS sequence
FROM verifications
JOIN sequences USING (sequences_id)
JOIN collections USING (collections_id)
JOIN projects USING (projects_id)
WHERE sequences_id = ANY(?)
ORDER BY sequences_id, verifications_id
