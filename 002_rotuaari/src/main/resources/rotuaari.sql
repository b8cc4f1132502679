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

-- Seed rows, written by EntityDBAccessHandler.addUser/createGroup (xmldoc in the encoded XML of electric.xml.io.encoded):
-- the entity manager (RServer.SYSTEM_ID, group admin, no password), the library's service user, two test users
-- (testuser is in the content-provider account cp@demo), the user of CPIManagerController's smoke test
-- (user@mail.example); passwords "password".
INSERT INTO `ids` (`id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example');
INSERT INTO `ids` (`id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!service@server.example');
INSERT INTO `ids` (`id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!testuser2@sip.server.example');
INSERT INTO `ids` (`id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!testuser@sip.server.example');
INSERT INTO `ids` (`id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!user@mail.example');
INSERT INTO `user` (`id`, `type`, `classname`, `owner`, `name`, `longitude`, `latitude`, `altitude`, `writability`, `visibility`, `xmldoc`, `username`, `flyerrange`, `password`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example','Entity manager',NULL,NULL,NULL,'','PUBLIC','<entity visibility=\"PUBLIC\">\n<classname attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</classname><type attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</type><name attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">Entity manager</name><groups attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"Vector\"><item xsi:type=\"string\">admin</item></groups><changedAttributes system=\"true\" xsi:type=\"Vector\"><item xsi:type=\"string\">/entity/name</item><item xsi:type=\"string\">/entity/groups</item></changedAttributes><username attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">entity.manager@sip.server.example</username><id attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example</id><owner attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example</owner></entity>','entity.manager@sip.server.example',NULL,NULL);
INSERT INTO `user` (`id`, `type`, `classname`, `owner`, `name`, `longitude`, `latitude`, `altitude`, `writability`, `visibility`, `xmldoc`, `username`, `flyerrange`, `password`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!service@server.example','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User!service@server.example','Library service',NULL,NULL,NULL,'','PUBLIC','<entity visibility=\"PUBLIC\">\n<classname attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</classname><type attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</type><name attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">Library service</name><changedAttributes system=\"true\" xsi:type=\"Vector\"><item xsi:type=\"string\">/entity/name</item></changedAttributes><username attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">service@server.example</username><id attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!service@server.example</id><owner attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!service@server.example</owner></entity>','service@server.example',NULL,'password');
INSERT INTO `user` (`id`, `type`, `classname`, `owner`, `name`, `longitude`, `latitude`, `altitude`, `writability`, `visibility`, `xmldoc`, `username`, `flyerrange`, `password`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!testuser2@sip.server.example','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User!testuser2@sip.server.example','Test User 2',NULL,NULL,NULL,'','PUBLIC','<entity visibility=\"PUBLIC\">\n<classname attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</classname><type attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</type><name attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">Test User 2</name><changedAttributes system=\"true\" xsi:type=\"Vector\"><item xsi:type=\"string\">/entity/name</item></changedAttributes><username attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">testuser2@sip.server.example</username><id attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!testuser2@sip.server.example</id><owner attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!testuser2@sip.server.example</owner></entity>','testuser2@sip.server.example',NULL,'password');
INSERT INTO `user` (`id`, `type`, `classname`, `owner`, `name`, `longitude`, `latitude`, `altitude`, `writability`, `visibility`, `xmldoc`, `username`, `flyerrange`, `password`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!testuser@sip.server.example','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User!testuser@sip.server.example','Test User',NULL,NULL,NULL,'','PUBLIC','<entity visibility=\"PUBLIC\">\n<classname attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</classname><type attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</type><name attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">Test User</name><groups attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"Vector\"><item xsi:type=\"string\">cp@demo</item></groups><changedAttributes system=\"true\" xsi:type=\"Vector\"><item xsi:type=\"string\">/entity/name</item><item xsi:type=\"string\">/entity/groups</item></changedAttributes><username attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">testuser@sip.server.example</username><id attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!testuser@sip.server.example</id><owner attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!testuser@sip.server.example</owner></entity>','testuser@sip.server.example',NULL,'password');
INSERT INTO `user` (`id`, `type`, `classname`, `owner`, `name`, `longitude`, `latitude`, `altitude`, `writability`, `visibility`, `xmldoc`, `username`, `flyerrange`, `password`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!user@mail.example','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User!user@mail.example','Mail User',NULL,NULL,NULL,'','PUBLIC','<entity visibility=\"PUBLIC\">\n<classname attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</classname><type attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</type><name attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">Mail User</name><changedAttributes system=\"true\" xsi:type=\"Vector\"><item xsi:type=\"string\">/entity/name</item></changedAttributes><username attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">user@mail.example</username><id attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!user@mail.example</id><owner attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!user@mail.example</owner></entity>','user@mail.example',NULL,'password');
INSERT INTO `groups` (`id`, `name`, `owner`) VALUES ('admin','Administrators','fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example');
INSERT INTO `groups` (`id`, `name`, `owner`) VALUES ('cp@demo','Demo account','fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example');
INSERT INTO `user_group` (`user_id`, `group_id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example','admin');
INSERT INTO `user_group` (`user_id`, `group_id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!testuser@sip.server.example','cp@demo');

-- cpi (the content provider web app): the account "demo", whose groups are ao@demo and cp@demo, by the name that the
-- account selection shows; a content provider with the cpi's admin rights (create, relocate, search and delete places),
-- password "password".
INSERT INTO `groups` (`id`, `name`, `owner`) VALUES ('demo','Demo account','fi.talnemex.mediateam.rotuaari.datamodel.User!entity.manager@sip.server.example');
INSERT INTO `ids` (`id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!cpadmin@sip.server.example');
INSERT INTO `user` (`id`, `type`, `classname`, `owner`, `name`, `longitude`, `latitude`, `altitude`, `writability`, `visibility`, `xmldoc`, `username`, `flyerrange`, `password`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!cpadmin@sip.server.example','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User!cpadmin@sip.server.example','Content provider admin',NULL,NULL,NULL,'','PUBLIC','<entity visibility=\"PUBLIC\">\n<classname attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</classname><type attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</type><name attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">Content provider admin</name><groups attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"Vector\"><item xsi:type=\"string\">admin</item><item xsi:type=\"string\">cp@demo</item></groups><changedAttributes system=\"true\" xsi:type=\"Vector\"><item xsi:type=\"string\">/entity/name</item><item xsi:type=\"string\">/entity/groups</item></changedAttributes><username attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">cpadmin@sip.server.example</username><id attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!cpadmin@sip.server.example</id><owner attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!cpadmin@sip.server.example</owner></entity>','cpadmin@sip.server.example',NULL,'password');
INSERT INTO `user_group` (`user_id`, `group_id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!cpadmin@sip.server.example','admin');
INSERT INTO `user_group` (`user_id`, `group_id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!cpadmin@sip.server.example','cp@demo');

-- BarFly's own account (barfly.cff ROTUAARI_USER) for the users' positions: RServer keeps one session a user, so
-- BarFly must not share the library's service user; password "password".
INSERT INTO `ids` (`id`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!locationclient@sip.server.example');
INSERT INTO `user` (`id`, `type`, `classname`, `owner`, `name`, `longitude`, `latitude`, `altitude`, `writability`, `visibility`, `xmldoc`, `username`, `flyerrange`, `password`) VALUES ('fi.talnemex.mediateam.rotuaari.datamodel.User!locationclient@sip.server.example','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User','fi.talnemex.mediateam.rotuaari.datamodel.User!locationclient@sip.server.example','BarFly location client',NULL,NULL,NULL,'','PUBLIC','<entity visibility=\"PUBLIC\">\n<classname attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</classname><type attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User</type><name attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">BarFly location client</name><changedAttributes system=\"true\" xsi:type=\"Vector\"><item xsi:type=\"string\">/entity/name</item></changedAttributes><username attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">locationclient@sip.server.example</username><id attribute=\"true\" visibility=\"PUBLIC\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!locationclient@sip.server.example</id><owner attribute=\"true\" visibility=\"PRIVATE\" writability=\"PRIVATE\" xsi:type=\"string\">fi.talnemex.mediateam.rotuaari.datamodel.User!locationclient@sip.server.example</owner></entity>','locationclient@sip.server.example',NULL,'password');
