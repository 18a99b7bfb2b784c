-- The telemetry file, shared by AgentTelemetryStore and AudienceAnalyticsStore. Times are epoch
-- milliseconds; player ids are canonical lower-case UUID text.

-- Every login the proxy or server decided on, allowed or denied.
CREATE TABLE login_attempt (
    id               INTEGER PRIMARY KEY,
    player_uuid      VARCHAR(36) NOT NULL,
    player_name      VARCHAR(32) NOT NULL,
    occurred_at      BIGINT      NOT NULL,
    raw_host         TEXT,
    protocol_version INTEGER,
    allowed          BOOLEAN     NOT NULL,
    denied_reason    TEXT
);
CREATE INDEX login_attempt_player_idx ON login_attempt (player_uuid, occurred_at);
CREATE INDEX login_attempt_occurred_at_idx ON login_attempt (occurred_at);

-- One row from join to leave; left_at stays null while the player is online.
CREATE TABLE player_session (
    id                 INTEGER PRIMARY KEY,
    login_attempt_id   INTEGER     NOT NULL REFERENCES login_attempt (id),
    player_uuid        VARCHAR(36) NOT NULL,
    player_name        VARCHAR(32) NOT NULL,
    joined_at          BIGINT      NOT NULL,
    left_at            BIGINT,
    disconnect_reason  TEXT,
    disconnect_counted BOOLEAN     NOT NULL DEFAULT FALSE
);
CREATE INDEX player_session_player_idx ON player_session (player_uuid, joined_at);

CREATE TABLE player_activity (
    id            INTEGER PRIMARY KEY,
    player_uuid   VARCHAR(36) NOT NULL,
    player_name   VARCHAR(32) NOT NULL,
    occurred_at   BIGINT      NOT NULL,
    activity_type VARCHAR(32) NOT NULL,
    summary       TEXT        NOT NULL,
    server_name   TEXT,
    target        TEXT,
    weight        INTEGER     NOT NULL
);
CREATE INDEX player_activity_player_idx ON player_activity (player_uuid, occurred_at);
CREATE INDEX player_activity_occurred_at_idx ON player_activity (occurred_at);
