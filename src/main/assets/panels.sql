CREATE TABLE panels (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  name TEXT,
  address TEXT,
  port INTEGER,
  key TEXT,
  pincode TEXT,
  remember INTEGER,
  timeout INTEGER,
  triggers TEXT,
  logs INTEGER,
  default_panel INTEGER,
  safetelPassword VARCHAR(255),
  safetelPanelID VARCHAR(255),
  safetelLogin VARCHAR(255),
  connectionType VARCHAR(255),
  pnRegistered INTEGER
);
