-- The calls of the ids in verified sequences, each with the species of the latest verification of its sequence
SELECT DISTINCT ON (calls_id) species, sequence_name AS sequence, calls_id AS call, call_start, call_duration, peak_frequency
FROM calls
JOIN sequences USING (sequences_id)
JOIN verifications USING (sequences_id)
WHERE calls_id = ANY(?)
ORDER BY calls_id, verifications_id DESC
