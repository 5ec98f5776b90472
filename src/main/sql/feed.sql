-- Feed items for the home page (asset data/feed.jet; updated through EP_FEED_URL). Empty at first.
-- Build: rm -f src/main/assets/data/feed.jet && sqlite3 src/main/assets/data/feed.jet < src/main/sql/feed.sql
-- Columns 1-7 are read by position (FeedsData).
PRAGMA page_size=1024;
CREATE TABLE feeds (confid TEXT, feedid INTEGER, ts INTEGER, feedtype TEXT, type TEXT, typeid TEXT, rank INTEGER,
  val TEXT, eptable TEXT, idx TEXT, start TEXT, stop TEXT);
CREATE TABLE feed_version (version INTEGER);
INSERT INTO feed_version VALUES (0);
-- media: one news item of the organizers (feedtype news; val is what the page's feed script shows)
INSERT INTO feeds VALUES ('summit27',1,1767225600,'news','text','',1,'Welcome reception on Monday at 17:00 in the Expo Hall','','','','');
