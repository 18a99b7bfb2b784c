-- The agent's local state: OAuth and verification history, automations and their runs, data
-- sources, plugin catalog links and updater history. Times are epoch milliseconds.

CREATE TABLE oauth_history_event (
    id          VARCHAR(36) NOT NULL PRIMARY KEY,
    event_type  VARCHAR(80) NOT NULL,
    status      VARCHAR(32) NOT NULL,
    latency_ms  BIGINT,
    created_at  BIGINT      NOT NULL
);
CREATE INDEX oauth_history_event_created_at_idx ON oauth_history_event (created_at);
CREATE INDEX oauth_history_event_status_idx ON oauth_history_event (status);
CREATE INDEX oauth_history_event_type_idx ON oauth_history_event (event_type);

CREATE TABLE verification_history_event (
    id               VARCHAR(36)  NOT NULL PRIMARY KEY,
    event_type       VARCHAR(80)  NOT NULL,
    status           VARCHAR(32)  NOT NULL,
    plugin_id        VARCHAR(120),
    correlation_id   VARCHAR(120),
    challenge_id     VARCHAR(36),
    decision_code    VARCHAR(80),
    decision_message VARCHAR(500),
    hcaptcha_passed  INTEGER,
    mobile_flag      INTEGER,
    proxy_flag       INTEGER,
    hosting_flag     INTEGER,
    latency_ms       BIGINT,
    created_at       BIGINT       NOT NULL
);
CREATE INDEX verification_history_event_created_at_idx ON verification_history_event (created_at);
CREATE INDEX verification_history_event_plugin_idx ON verification_history_event (plugin_id);
CREATE INDEX verification_history_event_status_idx ON verification_history_event (status);
CREATE INDEX verification_history_event_type_idx ON verification_history_event (event_type);

CREATE TABLE automation_definition (
    id                          VARCHAR(36)  NOT NULL PRIMARY KEY,
    name                        VARCHAR(200) NOT NULL,
    description                 TEXT,
    enabled                     BOOLEAN      NOT NULL DEFAULT TRUE,
    schedule_cron_expression    VARCHAR(200) NOT NULL,
    schedule_timezone           VARCHAR(64)  NOT NULL,
    action_type                 VARCHAR(32)  NOT NULL,
    shell_command               TEXT,
    shell_cwd                   TEXT,
    shell_name                  VARCHAR(64),
    shell_raw                   BOOLEAN      NOT NULL DEFAULT FALSE,
    web_request_method          VARCHAR(16),
    web_request_url             TEXT,
    web_request_headers         TEXT,
    web_request_body            TEXT,
    web_request_timeout_seconds INTEGER,
    game_command                TEXT,
    retry_strategy              VARCHAR(32)  NOT NULL,
    retry_max_retries           INTEGER      NOT NULL,
    retry_delay_seconds         INTEGER      NOT NULL,
    retry_max_delay_seconds     INTEGER,
    catch_up_mode               VARCHAR(32)  NOT NULL,
    catch_up_max_startup_runs   INTEGER      NOT NULL,
    last_scheduled_at           BIGINT,
    last_attempted_at           BIGINT,
    last_succeeded_at           BIGINT,
    created_at                  BIGINT       NOT NULL,
    updated_at                  BIGINT       NOT NULL
);
CREATE INDEX automation_definition_name_idx ON automation_definition (name, created_at);

-- Runs go with their automation: deleteAutomation relies on this cascade (foreign_keys=ON).
CREATE TABLE automation_run (
    id                   VARCHAR(36) NOT NULL PRIMARY KEY,
    automation_id        VARCHAR(36) NOT NULL REFERENCES automation_definition (id) ON DELETE CASCADE,
    scheduled_for        BIGINT      NOT NULL,
    started_at           BIGINT,
    finished_at          BIGINT,
    status               VARCHAR(32) NOT NULL,
    attempt_number       INTEGER     NOT NULL,
    run_reason           VARCHAR(32) NOT NULL,
    failure_reason       TEXT,
    request_payload_json TEXT,
    result_summary_json  TEXT,
    created_at           BIGINT      NOT NULL
);
CREATE INDEX automation_run_automation_id_idx ON automation_run (automation_id, scheduled_for, created_at);
CREATE INDEX automation_run_created_at_idx ON automation_run (created_at);

CREATE TABLE data_source (
    id                    VARCHAR(36)  NOT NULL PRIMARY KEY,
    label                 VARCHAR(200) NOT NULL,
    type                  VARCHAR(32)  NOT NULL,
    config_json_encrypted TEXT         NOT NULL,
    capabilities_json     TEXT,
    healthy               BOOLEAN      NOT NULL DEFAULT FALSE,
    status_message        TEXT,
    created_at            BIGINT       NOT NULL,
    updated_at            BIGINT       NOT NULL
);
CREATE INDEX data_source_type_idx ON data_source (type);

CREATE TABLE plugin_catalog_link (
    id                  VARCHAR(36)  NOT NULL PRIMARY KEY,
    plugin_id           VARCHAR(120) NOT NULL,
    provider            VARCHAR(32)  NOT NULL,
    provider_project_id VARCHAR(120) NOT NULL,
    project_title       VARCHAR(200) NOT NULL,
    project_summary     TEXT,
    project_author      VARCHAR(200),
    icon_url            TEXT,
    website_url         TEXT,
    created_at          BIGINT       NOT NULL,
    updated_at          BIGINT       NOT NULL
);
CREATE UNIQUE INDEX plugin_catalog_link_plugin_id_uidx ON plugin_catalog_link (plugin_id);

CREATE TABLE updater_history (
    id             VARCHAR(36) NOT NULL PRIMARY KEY,
    version        VARCHAR(64) NOT NULL,
    terminal_state VARCHAR(32) NOT NULL,
    started_at     BIGINT      NOT NULL,
    ended_at       BIGINT      NOT NULL,
    bytes_total    BIGINT,
    error          TEXT,
    source_url     TEXT,
    sha256         VARCHAR(64)
);
CREATE INDEX updater_history_started_at_idx ON updater_history (started_at);
