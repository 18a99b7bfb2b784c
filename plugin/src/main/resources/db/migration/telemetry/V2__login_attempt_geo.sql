-- Where a login came from, as the dashboard's IP geo lookup reported it after the login.
ALTER TABLE login_attempt ADD COLUMN country_code TEXT;
ALTER TABLE login_attempt ADD COLUMN country TEXT;
ALTER TABLE login_attempt ADD COLUMN region TEXT;
ALTER TABLE login_attempt ADD COLUMN city TEXT;
ALTER TABLE login_attempt ADD COLUMN isp TEXT;
ALTER TABLE login_attempt ADD COLUMN mobile BOOLEAN;
ALTER TABLE login_attempt ADD COLUMN proxy BOOLEAN;
ALTER TABLE login_attempt ADD COLUMN hosting BOOLEAN;
