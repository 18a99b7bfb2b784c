-- The index of the console log. The lines themselves are in chunk files beside this database;
-- a chunk row names its file and the first sequence number in it.

-- One session per agent start: what ran, and whether it stopped cleanly.
CREATE TABLE console_session (
    id             INTEGER PRIMARY KEY,
    platform       TEXT,
    runtime        TEXT,
    server_version TEXT,
    started_at     BIGINT  NOT NULL,
    ended_at       BIGINT,
    clean_shutdown BOOLEAN
);

CREATE TABLE console_chunk (
    id             INTEGER PRIMARY KEY,
    session_id     INTEGER NOT NULL REFERENCES console_session (id),
    file_name      TEXT    NOT NULL UNIQUE,
    first_sequence BIGINT  NOT NULL,
    first_time     BIGINT  NOT NULL
);
CREATE INDEX console_chunk_first_sequence_idx ON console_chunk (first_sequence);
