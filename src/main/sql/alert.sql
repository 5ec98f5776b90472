-- Home-screen alerts (asset data/alert.jet, copied to the event folder at first start; updated from ALERT_URL).
-- Build: rm -f src/main/assets/data/alert.jet && sqlite3 src/main/assets/data/alert.jet < src/main/sql/alert.sql
-- Columns 1-9, 11-13 are read by position (AlertData); times are conference local time.
PRAGMA page_size=1024;
CREATE TABLE alert (confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT, description TEXT,
  mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, color TEXT, width TEXT,
  height TEXT, active TEXT, usertype TEXT, device TEXT);
CREATE TABLE alert_version (version INTEGER);
INSERT INTO alert VALUES
 ('summit27','al1','Welcome to the Spring Summit','2026-01-01 00:00:00','2027-03-16 23:59:00',
  'The full program is in the app. Tap Sessions to plan your days.','alert','','','',1,'1F4E79','','','1','',''),
 ('summit27','al2','Workshop room change','2027-03-15 07:00:00','2027-03-15 15:00:00',
  'The Android workshop takes place in Room A.','alert','urn:norbera:all:agenda:id:s105','','',2,'C0504D','','','1','','');
INSERT INTO alert_version VALUES (1);
-- media: a location alert (mediaicon: the GPS region, here the venue) from the morning of the first day
INSERT INTO alert VALUES
 ('summit27','al3','Welcome to the venue','2027-03-15 07:30:00','2027-03-16 18:00:00',
  'Pick up your badge at the Expo Hall entrance.','alert','urn:norbera:all:agenda:id:s101','',
  'urn:norbera:all:location:gps:lat=41.8860|lon=-87.6170|radius=300',3,'1F4E79','','','1','','');
