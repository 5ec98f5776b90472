-- Feed items for the home page (asset data/feed.jet; updated through EP_FEED_URL). Empty at first.
-- Build: rm -f src/main/assets/data/feed.jet && sqlite3 src/main/assets/data/feed.jet < src/main/sql/feed.sql
-- Columns 1-7 are read by position (FeedsData).
PRAGMA page_size=1024;
CREATE TABLE feeds (confid TEXT, feedid INTEGER, ts INTEGER, feedtype TEXT, type TEXT, typeid TEXT, rank INTEGER,
  val TEXT, eptable TEXT, idx TEXT, start TEXT, stop TEXT);
CREATE TABLE feed_version (version INTEGER);
INSERT INTO feed_version VALUES (0);
