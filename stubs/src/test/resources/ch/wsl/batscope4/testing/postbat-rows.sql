-- Example rows of the stand-in database: two projects, each with a collection of one sequence,
-- their calls and verifications. Ids start at 1. wav_file names a file in the working directory.
TRUNCATE projects RESTART IDENTITY CASCADE;
INSERT INTO projects (project_name) VALUES ('Alps'), ('Jura');
INSERT INTO collections (projects_id, collection_name) VALUES (1, 'Alps 2024'), (2, 'Jura 2024');
INSERT INTO sequences (collections_id, sequence_name, record_timestamp, gpslocation, wav_file) VALUES
    (1, 'alps-1', '2024-06-01 22:10:00', ST_SetSRID(ST_MakePoint(7.5, 46.25), 4326), 'alps-1.wav'),
    (2, 'jura-1', '2024-06-02 23:20:00', ST_SetSRID(ST_MakePoint(6.75, 47.125), 4326), 'jura-1.wav');
INSERT INTO calls (sequences_id, call_start, call_duration, peak_frequency) VALUES
    (1, 12.5, 4.25, 45.5), (1, 95, 4.5, 46), (2, 30, 5.5, 40.25);
INSERT INTO verifications (sequences_id, species, verified_by) VALUES
    (1, 'Pipistrellus pipistrellus', 'Ann'), (2, 'Myotis daubentonii', 'Ben');
