-- Rotuaari's tables (server.database.EntityDBAccessHandler) and the seed rows the code assumes.
-- Load into the database named in database.properties, e.g.: mysql -u root rotuaari < rotuaari.sql

-- every entity id ("<type>!<username or time>")
CREATE TABLE IF NOT EXISTS ids (
  id VARCHAR(255) NOT NULL PRIMARY KEY
);

-- the entity tables: common columns, then the ones copied out of xmldoc for queries
CREATE TABLE IF NOT EXISTS `user` (
  id VARCHAR(255) NOT NULL PRIMARY KEY,
  type VARCHAR(255), classname VARCHAR(255), owner VARCHAR(255), name VARCHAR(255),
  longitude DOUBLE, latitude DOUBLE, altitude DOUBLE,
  writability TEXT, visibility TEXT, xmldoc MEDIUMTEXT,
  username VARCHAR(255), flyerrange DOUBLE, password VARCHAR(255),
  KEY (username)
);

CREATE TABLE IF NOT EXISTS flyer (
  id VARCHAR(255) NOT NULL PRIMARY KEY,
  type VARCHAR(255), classname VARCHAR(255), owner VARCHAR(255), name VARCHAR(255),
  longitude DOUBLE, latitude DOUBLE, altitude DOUBLE,
  writability TEXT, visibility TEXT, xmldoc MEDIUMTEXT,
  keywords TEXT, `range` DOUBLE, titletext TEXT, language VARCHAR(32),
  activationtime BIGINT, expirytime BIGINT
);

CREATE TABLE IF NOT EXISTS place (
  id VARCHAR(255) NOT NULL PRIMARY KEY,
  type VARCHAR(255), classname VARCHAR(255), owner VARCHAR(255), name VARCHAR(255),
  longitude DOUBLE, latitude DOUBLE, altitude DOUBLE,
  writability TEXT, visibility TEXT, xmldoc MEDIUMTEXT,
  branch VARCHAR(255), category VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS `groups` (
  id VARCHAR(255) NOT NULL PRIMARY KEY,
  name VARCHAR(255), owner VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS user_group (
  user_id VARCHAR(255) NOT NULL, group_id VARCHAR(255) NOT NULL,
  KEY (user_id), KEY (group_id)
);

-- location trail of users, one row per user update that has a location
CREATE TABLE IF NOT EXISTS context_userloc (
  userid VARCHAR(255), longitude DOUBLE, latitude DOUBLE, altitude DOUBLE, time DATETIME,
  KEY (userid)
);

CREATE TABLE IF NOT EXISTS sip_subscriptions (
  subscriber VARCHAR(255), watcheduser VARCHAR(255), status INT
);
