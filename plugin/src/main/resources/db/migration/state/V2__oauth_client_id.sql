-- Rows written before the client was recorded read as 'unknown'.
ALTER TABLE oauth_history_event ADD COLUMN oauth_client_id VARCHAR(120) NOT NULL DEFAULT 'unknown';
CREATE INDEX oauth_history_event_client_idx ON oauth_history_event (oauth_client_id);
