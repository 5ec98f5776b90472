-- Event database of the sample event shipped with the app (asset data/course_0.jet).
-- Build: rm -f src/main/assets/data/course_0.jet && sqlite3 src/main/assets/data/course_0.jet < src/main/sql/course_0.sql
-- Schema: the app_version 9.2.5 layout. Tables read by position
-- (categories, exhcategories, blocks, maps, mapfiles, defines) keep the column order the readers expect.
PRAGMA page_size=1024;
BEGIN;

-- ---------------------------------------------------------------- tabs and More list
CREATE TABLE layout (confid TEXT, layoutid TEXT PRIMARY KEY, label TEXT, url TEXT NOT NULL DEFAULT '',
  image TEXT, activity TEXT, position INTEGER, disabled TEXT NOT NULL DEFAULT 'false');
CREATE TABLE layout_usertype_index (confid TEXT, layoutid TEXT, usertype TEXT);
-- rows 1-4 are tabs, the 5th tab is "More" listing the rest (7 tabs on screens wider than 1000 dp).
-- url: a URN that NorbeRaLaunchFactory.CreateIntent resolves; empty url: the activity name decides (activity.xml / SetIntentClassName)
INSERT INTO layout (confid, layoutid, label, url, image, activity, position) VALUES
 ('summit27','1','Home','urn:norbera:all:custom:home-id:home','tab_home','Custom',1),
 ('summit27','2','Sessions','urn:norbera:all:agenda:day:','tab_agenda','AgendaCategory',2),
 ('summit27','3','Speakers','urn:norbera:all:speakers::','tab_speakers','Speakers',3),
 ('summit27','4','Exhibitors','urn:norbera:all:exhibitors::','tab_expo','Expo',4),
 ('summit27','5','Tracks','urn:norbera:all:agenda:track:','tab_agenda','Agenda',5),
 ('summit27','6','My Schedule','urn:norbera:all:schedule::','tab_schedule','Schedule',6),
 ('summit27','7','Happening Now','urn:norbera:all:agenda:now:','tab_agenda','Activity',7),
 ('summit27','8','Coming Up','urn:norbera:all:agenda:upcoming:','tab_agenda','Activity',8),
 ('summit27','9','On Demand','urn:norbera:all:agenda:ondemand:','tab_media','Activity',9),
 ('summit27','10','Attendees','urn:norbera:all:members::','tab_speakers','Members',10),
 ('summit27','11','Media','urn:norbera:all:media::','tab_media','Media',11),
 ('summit27','12','Venue Map','urn:norbera:all:maps::','tab_map','Maps',12),
 ('summit27','13','Search','urn:norbera:all:search::','tab_search','Search',13),
 ('summit27','14','Favorites','urn:norbera:all:favorites::','tab_star','Activity',14),
 ('summit27','15','Recently Viewed','urn:norbera:all:history::','tab_star','Activity',15),
 ('summit27','16','Contacts','urn:norbera:all:contacts::','tab_contacts','Contacts',16),
 ('summit27','17','Scan a Code','urn:norbera:all:qr:history:','tab_contacts','QR',17),
 ('summit27','18','Email My Notes','urn:norbera:all:emailnotes::','tab_contacts','EmailNotes',18),
 ('summit27','19','Network','urn:norbera:all:network::','tab_speakers','Network',19),
 ('summit27','20','Event Website','','tab_url','Web',20),
 ('summit27','21','Help','urn:norbera:all:custom:id:statushelp','tab_about','Custom',21),
 ('summit27','22','Settings','urn:norbera:all:settings::','tab_settings','Settings',22),
 ('summit27','23','About','','tab_about','About',23),
 ('summit27','24','Find an Event','urn:norbera:all:event:find:','tab_search','EventFind',24);

CREATE TABLE images (confid TEXT, image TEXT, version TEXT DEFAULT '0', proof_version TEXT DEFAULT '0');
INSERT INTO images VALUES ('summit27','sponsor.png','0','0'), ('summit27','Default@2x.png','0','0');

-- ---------------------------------------------------------------- sessions
CREATE TABLE agenda (confid TEXT, sessionid TEXT PRIMARY KEY, sessnum TEXT, title TEXT, description TEXT,
  start TEXT, stop TEXT, location TEXT, active TEXT, parent TEXT NOT NULL DEFAULT '', date TEXT,
  edited TEXT DEFAULT '0', added TEXT DEFAULT '0');
CREATE TABLE agenda_category_index  (confid TEXT, sessionid TEXT, categoryid TEXT);
CREATE TABLE agenda_exhibitor_index (confid TEXT, sessionid TEXT, orgid TEXT, position INTEGER);
CREATE TABLE agenda_media_index     (confid TEXT, sessionid TEXT, mediaid TEXT, position INTEGER);
CREATE TABLE agenda_speaker_index   (confid TEXT, sessionid TEXT, personid TEXT, position INTEGER);
CREATE TABLE agenda_metadata1_index (confid TEXT, sessionid TEXT, metaid1 TEXT);
CREATE TABLE agenda_metadata2_index (confid TEXT, sessionid TEXT, metaid2 TEXT);
CREATE TABLE agenda_metadata3_index (confid TEXT, sessionid TEXT, metaid3 TEXT);
CREATE TABLE agenda_metadata4_index (confid TEXT, sessionid TEXT, metaid4 TEXT);
CREATE TABLE agenda_recommend_index (confid TEXT, sessionid TEXT, sessionid2 TEXT, position INTEGER);

INSERT INTO agenda (confid, sessionid, sessnum, title, description, start, stop, location, active, parent, date) VALUES
 ('summit27','s101','G1','Registration and Breakfast','Pick up your badge at the Expo Hall entrance.','08:00:00','09:00:00','Expo Hall','1','','2027-03-15'),
 ('summit27','s102','K1','Opening Keynote: Apps at Events','How a pocket guide changes the way people meet, learn and find their way.','09:00:00','10:00:00','Main Hall','1','','2027-03-15'),
 ('summit27','s103','M1','Offline-first Mobile Apps','Shipping the whole event inside the app and syncing changes later.','10:30:00','11:30:00','Room A','1','','2027-03-15'),
 ('summit27','s104','D1','Event Data Pipelines','From the registration system to a read-only SQLite file on every phone.','10:30:00','11:30:00','Room B','1','','2027-03-15'),
 ('summit27','s105','M2','Hands-on Workshop: Android Basics','Bring a laptop. Two parts with a short break.','13:00:00','15:00:00','Room A','1','','2027-03-15'),
 ('summit27','s105a','M2.1','Part 1: Layouts and Lists','Views, adapters and tabs.','13:00:00','14:00:00','Room A','1','s105','2027-03-15'),
 ('summit27','s105b','M2.2','Part 2: Local Data','Reading an SQLite database from the assets.','14:00:00','15:00:00','Room A','1','s105','2027-03-15'),
 ('summit27','s106','G2','Designing Wayfinding','Maps, pins and signs that get people to the right room.','13:00:00','14:00:00','Room B','1','','2027-03-15'),
 ('summit27','s107','K2','Panel: The Connected Venue','Beacons, Wi-Fi and what attendees really use.','16:00:00','17:00:00','Main Hall','1','','2027-03-15'),
 ('summit27','s201','K3','Morning Keynote: Data at Scale','Lessons from a thousand events.','09:00:00','10:00:00','Main Hall','1','','2027-03-16'),
 ('summit27','s202','G3','Accessible Design for Apps','Contrast, font sizes and screen readers.','10:30:00','11:30:00','Room B','1','','2027-03-16'),
 ('summit27','s203','M3','Testing Android Apps','Unit tests, Robolectric and devices.','10:30:00','11:30:00','Room A','1','','2027-03-16'),
 ('summit27','s204','D2','Analytics Deep Dive','What attendees tap, and what to do about it.','13:00:00','14:30:00','Room B','1','','2027-03-16'),
 ('summit27','s204a','D2.1','Collecting Events','Counting views without tracking people.','13:00:00','13:45:00','Room B','1','s204','2027-03-16'),
 ('summit27','s204b','D2.2','Dashboards','Turning counts into decisions.','13:45:00','14:30:00','Room B','1','s204','2027-03-16'),
 ('summit27','s205','K4','Closing Session','Thanks, prizes and next year.','15:00:00','16:00:00','Main Hall','1','','2027-03-16'),
 ('summit27','s301','R1','Recorded: Welcome Message','A short welcome from the organizers, watch any time.','','','','1','','');

INSERT INTO agenda_category_index VALUES
 ('summit27','s101','General'), ('summit27','s102','Keynotes'), ('summit27','s103','Mobile'), ('summit27','s104','Data'),
 ('summit27','s105','Mobile'), ('summit27','s105a','Mobile'), ('summit27','s105b','Mobile'), ('summit27','s106','Design'),
 ('summit27','s107','Keynotes'), ('summit27','s201','Keynotes'), ('summit27','s202','Design'), ('summit27','s203','Mobile'),
 ('summit27','s204','Data'), ('summit27','s204a','Data'), ('summit27','s204b','Data'), ('summit27','s205','Keynotes'),
 ('summit27','s301','General');
INSERT INTO agenda_speaker_index VALUES
 ('summit27','s102','p1',1), ('summit27','s103','p2',1), ('summit27','s104','p3',1), ('summit27','s105','p2',1),
 ('summit27','s105','p4',2), ('summit27','s105a','p2',1), ('summit27','s105b','p4',1), ('summit27','s106','p5',1),
 ('summit27','s107','p1',1), ('summit27','s107','p3',2), ('summit27','s107','p5',3), ('summit27','s201','p3',1),
 ('summit27','s202','p5',1), ('summit27','s203','p4',1), ('summit27','s204','p3',1), ('summit27','s205','p1',1),
 ('summit27','s301','p1',1);
INSERT INTO agenda_media_index VALUES
 ('summit27','s102','m1',1), ('summit27','s105','m2',1), ('summit27','s104','m3',1), ('summit27','s301','m3',1);
INSERT INTO agenda_exhibitor_index VALUES ('summit27','s106','e2',1), ('summit27','s104','e3',1);
INSERT INTO agenda_metadata1_index VALUES
 ('summit27','s103','Beginner'), ('summit27','s105','Beginner'), ('summit27','s104','Advanced'), ('summit27','s204','Advanced');
INSERT INTO agenda_recommend_index VALUES ('summit27','s103','s203',1), ('summit27','s104','s204',1);

-- ---------------------------------------------------------------- tracks (categories.name is what indexes hold)
CREATE TABLE categories (confid TEXT, categoryid TEXT, name TEXT, color TEXT, position INTEGER, active TEXT,
  version TEXT DEFAULT '0', proof_version TEXT DEFAULT '0');
INSERT INTO categories VALUES
 ('summit27','c1','Keynotes','#1F4E79',0,'1','0','0'),
 ('summit27','c2','Mobile','#2E8B57',1,'1','0','0'),
 ('summit27','c3','Data','#C0504D',2,'1','0','0'),
 ('summit27','c4','Design','#8064A2',3,'1','0','0'),
 ('summit27','c5','General','#7F7F7F',4,'1','0','0');

-- ---------------------------------------------------------------- schedule blocks
CREATE TABLE blocks (confid TEXT, blockid TEXT, categoryid TEXT, starttime TEXT, endtime TEXT, date TEXT,
  subsession TEXT, overlap TEXT, count TEXT);
CREATE TABLE agenda_blocks_index (confid TEXT, blockid TEXT, sessionid TEXT);
INSERT INTO blocks SELECT a.confid, CAST(a.rowid AS TEXT), c.categoryid, a.start, a.stop, a.date, '0', '0', '1'
  FROM agenda a JOIN agenda_category_index c ON c.sessionid = a.sessionid WHERE a.parent = '' AND a.date != '';
INSERT INTO agenda_blocks_index SELECT a.confid, CAST(a.rowid AS TEXT), a.sessionid FROM agenda a
  WHERE a.parent = '' AND a.date != '';

CREATE TABLE timeblock (confid TEXT, timeblockid TEXT PRIMARY KEY, name TEXT, type TEXT, starttime TEXT,
  endtime TEXT, date TEXT, colpos INTEGER, numcol INTEGER, edited TEXT, added TEXT, active TEXT, color TEXT,
  subtitle TEXT, count INTEGER, blocktype TEXT);
CREATE TABLE timeblock_category_index (confid TEXT, timeblockid TEXT, category TEXT);
INSERT INTO timeblock VALUES
 ('summit27','tb1','Morning Program','session','09:00:00','11:30:00','2027-03-15',0,1,'0','0','1','1F4E79','Main Hall',3,'normal'),
 ('summit27','tb2','Afternoon Program','session','13:00:00','17:00:00','2027-03-15',0,1,'0','0','1','2E8B57','Room A',3,'normal'),
 ('summit27','tb3','Morning Program','session','09:00:00','11:30:00','2027-03-16',0,1,'0','0','1','1F4E79','Main Hall',3,'normal'),
 ('summit27','tb4','Afternoon Program','session','13:00:00','16:00:00','2027-03-16',0,1,'0','0','1','C0504D','Room B',2,'normal');
INSERT INTO timeblock_category_index VALUES
 ('summit27','tb1','Keynotes'), ('summit27','tb1','Mobile'), ('summit27','tb1','Data'),
 ('summit27','tb2','Mobile'), ('summit27','tb2','Design'), ('summit27','tb2','Keynotes'),
 ('summit27','tb3','Keynotes'), ('summit27','tb3','Design'), ('summit27','tb3','Mobile'),
 ('summit27','tb4','Data'), ('summit27','tb4','Keynotes');

-- ---------------------------------------------------------------- speakers and attendees (members: same shape)
CREATE TABLE speakers (confid TEXT, personid TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, title TEXT, org TEXT,
  description TEXT, email TEXT, image TEXT, url TEXT, active TEXT, country TEXT, degree TEXT);
CREATE TABLE speakers_upid_index      (confid TEXT, personid TEXT, upid TEXT, position INTEGER);
CREATE TABLE speakers_media_index     (confid TEXT, personid TEXT, mediaid TEXT, position INTEGER);
CREATE TABLE speakers_metadata1_index (confid TEXT, personid TEXT, metaid1 TEXT);
CREATE TABLE speakers_metadata2_index (confid TEXT, personid TEXT, metaid2 TEXT);
CREATE TABLE speakers_metadata3_index (confid TEXT, personid TEXT, metaid3 TEXT);
CREATE TABLE speakers_metadata4_index (confid TEXT, personid TEXT, metaid4 TEXT);
CREATE VIRTUAL TABLE speakers_fts USING fts4 (personid, fullname, org, lastname, firstname);
INSERT INTO speakers VALUES
 ('summit27','p1','Grace','Holloway','Chief Program Officer','Northwind Events','Grace has run technology conferences for fifteen years.','grace.holloway@example.com','','http://127.0.0.1:8765/speakers/p1.html','1','USA',''),
 ('summit27','p2','Ravi','Menon','Android Lead','Pocketworks','Ravi builds apps that work in basements without signal.','ravi.menon@example.com','','','1','India',''),
 ('summit27','p3','Lena','Fischer','Data Engineer','Cloudline Data','Lena moves event data from forms to phones.','lena.fischer@example.com','','','1','Germany','PhD'),
 ('summit27','p4','Tomasz','Nowak','Developer Advocate','Testbench','Tomasz teaches testing to people who do not like tests.','tomasz.nowak@example.com','','','1','Poland',''),
 ('summit27','p5','Aiko','Tanaka','UX Designer','Brightmap Ltd','Aiko designs signs, maps and screens for large venues.','aiko.tanaka@example.com','','','1','Japan','');
INSERT INTO speakers_media_index VALUES ('summit27','p1','m1',1), ('summit27','p2','m2',1);
INSERT INTO speakers_metadata1_index VALUES ('summit27','p1','Keynote speaker'), ('summit27','p3','Keynote speaker');
INSERT INTO speakers_fts SELECT personid, firstname || ' ' || lastname, org, lastname, firstname FROM speakers;

CREATE TABLE members (confid TEXT, personid TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, title TEXT, org TEXT,
  description TEXT, email TEXT, image TEXT, url TEXT, active TEXT, country TEXT, degree TEXT);
CREATE TABLE members_upid_index      (confid TEXT, personid TEXT, upid TEXT, position INTEGER);
CREATE TABLE members_media_index     (confid TEXT, personid TEXT, mediaid TEXT, position INTEGER);
CREATE TABLE members_metadata1_index (confid TEXT, personid TEXT, metaid1 TEXT);
CREATE TABLE members_metadata2_index (confid TEXT, personid TEXT, metaid2 TEXT);
CREATE TABLE members_metadata3_index (confid TEXT, personid TEXT, metaid3 TEXT);
CREATE TABLE members_metadata4_index (confid TEXT, personid TEXT, metaid4 TEXT);
CREATE VIRTUAL TABLE members_fts USING fts4 (personid, fullname, org, lastname, firstname);
INSERT INTO members VALUES
 ('summit27','a1','Maria','Alvarez','Event Manager','City Expo','','maria.alvarez@example.com','','','1','Spain',''),
 ('summit27','a2','Ben','Carter','Mobile Developer','Pocketworks','','ben.carter@example.com','','','1','UK',''),
 ('summit27','a3','Chen','Wei','Product Owner','Lakeside Tours','','chen.wei@example.com','','','1','China',''),
 ('summit27','a4','Dana','Okafor','Marketing Lead','Evergreen Print','','dana.okafor@example.com','','','1','Nigeria',''),
 ('summit27','a5','Erik','Lund','Student','Lakeside University','','erik.lund@example.com','','','1','Sweden',''),
 ('summit27','a6','Fatima','Haddad','CTO','Dataforge','','fatima.haddad@example.com','','','1','Jordan','');
INSERT INTO members_metadata1_index VALUES ('summit27','a1','Organizer'), ('summit27','a5','Student');
INSERT INTO members_fts SELECT personid, firstname || ' ' || lastname, org, lastname, firstname FROM members;

-- ---------------------------------------------------------------- exhibitors (exhibitors.type = exhcategories.name)
CREATE TABLE exhibitors (confid TEXT, orgid TEXT PRIMARY KEY, title TEXT, description TEXT, type TEXT, url TEXT,
  email TEXT, img TEXT);
CREATE TABLE exhibitors_category_index  (confid TEXT, orgid TEXT, category TEXT);
CREATE TABLE exhibitors_media_index     (confid TEXT, orgid TEXT, mediaid TEXT, position INTEGER);
CREATE TABLE exhibitors_location_index  (confid TEXT, orgid TEXT, location TEXT);
CREATE TABLE exhibitors_metadata1_index (confid TEXT, orgid TEXT, metaid1 TEXT);
CREATE TABLE exhibitors_metadata2_index (confid TEXT, orgid TEXT, metaid2 TEXT);
CREATE TABLE exhibitors_metadata3_index (confid TEXT, orgid TEXT, metaid3 TEXT);
CREATE TABLE exhibitors_metadata4_index (confid TEXT, orgid TEXT, metaid4 TEXT);
CREATE TABLE exhibitors_category_type_index (confid TEXT, category TEXT, type TEXT, position INTEGER);
CREATE TABLE exhcategories (confid TEXT, categoryid TEXT, name TEXT, type TEXT, position INTEGER, active TEXT,
  version TEXT, proof_version TEXT);
INSERT INTO exhcategories VALUES
 ('summit27','x1','Gold Sponsors','list',0,'1','0','0'),
 ('summit27','x2','Exhibitors','list',1,'1','0','0'),
 ('summit27','x3','Startups','list',2,'1','0','0');
INSERT INTO exhibitors_category_type_index SELECT confid, name, type, position FROM exhcategories;
INSERT INTO exhibitors VALUES
 ('summit27','e1','Acme Beacons','Indoor positioning beacons for venues of any size.','Gold Sponsors','http://127.0.0.1:8765/exhibitors/acme.html','hello@acme.example.com',''),
 ('summit27','e2','Brightmap Ltd','Venue maps and wayfinding design.','Gold Sponsors','http://127.0.0.1:8765/exhibitors/brightmap.html','info@brightmap.example.com',''),
 ('summit27','e3','Cloudline Data','Registration data feeds and exports.','Exhibitors','','sales@cloudline.example.com',''),
 ('summit27','e4','Dataforge','Dashboards for event organizers.','Exhibitors','','team@dataforge.example.com',''),
 ('summit27','e5','Evergreen Print','Badges, banners and signs printed on recycled stock.','Startups','','print@evergreen.example.com','');
INSERT INTO exhibitors_category_index SELECT confid, orgid, type FROM exhibitors;
INSERT INTO exhibitors_location_index VALUES
 ('summit27','e1','Booth 1'), ('summit27','e2','Booth 2'), ('summit27','e3','Booth 3'), ('summit27','e4','Booth 4'), ('summit27','e5','Booth 5');
INSERT INTO exhibitors_media_index VALUES ('summit27','e1','m4',1);
INSERT INTO exhibitors_metadata1_index VALUES ('summit27','e1','Hardware'), ('summit27','e3','Software'), ('summit27','e4','Software');

-- ---------------------------------------------------------------- media; custom pages, templates, widgets share the shape
CREATE TABLE media (confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT,
  description TEXT, mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT,
  color TEXT, height TEXT, width TEXT, edited INTEGER DEFAULT 0, added INTEGER DEFAULT 0);
CREATE TABLE media_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE media_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE media_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE media_metadata4_index (confid TEXT, mediaid TEXT, metaid4 TEXT);
INSERT INTO media (confid, mediaid, name, starttime, endtime, description, mediatype, mediaurl, mediaimg, mediaicon, position, active, color, height, width) VALUES
 ('summit27','m1','Welcome Pack (PDF)','','','Venue guide, Wi-Fi details and the full program.','pdf','http://127.0.0.1:8765/doc/clients/northwind/summit27/media/welcome.pdf','','',1,'1','','',''),
 ('summit27','m2','Workshop Handout','','','<h2>Android Basics</h2><p>Install Android Studio before the workshop and clone the sample project.</p>','int/html','','','',2,'1','','',''),
 ('summit27','m3','Welcome Message (video page)','','','Recorded welcome from the organizers.','html','http://127.0.0.1:8765/doc/clients/northwind/summit27/media/welcome.html','','',3,'1','','',''),
 ('summit27','m4','Acme Beacons Brochure','','','Product sheet.','ext/html','http://127.0.0.1:8765/exhibitors/acme.html','','',4,'1','','','');
INSERT INTO media_metadata1_index VALUES ('summit27','m1','Guides'), ('summit27','m2','Handouts');

CREATE TABLE custom (confid TEXT, mediaid TEXT PRIMARY KEY, name TEXT, starttime TEXT, endtime TEXT,
  description TEXT, mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT,
  color TEXT, height TEXT, width TEXT, edited INTEGER DEFAULT 0, added INTEGER DEFAULT 0);
CREATE TABLE customsrch AS SELECT * FROM custom WHERE 0;
CREATE TABLE templates AS SELECT * FROM custom WHERE 0;
CREATE TABLE widgets AS SELECT * FROM custom WHERE 0;
CREATE TABLE custom_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE custom_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE custom_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE custom_metadata4_index (confid TEXT, mediaid TEXT, metaid4 TEXT);
CREATE TABLE customsrch_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE customsrch_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE customsrch_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE customsrch_metadata4_index (confid TEXT, mediaid TEXT, metaid4 TEXT);
CREATE TABLE templates_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE templates_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE templates_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE templates_metadata4_index (confid TEXT, mediaid TEXT, metaid4 TEXT);
CREATE TABLE widgets_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE widgets_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE widgets_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE widgets_metadata4_index (confid TEXT, mediaid TEXT, metaid4 TEXT);

-- Home tab: HomeCustomIntHtmlViewActivity fills ##ALERTS## ##ALERT_BANNERS## ##UPCOMING_SESSIONS##
-- ##SCHEDULED_SESSIONS## ##MESSAGES## and later calls Initialize(); links are URNs.
INSERT INTO custom (confid, mediaid, name, description, mediatype, position, active) VALUES
 ('summit27','home','Home','<!DOCTYPE html>
<html><head><meta name="viewport" content="width=##DEVICE_WIDTH##, initial-scale=1">
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<link rel="stylesheet" href="##WWW_PATH##ep.css">
##JQUERY_SCRIPTBLOCK##
##CREATEEPSYSTEM##
<script>
function showStatus(m) { $("#status").text(m || ""); }
function Initialize() { if (window.epSystem && epSystem.listener) { epSystem.onStatus = showStatus; epSystem.GetStatus(showStatus); } }
</script>
</head><body>
<h1 style="background:##BANNER_COLOR##">NorbeRa Spring Summit 2027</h1>
<p class="sub">15-16 March 2027, Lakeside Congress Center</p>
<div id="status"></div>
##ALERT_BANNERS##
##ALERTS##
<h2>Coming up</h2>##UPCOMING_SESSIONS##
<h2>My schedule</h2>##SCHEDULED_SESSIONS##
##MESSAGES##
<ul class="menu">
<li><a href="urn:norbera:all:agenda:day:">Sessions by day</a></li>
<li><a href="urn:norbera:all:agenda:track:">Tracks</a></li>
<li><a href="urn:norbera:all:speakers::">Speakers</a></li>
<li><a href="urn:norbera:all:maps::">Venue map</a></li>
<li><a href="urn:norbera:all:custom:id:statushelp">Help</a></li>
</ul>
</body></html>','int/html',1,'1'),
 ('summit27','statushelp','Help','<!DOCTYPE html>
<html><head><meta name="viewport" content="width=##DEVICE_WIDTH##, initial-scale=1">
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<link rel="stylesheet" href="##WWW_PATH##ep.css">
<script>function toggle(h){ var d=h.nextElementSibling; d.style.display = d.style.display=="block" ? "none" : "block"; }</script>
</head><body>
<h1>Help</h1>
<h3 id="internetoffline" onclick="toggle(this)">No internet connection</h3><div class="fold">The program is stored in the app and works offline. Updates arrive when you are back online.</div>
<h3 id="connecttowifi" onclick="toggle(this)">Connect to Wi-Fi</h3><div class="fold">Updates are downloaded over Wi-Fi unless you allow mobile data in Settings. Venue Wi-Fi: Summit-Guest.</div>
<h3 id="downloadfailed" onclick="toggle(this)">Update failed</h3><div class="fold">The app keeps the data it has and tries again later.</div>
<h3 id="insufficientstorage" onclick="toggle(this)">Not enough storage</h3><div class="fold">Free some space on the device so that updates can be saved.</div>
<h3 id="insufficientmemory" onclick="toggle(this)">Not enough memory</h3><div class="fold">Close other apps and restart this one.</div>
</body></html>','int/html',2,'1');
INSERT INTO customsrch SELECT * FROM custom;

-- Map screen (MapEPWeb2Activity): one map, so the map_view template is used; map_index is the same page.
INSERT INTO templates (confid, mediaid, name, description, mediatype, position, active) VALUES
 ('summit27','map_view','Map','<!DOCTYPE html>
<html><head><meta name="viewport" content="width=##DEVICE_WIDTH##, initial-scale=1">
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<style>body{margin:0;font-family:sans-serif}#map{position:relative}#map img{width:100%;display:block}
.pin{position:absolute;width:14px;height:14px;margin:-7px;border-radius:7px;background:#C0504D;border:2px solid #fff}
h1{font-size:1.1em;margin:0;padding:8px;background:##BANNER_COLOR##;color:#fff}</style>
<script>
var epMap = {
  w: 800, h: 600,
  MappathUpdated: function(name, file) { document.getElementById("mapimg").src = file; },
  PindropResponse: function(ref, json, orientation, ok) {
    if (!ok || !json) return;
    var pins = JSON.parse(json).pindrop, map = document.getElementById("map");
    for (var k in pins) {
      var p = document.createElement("div");
      p.className = "pin"; p.title = pins[k].title;
      p.style.left = (100 * pins[k].x / epMap.w) + "%"; p.style.top = (100 * pins[k].y / epMap.h) + "%";
      map.appendChild(p);
    }
  },
  ClickResponse: function() {}, ResizeResponse: function() {}, ForceResizeAction: function() {},
  GoToLocationResponse: function() {}, GetRouteResponse: function() {}, GetRouteObjectResponse: function() {},
  GetIndexButtonHTMLResponse: function() {}
};
window.onload = function() {
  if ("##INIT_ACTION##" == "pindrop" && window.epMapsListener)
    epMapsListener.Pindrop("pin", "", "", "##PIN_LOCATIONS##", "portrait");
};
</script>
</head><body>
<h1>##TITLE##</h1>
##ROUTING_BANNER##
<div id="map"><img id="mapimg" src="##MAP_SOURCE##" alt="##MAP_FILE##"></div>
</body></html>','int/html',1,'1');
INSERT INTO templates (confid, mediaid, name, description, mediatype, position, active)
 SELECT confid, 'map_index', 'Maps', description, mediatype, 2, active FROM templates WHERE mediaid = 'map_view';

-- ---------------------------------------------------------------- venue and map (map image: asset event_images/venue_map.png)
CREATE TABLE maps (confid TEXT, mapx INTEGER, mapy INTEGER, roomname TEXT, mapname TEXT, mappath TEXT, mapid TEXT,
  position INTEGER);
INSERT INTO maps VALUES
 ('summit27',200,150,'Main Hall','Venue Map','venue_map.png','map1',1),
 ('summit27',550,130,'Room A','Venue Map','venue_map.png','map1',2),
 ('summit27',690,130,'Room B','Venue Map','venue_map.png','map1',3),
 ('summit27',400,430,'Expo Hall','Venue Map','venue_map.png','map1',4),
 ('summit27',300,500,'Booth 1','Venue Map','venue_map.png','map1',5),
 ('summit27',360,500,'Booth 2','Venue Map','venue_map.png','map1',6),
 ('summit27',420,500,'Booth 3','Venue Map','venue_map.png','map1',7),
 ('summit27',480,500,'Booth 4','Venue Map','venue_map.png','map1',8),
 ('summit27',540,500,'Booth 5','Venue Map','venue_map.png','map1',9);
CREATE TABLE mapfiles (confid TEXT, mapid TEXT, mapname TEXT, mappath TEXT, width INTEGER, height INTEGER,
  version TEXT DEFAULT '0', position INTEGER, proof_version TEXT DEFAULT '0',
  eptable TEXT, orientation TEXT, c11 TEXT, c12 TEXT, c13 TEXT, c14 TEXT, c15 TEXT, scale TEXT, thumbnail TEXT);
-- eptable 'exhibitors': the exhibitor map tab only shows maps marked for the exhibitors table
INSERT INTO mapfiles VALUES
 ('summit27','map1','Venue Map','venue_map.png',800,600,'0',1,'0','exhibitors','landscape','','','','','','1','');
CREATE TABLE mapfiles_zones (confid TEXT, mappath TEXT, zoneid INTEGER, type TEXT, x1 INTEGER, y1 INTEGER,
  x2 INTEGER, y2 INTEGER);
CREATE TABLE mapfiles_access (confid TEXT, accessid TEXT, name TEXT, mapx INTEGER, mapy INTEGER, mappath TEXT,
  venueid TEXT, venueaccess TEXT, direction TEXT DEFAULT '', contiguous TEXT);
CREATE TABLE mapfiles_connections (confid TEXT, connectionid TEXT, exitid TEXT, exiting_mapid TEXT,
  entranceid TEXT, entering_mapid TEXT, type TEXT);
CREATE TABLE venues (confid TEXT, venueid TEXT, name TEXT, address TEXT, gps TEXT, position INTEGER);
CREATE TABLE venues_maps_index (confid TEXT, venueid TEXT, mapid TEXT);
INSERT INTO venues VALUES ('summit27','v1','Lakeside Congress Center','1 Harbor Way, Lakeside','41.8860,-87.6170',1);
INSERT INTO venues_maps_index VALUES ('summit27','v1','map1');

-- ---------------------------------------------------------------- misc
CREATE TABLE defines (confid TEXT, defineid TEXT, name TEXT, value TEXT);   -- read by JavaScript (epDefine)
INSERT INTO defines VALUES ('summit27','d1','EP_WIDGET_CHAT','false'), ('summit27','d2','EP_WIFI_NAME','Summit-Guest');
CREATE TABLE dataindex (confid TEXT, eptable INTEGER, tid TEXT, tid2 TEXT, word TEXT, field INTEGER, freq INTEGER);
CREATE TABLE dataindex_status (status TEXT);
INSERT INTO dataindex_status VALUES ('0');
CREATE TABLE dataindex_stopwords (word TEXT);
INSERT INTO dataindex_stopwords VALUES ('a'), ('an'), ('and'), ('the'), ('of'), ('to'), ('in');
-- journal items (empty; the table family is joined by history, search and email notes)
CREATE TABLE mediaext (confid TEXT, mediaid TEXT, name TEXT, starttime TEXT, endtime TEXT, description TEXT,
  mediatype TEXT, mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER DEFAULT 0, active TEXT DEFAULT '1',
  color TEXT, height TEXT, width TEXT, edited INTEGER DEFAULT 0, added INTEGER DEFAULT 0);
CREATE TABLE mediaext_metadata1_index (confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE mediaext_metadata2_index (confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE mediaext_metadata3_index (confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE mediaext_metadata4_index (confid TEXT, mediaid TEXT, metaid4 TEXT);

-- misc
INSERT INTO layout (confid, layoutid, label, url, image, activity, position) VALUES
 ('summit27','25','Journal','urn:norbera:all:journal::','tab_media','Journal',25);
-- journal articles of issue jrn-2027-1 (journal.xml in data/Journal.zip), in two categories
INSERT INTO mediaext (confid, mediaid, name, starttime, endtime, description, mediatype, mediaurl, mediaimg, mediaicon, position) VALUES
 ('summit27','ja1','Offline-First Event Apps','','','<h2>Offline-First Event Apps</h2><p>Keeping the program usable without a network.</p>','int/html','','','jrn-2027-1',1),
 ('summit27','ja2','Indoor Wayfinding in Practice','','','<h2>Indoor Wayfinding</h2><p>Beacons, maps and routes at the venue.</p>','int/html','','','jrn-2027-1',2),
 ('summit27','ja3','Review: Ten Years of Conference Apps','','','<h2>Ten Years of Conference Apps</h2><p>A short review.</p>','int/html','','','jrn-2027-1',3);
INSERT INTO mediaext_metadata1_index VALUES ('summit27','ja1','Research'), ('summit27','ja2','Research'), ('summit27','ja3','Reviews');
-- agenda
-- AgendaTable.GetIdListBlankLast orders the session lists by the track position kept in the category index
ALTER TABLE agenda_category_index ADD COLUMN position INTEGER;
UPDATE agenda_category_index SET position = (SELECT c.position FROM categories c WHERE c.name = agenda_category_index.categoryid);
-- continuing education credits (metaid3) for the sessions that offer them: the Credit handout shows on these
INSERT INTO agenda_metadata3_index VALUES ('summit27','s102','1.0'), ('summit27','s103','1.0'), ('summit27','s105','2.0');
-- media
INSERT INTO media (confid, mediaid, name, starttime, endtime, description, mediatype, mediaurl, mediaimg, mediaicon, position, active, color, height, width) VALUES
 ('summit27','m5','Keynote Slides','','','Slides of the opening keynote.','xpub','http://127.0.0.1:8765/doc/clients/northwind/summit27/media/keynote.xpub','','',5,'1','','',''),
 ('summit27','m6','Keynote Recording','','','Video of the opening keynote.','video','http://127.0.0.1:8765/doc/clients/northwind/summit27/media/keynote.m4v','','',6,'1','','',''),
 ('summit27','m7','Venue Tour','','','A short tour of the Lakeside Congress Center.','youtube','https://www.youtube.com/watch?v=summit27tour','','',7,'1','','','');
INSERT INTO agenda_media_index VALUES ('summit27','s102','m6',2);
-- data index for search and autocomplete (PUBLISH_DATA_INDEX_TO_APP_ENABLED): the words of the session titles and
-- descriptions (eptable 0, field 0/1) and of the speakers' names (eptable 1, field 0/1), also under their sessions (tid2)
UPDATE dataindex_status SET status = '1';
INSERT INTO dataindex WITH RECURSIVE src(eptable, tid, tid2, field, txt) AS (
   SELECT 0, sessionid, '', 0, title FROM agenda UNION ALL SELECT 0, sessionid, '', 1, description FROM agenda
   UNION ALL SELECT 1, personid, '', 0, lastname FROM speakers UNION ALL SELECT 1, personid, '', 1, firstname FROM speakers
   UNION ALL SELECT 1, s.personid, i.sessionid, 0, s.lastname FROM speakers s JOIN agenda_speaker_index i ON i.personid = s.personid
   UNION ALL SELECT 1, s.personid, i.sessionid, 1, s.firstname FROM speakers s JOIN agenda_speaker_index i ON i.personid = s.personid),
 split(eptable, tid, tid2, field, word, rest) AS (
   SELECT eptable, tid, tid2, field, '', lower(replace(replace(replace(replace(txt, ':', ' '), ',', ' '), '.', ' '), '-', ' ')) || ' ' FROM src
   UNION ALL SELECT eptable, tid, tid2, field, substr(rest, 1, instr(rest, ' ') - 1), substr(rest, instr(rest, ' ') + 1) FROM split WHERE rest <> '')
 SELECT 'summit27', eptable, tid, tid2, word, field, count(*) FROM split WHERE word <> '' GROUP BY eptable, tid, tid2, field, word;
-- walkable zones of the venue map (routing between rooms): halls and rooms joined by two corridors
INSERT INTO mapfiles_zones VALUES
 ('summit27','venue_map.png',1,'walk',100,200,750,260), ('summit27','venue_map.png',2,'walk',100,80,300,260),
 ('summit27','venue_map.png',3,'walk',480,80,620,260), ('summit27','venue_map.png',4,'walk',630,80,750,260),
 ('summit27','venue_map.png',5,'walk',370,200,430,520), ('summit27','venue_map.png',6,'walk',250,380,600,540);
-- home page: the Wi-Fi widget (widgets are switched on in the defines table and fetched by version)
INSERT INTO defines VALUES ('summit27','d3','EP_WIDGET_WIFI','true');
INSERT INTO widgets (confid, mediaid, name, description, mediatype, position, active) VALUES
 ('summit27','EP_WIDGET_WIFI-9_0_0','Wi-Fi','<div class="widget wifi">Venue Wi-Fi: <b>Summit-Guest</b>, no password</div>','int/html',1,'1');
UPDATE custom SET description = replace(description, '##ALERTS##', '##ALERTS##' || char(10) || '##EP_WIDGET_WIFI##') WHERE mediaid = 'home';
UPDATE customsrch SET description = (SELECT description FROM custom WHERE mediaid = 'home') WHERE mediaid = 'home';

COMMIT;
VACUUM;

-- people
-- exhibitor detail: the description offers a meeting with the exhibitor (NorbeRaLaunchFactory add_meeting URN)
UPDATE exhibitors SET description = description || ' <a href="urn:norbera:all:add_meeting:exhibitor_id:e1">Book a meeting</a>' WHERE orgid = 'e1';
-- a More row for my contact card and sharing it (ShareContactActivity)
INSERT INTO layout (confid, layoutid, label, url, image, activity, position) VALUES
 ('summit27','26','My Card','urn:norbera:all:sharecontact::','tab_contacts','Share',26);
