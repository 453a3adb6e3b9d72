-- The projects of the ids with their collections
SELECT project_name AS project, array_agg(collections_id ORDER BY collections_id) AS collections
FROM projects
JOIN collections USING (projects_id)
WHERE projects_id = ANY(?)
GROUP BY projects_id, project_name
