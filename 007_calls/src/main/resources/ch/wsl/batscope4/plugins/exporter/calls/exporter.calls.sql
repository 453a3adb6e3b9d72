-- The calls of the ids, with their sequence
SELECT calls_id AS call, sequence_name AS sequence, call_start, call_duration, peak_frequency
FROM calls
JOIN sequences USING (sequences_id)
WHERE calls_id = ANY(?)
ORDER BY calls_id
