-- BarFly tables (database barfly). Column order matters: mysqlhandler inserts by position.
CREATE TABLE bars (
  name VARCHAR(64) PRIMARY KEY,
  address VARCHAR(255),
  phone VARCHAR(32),
  category VARCHAR(64),
  openhours VARCHAR(64),
  logo VARCHAR(255),
  comment TEXT,
  xcoord DOUBLE,
  ycoord DOUBLE,
  r DOUBLE
);

CREATE TABLE profiles (
  firstname VARCHAR(64),
  lastname VARCHAR(64),
  username VARCHAR(64) PRIMARY KEY,
  sex VARCHAR(8),
  birthday VARCHAR(32),
  favmusic VARCHAR(128),
  favsong VARCHAR(128),
  logo VARCHAR(255),
  comment TEXT,
  password VARCHAR(64),
  email VARCHAR(128),
  address VARCHAR(255),
  tracking TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE variables (
  username VARCHAR(64) PRIMARY KEY,
  ip VARCHAR(45) NULL,
  bar VARCHAR(64) NOT NULL DEFAULT '',
  connected TINYINT NOT NULL DEFAULT 0,
  xcrd DOUBLE NOT NULL DEFAULT 0,
  ycrd DOUBLE NOT NULL DEFAULT 0
);
