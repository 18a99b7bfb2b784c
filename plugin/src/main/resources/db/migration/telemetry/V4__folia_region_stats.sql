-- The regions FoliaHandler's sampler read, as FoliaRegionsResult protobuf bytes, for the Folia stats history.
CREATE TABLE folia_region_stats (
    id         INTEGER PRIMARY KEY,
    sampled_at BIGINT NOT NULL,
    regions    BLOB   NOT NULL
);
CREATE INDEX folia_region_stats_sampled_at_idx ON folia_region_stats (sampled_at);
