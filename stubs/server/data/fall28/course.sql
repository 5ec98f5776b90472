-- Event database of the second event the server stand-in holds ("fall28"): the sample event's database with
-- its own name, sessions and a row back to the parent event.
-- Build (from the repository root):
--   rm -f stubs/server/data/fall28/data/course_0.jet && (sed 's/summit27/fall28/g' src/main/sql/course_0.sql;
--   cat stubs/server/data/fall28/course.sql) | sqlite3 stubs/server/data/fall28/data/course_0.jet
BEGIN;
UPDATE custom SET description = replace(description, 'NorbeRa Spring Summit 2027', 'NorbeRa Fall Forum 2028');
DELETE FROM agenda;
DELETE FROM agenda_category_index;
DELETE FROM agenda_speaker_index;
INSERT INTO agenda (confid, sessionid, sessnum, title, description, start, stop, location, active, parent, date) VALUES
 ('fall28','f101','F1','Forum Welcome','Opening words of the Fall Forum.','09:00:00','09:30:00','Main Hall','1','','2028-10-10'),
 ('fall28','f102','F2','Autumn Release Roundup','What changed since the Spring Summit.','10:00:00','11:00:00','Room A','1','','2028-10-10'),
 ('fall28','f201','F3','Forum Farewell','Closing notes.','16:00:00','16:30:00','Main Hall','1','','2028-10-11');
INSERT INTO agenda_category_index VALUES ('fall28','f101','General',4), ('fall28','f102','Mobile',1), ('fall28','f201','General',4);
UPDATE layout SET label = 'Back to Summit', url = 'urn:norbera:all:event:parent:', activity = 'LaunchURN'
 WHERE url = 'urn:norbera:all:event:find:';
COMMIT;
VACUUM;
