-- Stands in for the host's database (PostgreSQL with PostGIS): only the tables and columns that
-- the parts' SQL reads. .ci/run loads it into the database postbat.
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE TABLE projects (
    projects_id bigserial PRIMARY KEY,
    project_name text NOT NULL
);

CREATE TABLE collections (
    collections_id bigserial PRIMARY KEY,
    projects_id bigint NOT NULL REFERENCES projects,
    collection_name text NOT NULL
);

CREATE TABLE sequences (
    sequences_id bigserial PRIMARY KEY,
    collections_id bigint NOT NULL REFERENCES collections,
    sequence_name text NOT NULL,
    record_timestamp timestamp,
    gpslocation geometry(Point, 4326),
    wav_file text
);

CREATE TABLE calls (
    calls_id bigserial PRIMARY KEY,
    sequences_id bigint NOT NULL REFERENCES sequences,
    call_start double precision,    -- ms from the start of the sequence
    call_duration double precision, -- ms
    peak_frequency double precision -- kHz
);

CREATE TABLE verifications (
    verifications_id bigserial PRIMARY KEY,
    sequences_id bigint NOT NULL REFERENCES sequences,
    species text NOT NULL,
    verified_by text
);
