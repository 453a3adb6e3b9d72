-- The collections of the ids with their sequences
SELECT collection_name AS collection, array_agg(sequences_id ORDER BY sequences_id) AS sequences
FROM collections
JOIN sequences USING (collections_id)
WHERE collections_id = ANY(?)
GROUP BY collections_id, collection_name
