-- The server info the stats sampler took, as ServerInfo protobuf bytes, for the stats history.
CREATE TABLE server_stats (
    id          INTEGER PRIMARY KEY,
    sampled_at  BIGINT NOT NULL,
    server_info BLOB   NOT NULL
);
CREATE INDEX server_stats_sampled_at_idx ON server_stats (sampled_at);

-- Each public address PublicIpDiscoveryService found, so a restart knows it before the next lookup.
CREATE TABLE public_ip (
    id          INTEGER PRIMARY KEY,
    address     TEXT   NOT NULL,
    observed_at BIGINT NOT NULL
);
