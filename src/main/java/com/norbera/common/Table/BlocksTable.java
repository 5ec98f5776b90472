package com.norbera.common.Table;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.BlocksData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.SessionBlock;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class BlocksTable extends EPTable {
	/**
	 * count is the number of blocks active at one time point, and result holds what layout uses
	 * after combining.
	 */
	private class Intersection {
		public int   count = 0;
		public ArrayList<SessionBlock> blocks = new ArrayList<SessionBlock>();
		public ArrayList<SessionBlock> result = new ArrayList<SessionBlock>();
	}

	/**
	 * A block with no sessions compares by id. Otherwise blocks compare by category position, and
	 * each comparison may run two queries.
	 */
	private class BlockTrackCompare implements Comparator<SessionBlock> {
		public int compare(SessionBlock o1, SessionBlock o2) {
			if (o1.sessionIDs.size() == 0)
				return o1.GetId().compareTo(o2.GetId());
			else {
				// An empty category sorts after every positioned one.
				int first = 1000000;
				int second = 1000000;
				if (o1.GetCategoryId().length() > 0)
					first = GetCategoryPosition(o1.GetCategoryId());
				if (o2.GetCategoryId().length() > 0)
					second = GetCategoryPosition(o2.GetCategoryId());
				if (first < second)
					return -1;
				else if (first > second)
					return 1;
				else
					return 0;
			}
		}
	}
	private BlockTrackCompare blockTrackCompare = new BlockTrackCompare();

	private BlocksData nullData;
	
	/******   Constructor   *******************************************************************************************/

	protected BlocksTable(NorbeRaDatabase epDatabase, String name) {
		super(epDatabase, name);
		tablePrimaryKey = "blockid";
		tableOrderField = "starttime";
		this.maxRowsToStore = 200;

		nullData = new BlocksData();
		nullData.Init(null);

		// Rows are preallocated as SessionBlock objects. GetOrganizedBlocksForSessions casts them
		// back, and their count caps how many rows a query fills.
		for (int i = 0; i < this.maxRowsToStore; i++)
			this.tableDataList.add(new SessionBlock());

		// Raised so the GROUP_CONCAT lists of session and category ids are not cut at the MySQL
		// default length; it applies only to this connection's session.
		epDatabase.Execute("SET SESSION group_concat_max_len = 10000000;");

	}

	/******   Public Methods   ****************************************************************************************/

	// Creates data object.
	public TableData createDataObject() {
		return new BlocksData();
	}

	/**
	 * sessionIDs is placed verbatim inside IN (...), so it must already be a comma-separated SQL
	 * value list. Returns the number of rows filled.
	 */
	public int GetBlocksForSessions(String sessionIDs, ArrayList<TableData> tableDataList) {
		String query = "";
		query += "SELECT *, GROUP_CONCAT(DISTINCT b.sessionid) AS sessionids FROM blocks a ";
		query += "LEFT OUTER JOIN agenda_blocks_index b ON a.blockid = b.blockid ";
		query += "LEFT OUTER JOIN agenda_category_index c ON b.sessionid = c.sessionid ";
		// Filtering on b.sessionid drops blocks with no index row, so the outer join acts as an
		// inner join here.
		query += "WHERE b.sessionid IN ";
		query += "(";
		query += sessionIDs;
		query += ")";
		query += " GROUP BY b.blockid";

		return epDatabase.GetItemList(query, "", 0, tableDataList.size(), tableDataList);
	}

	/**
	 * Only subsessions with overlap "0" or "1" are trimmed; others keep their stored times.
	 */
	public void TrimSubsessions(ArrayList<SessionBlock> blocks) {
		for (int i = 0; i < blocks.size(); i++)
			if (blocks.get(i).IsSubsession() && (blocks.get(i).GetOverlap().equals("0") || blocks.get(i).GetOverlap().equals("1")))
				TrimBlock(blocks.get(i));
	}

	public void TrimBlocks(ArrayList<SessionBlock> blocks) {
		for (int i = 0; i < blocks.size(); i++)
			TrimBlock(blocks.get(i));
	}

	/**
	 * Sets start to the earliest session start and end to the latest session stop. End changes
	 * only if a start was found.
	 */
	public void TrimBlock(SessionBlock block) {
		// If for some reason we have a block from the blocks table that has no sessions, just ignore it
		if (block.sessionIDs.size() == 0)
			return;

		String sessions = EPUtility.CreateSeparatedString(block.sessionIDs, ",", true);

		String query = "SELECT start FROM agenda WHERE sessionid IN (" + sessions + ") ORDER BY start ASC LIMIT 1";

		ArrayList<String> list = new ArrayList<String>();
		epDatabase.GetList(query, list);
		if (list.size() > 0) {
			block.SetStart(list.get(0));

			query = "SELECT stop FROM agenda WHERE sessionid IN (" + sessions + ") ORDER BY stop DESC LIMIT 1";

			list.clear();
			epDatabase.GetList(query, list);
			if (list.size() > 0)
				block.SetEnd(list.get(0));
		}
	}

	public void GetOrganizedBlocksForSessions(String sessionIDs, int maxColumns, ArrayList<ArrayList<SessionBlock>> organizedBlocks) {
		if (sessionIDs.length() == 0)
			return;

		// The blocks are the table's shared preallocated rows, reused by the next query.
		int numBlocks = GetBlocksForSessions(sessionIDs, tableDataList);

		ArrayList<SessionBlock> blocks = new ArrayList<SessionBlock>(numBlocks);
		for (int i = 0; i < numBlocks; i++)
			blocks.add((SessionBlock) tableDataList.get(i));

		// Trim subsessions
		TrimSubsessions(blocks);

		GetOrganizedBlocks(blocks, maxColumns, organizedBlocks, true);
	}

	public void GetOrganizedBlocksForMeetings(ArrayList<SessionBlock> blocks, int maxColumns, ArrayList<ArrayList<SessionBlock>> organizedBlocks) {
		GetOrganizedBlocks(blocks, maxColumns, organizedBlocks, false);
	}

	protected void GetOrganizedBlocks(ArrayList<SessionBlock> blocks, int maxColumns, ArrayList<ArrayList<SessionBlock>> organizedBlocks, boolean trackPriority) {
		// Get block intersections
		ArrayList<ArrayList<Intersection>> intersectedBlocks = new ArrayList<ArrayList<Intersection>>();
		GetIntersections(blocks, intersectedBlocks);

		// On the track-priority path ids are renumbered from 0 across all intervals. Every result
		// block is then distinct in the maps below, and copies of one source block are joined only
		// by CombineBlocks through their shared sessions.
		int blockIndex = 0;

		// Combine blocks based on track priority
		for (int timeIntersection = 0; timeIntersection < intersectedBlocks.size(); timeIntersection++) {
			if (trackPriority) {
				for (int trackIntersection = 0; trackIntersection < intersectedBlocks.get(timeIntersection).size(); trackIntersection++)
					if (intersectedBlocks.get(timeIntersection).get(trackIntersection).count != 0) {
						ArrayList<SessionBlock> orderedBlocks = new ArrayList<SessionBlock>();

						// Optimization for common block configuration: there was only one block in this intersection
						// Just use the block as is
						if (intersectedBlocks.get(timeIntersection).get(trackIntersection).count == 1) {
							intersectedBlocks.get(timeIntersection).get(trackIntersection).result =
									intersectedBlocks.get(timeIntersection).get(trackIntersection).blocks;
							intersectedBlocks.get(timeIntersection).get(trackIntersection).result.get(0).Flatten();
							intersectedBlocks.get(timeIntersection).get(trackIntersection).result.get(0).SetId("" + blockIndex);
							++blockIndex;
						} else if (trackPriority) {
							CombineByTrack(intersectedBlocks.get(timeIntersection).get(trackIntersection).blocks, orderedBlocks);
							if (orderedBlocks.size() <= maxColumns) {
								for (SessionBlock block : orderedBlocks) {
									block.SetId("" + blockIndex);
									++blockIndex;
								}
								intersectedBlocks.get(timeIntersection).get(trackIntersection).result = orderedBlocks;
							} else {
								//Let's remove the extra blocks
								ArrayList<SessionBlock> limitedBlocks = new ArrayList<SessionBlock>();
								// Ids are replaced only after this call, because it looks the
								// blocks up in the blocks table by their current ids.
								CombineByTrackPriority(orderedBlocks, maxColumns, limitedBlocks);
								for (SessionBlock block : limitedBlocks) {
									block.SetId("" + blockIndex);
									++blockIndex;
								}
								intersectedBlocks.get(timeIntersection).get(trackIntersection).result = limitedBlocks;
							}
						}

						else {
							intersectedBlocks.get(timeIntersection).get(trackIntersection).result =
									intersectedBlocks.get(timeIntersection).get(trackIntersection).blocks;
						}

					}
			}
			else {
				for (int trackIntersection = 0; trackIntersection < intersectedBlocks.get(timeIntersection).size(); ++trackIntersection)
					intersectedBlocks.get(timeIntersection).get(trackIntersection).result =
							intersectedBlocks.get(timeIntersection).get(trackIntersection).blocks;
			}

			HashMap<String, SessionBlock> idToBlock = new HashMap<String, SessionBlock>();
			HashMap<String, HashSet<String>> idToSessionIds = new HashMap<String, HashSet<String>>();

			// A block spanning several time points occurs in several intersections. Only the first
			// instance per id is kept, and on the meetings path, where ids are not renumbered,
			// this removes the repeats.
			for (Intersection intersection : intersectedBlocks.get(timeIntersection)) {
				for (SessionBlock block : intersection.result) {
					if (!idToBlock.containsKey(block.GetId()))
						idToBlock.put(block.GetId(), block);
					// This set is the block's own sessionIDs, so the session merge in
					// CombineBlocks grows the surviving block's sessions directly.
					idToSessionIds.put(block.GetId(), block.sessionIDs);
				}
			}
			// Merge blocks that share sessions
			// We combine the values in each interval, then move on to the next one
			CombineBlocks(idToSessionIds, idToBlock);

			ArrayList<SessionBlock> blocksForIntersection = new ArrayList<SessionBlock>();
			// HashMap order is unspecified, so blocks within an interval come in no fixed order.
			blocksForIntersection.addAll(idToBlock.values());

			organizedBlocks.add(blocksForIntersection);
		}
	}

	/**
	 * Merges all blocks of a category into that category's first block, giving one block per
	 * category. Result order follows HashMap iteration, not input order.
	 */
	protected boolean CombineByTrack(ArrayList<SessionBlock> blocks, ArrayList<SessionBlock> resultBlocks) {
		if (blocks.size() == 0) {
			LogUtil.e("BlocksTable", "TrackBlockCombineAlgorithm - no blocks to combine");
			return false;
		}

		// Combine all blocks in same track group into a single one
		HashMap<String, ArrayList<SessionBlock>> categoryIndex = new HashMap<String, ArrayList<SessionBlock>>();

		ArrayList<SessionBlock> blockList = null;
		for (int i = 0; i < blocks.size(); i++) {
			if (!categoryIndex.containsKey(blocks.get(i).GetCategoryId())) {
				blockList = new ArrayList<SessionBlock>();
				categoryIndex.put(blocks.get(i).GetCategoryId(), blockList);
			}
			categoryIndex.get(blocks.get(i).GetCategoryId()).add(blocks.get(i));
		}

		for (ArrayList<SessionBlock> item : categoryIndex.values()) {
			if (item.size() > 1)
				for (int i = 1; i < item.size(); i++)
					item.get(0).AddBlock(item.get(i));
			// Do long subsessions
			item.get(0).Flatten();
			resultBlocks.add(item.get(0));
		}

		return true;
	}

	/**
	 * When the query returns more than size ids, exactly size entries are kept. The first count +
	 * 1 ids in query order (highest category position first) are merged into one new block, and
	 * the rest are kept as they are. Example: 5 ids and size 3 give count 2, so ids 1-3 become one
	 * block and ids 4 and 5 stay, 3 entries in all. Otherwise nothing is added to blockSubset.
	 */
	protected boolean CombineByTrackPriority(ArrayList<SessionBlock> blocks, int size, ArrayList<SessionBlock> blockSubset) {
		if (blocks.size() == 0) {
			LogUtil.e("BlocksTable", "CombineByTrackPriority - no blocks to combine");
			return false;
		}

		// Collect the block ids and index the blocks by id
		ArrayList<String> blockIDs = new ArrayList<String>();
		HashMap<String, SessionBlock> idToBlock = new HashMap<String, SessionBlock>();
		for (int i = 0; i < blocks.size(); i++) {
			blockIDs.add(blocks.get(i).GetId());
			idToBlock.put(blocks.get(i).GetId(), blocks.get(i));
		}

		// Get the block ids, sorted by category position
		String blockIDList = EPUtility.CreateSeparatedString(blockIDs, ",", false);
		String query = "";
		query += "SELECT b.blockid from blocks b ";
		query += "LEFT JOIN categories c ON b.categoryid = c.name ";
		query += "WHERE b.blockid IN (" + blockIDList + ") GROUP BY b.blockid " ;
		query += "ORDER BY c.position DESC";
		blockIDs.clear();

		epDatabase.GetList(query, blockIDs);
		HashSet<String> uniqueBlocks = new HashSet<String>();
		int numberOfBlocks = blockIDs.size();
		if (numberOfBlocks > size) {
			int count = numberOfBlocks - size;
			SessionBlock newBlock = null;
			for (int i = 0; i < blockIDs.size(); i++) {
				if (!uniqueBlocks.contains(blockIDs.get(i))) {
					uniqueBlocks.add(blockIDs.get(i));
					if (count > 0) {
						// The first merged block does not use up count, which is why count + 1
						// blocks end up in newBlock.
						if (newBlock == null)
							newBlock = new SessionBlock();
						else
							--count;
						newBlock.AddBlock(idToBlock.get(blockIDs.get(i)));
						if (count == 0) {
							newBlock.Flatten();
							blockSubset.add(newBlock);
						}
					} else {
						blockSubset.add(idToBlock.get(blockIDs.get(i)));
					}
				}
			}
		}
		return true;
	}

	/**
	 * sessionIDIndex maps block id to session ids, and sessionBlockIndex maps block id to block;
	 * both must hold every primary id. Passes repeat until one merges nothing. Merged-away ids are
	 * removed only from sessionBlockIndex, so later passes skip them.
	 */
	protected void CombineBlocks(HashMap<String, HashSet<String>> sessionIDIndex, HashMap<String, SessionBlock> sessionBlockIndex) {
		boolean combined = true;
		while (combined) {
			combined = false;

			// Find group of blocks to combine
			HashMap<String, String> groupPrimary = new HashMap<String, String>(); // Primary block play
			HashMap<String, String> groupSecondary = new HashMap<String, String>(); // All but primary block play
			HashMap<String, ArrayList<String>> groupSecondaryIndex = new HashMap<String, ArrayList<String>>(); // Primary to index of secondary

			// First build index from sessionID to blockIndex
			// Subesquent blocks (with same sessionID) get marked as secondary
			// Use first blockID as primary

			// Go through each interval, see what blocks are getting bundled with what, and collect that into group
			// For example, if blocks B1, B2, B3, B4 are all played in sessions S1, S2, S3, then they all _must_ be combined.
			// The only order issue is which one is made primary and which ones secondary.
			// For example, Combine(B1, B2) Combine(B3, B4)
			HashMap<String, ArrayList<String>> sessionIDToBlockIDIndex = new HashMap<String, ArrayList<String>>();
			// Despite the variable names, this maps each session id to the ids of every block
			// holding that session.
			for (String sessionID : sessionIDIndex.keySet())
				for (String block : sessionIDIndex.get(sessionID)) {
					if (!sessionIDToBlockIDIndex.containsKey(block))
						sessionIDToBlockIDIndex.put(block, new ArrayList<String>());
					sessionIDToBlockIDIndex.get(block).add(sessionID);
				}

			for (ArrayList<String> sessionID : sessionIDToBlockIDIndex.values()) {
				boolean blockPrimary = false;
				String primary = "";
				// For a session shared by several blocks, the first block id in the list becomes
				// primary and the others secondary.
				if (sessionID.size() > 1) {
					for (String key : sessionID) {
						if (!blockPrimary) {
							// Primary block
							blockPrimary = true;
							primary = key;
							groupPrimary.put(key, key);
						} else {
							// Secondary block
							groupSecondary.put(key, key);
							// Index keyed by blockID that contains blockIDs to be merged
							if (!groupSecondaryIndex.containsKey(primary))
								groupSecondaryIndex.put(primary, new ArrayList<String>());

							// Add a new entry mapping primary to secondary
							groupSecondaryIndex.get(primary).add(key);
						}
					}
				}
			}

			// At this point we have groups of block to combine
			// Loop through and see if it needs to be combined, merge blocks
			for (String key : groupPrimary.keySet())
				groupSecondary.remove(key);

			// A block that is primary for one session and secondary for another was taken out of
			// groupSecondary above, so it is not deleted in this pass.
			for (String block : groupPrimary.values()) {
				// Combine Block {key} with all entries <entry> in groupSecondary[key]
				ArrayList<String> secondary = groupSecondaryIndex.get(block);
				if (secondary != null) {
					// Sessions are merged even when entry was already removed in an earlier pass.
					for (String entry : secondary) {
						if (sessionBlockIndex.containsKey(entry)) {
							// There should always be something at [block]
							sessionBlockIndex.get(block).AddBlock(sessionBlockIndex.get(entry));

							// Resolve secondary subsession overlaps
							sessionBlockIndex.get(block).Flatten();
							combined = true;
						}

						// Merge session list
						((HashSet<String>) sessionIDIndex.get(block)).addAll((HashSet<String>) sessionIDIndex.get(entry));
					}
				}
			}

			// groupSecondary contains blocks to delete, they've been merged into groupPrimary[...]
			for (String block : groupSecondary.values())
				sessionBlockIndex.remove(block);
		}
	}

	public void SortBlocks(ArrayList<SessionBlock> blocks) {
		// Sort blocks by highest category -> least (position field in categories table)
		Collections.sort(blocks, blockTrackCompare);
	}

	/**
	 * Greedy first fit: each column takes the first unplaced block, then every later block that
	 * overlaps nothing already in it. Blocks that fit in none of maxColumns columns get no index
	 * or width. Example: A overlaps B, C overlaps neither, so column 0 holds A and C, column 1
	 * holds B, and widths are A 1, C 2, B 1.
	 */
	public int PackBlocks(ArrayList<SessionBlock> blocks, int maxColumns) {
		ArrayList<ArrayList<SessionBlock>> columns = new ArrayList<ArrayList<SessionBlock>>();

		columns.ensureCapacity(maxColumns);

		for (int i = 0; i < maxColumns; i++)
			columns.add(new ArrayList<SessionBlock>());

		HashSet<Integer> packedBlocks = new HashSet<Integer>();
		boolean overlap = false;
		int numberOfColumns = 0;

		// Pack the columns first
		for (int column = 0; column < columns.size(); column++) {
			for (int block = 0; block < blocks.size(); block++) {
				// Make sure blocks are only placed once
				if (packedBlocks.contains(block))
					continue;

				if (columns.get(column).size() == 0) {
					// If there's no data in this dimension, pack dimension to block
					columns.get(column).add(blocks.get(block));
					packedBlocks.add(block);
					// A column stays empty only once every block is placed, so all columns past
					// numberOfColumns are empty.
					++numberOfColumns;
				} else {
					// Run through entire dimension and see if block overlaps
					// ANY other item in dimension
					overlap = false;
					for (int item = 0; item < columns.get(column).size(); item++) {
						if (columns.get(column).get(item).Overlap(blocks.get(block))) {
							overlap = true;
							break;
						}
					}
					// No overlap found, pack block into current dimension
					if (!overlap) {
						columns.get(column).add(blocks.get(block));
						packedBlocks.add(block);
					}
				}
			}
		}

		// Loop through columns and block in columns, stretch block width n number
		// of columns to the right if they are empty at that time
		int add = 0;
		for (int column = 0; column < columns.size(); column++) {
			for (int item = 0; item < columns.get(column).size(); item++) {
				add = 1;
				// Stretching stops at the first column holding an overlapping block.
				for (int compare = column + 1; compare < numberOfColumns; compare++) {
					overlap = false;
					// Run through entire row and see if we can stretch it out
					for (int item2 = 0; item2 < columns.get(compare).size(); item2++)
						if (columns.get(column).get(item).Overlap(columns.get(compare).get(item2))) {
							overlap = true;
							break;
						}

					if (!overlap)
						++add;
					else
						// Overlap, block can't be stretched out any more
						break;
				}

				// Increase size of block
				columns.get(column).get(item).SetColumnIndex(column);
				columns.get(column).get(item).SetColumnWidth(add);
			}
		}

		return numberOfColumns;
	}

	/**
	 * Splits only if there are fewer blocks than maxBlocks, some block holds more than one
	 * session, and the total session count fits in maxBlocks.
	 */
	public void SplitBlocks(ArrayList<SessionBlock> blocks, int maxBlocks) {
		if (blocks.size() < maxBlocks) {
			int numberOfSessions = 0;
			boolean splitContainer = true;

			for (int i = 0; i < blocks.size(); i++) {
				if (blocks.get(i).sessionIDs.size() > 1)
					splitContainer = false;
				numberOfSessions += blocks.get(i).sessionIDs.size();
			}
			if (!splitContainer && numberOfSessions <= maxBlocks)
				SplitIntoSessions(blocks, maxBlocks);
		}

		// Trimming always runs, re-deriving each block's start and end from its remaining
		// sessions, which a split leaves stale.
		TrimBlocks(blocks);
	}

	/**
	 * Each block keeps its first session in set order. Every other session moves into a new
	 * single-session block appended to the list, until the list reaches maxBlocks.
	 */
	protected void SplitIntoSessions(ArrayList<SessionBlock> blocks, int maxBlocks) {
		AgendaData agendaData;
		int j;
		long sizeOfBlocks = blocks.size();
		long originalBlockSize = sizeOfBlocks;

		// Bounded by the original size so appended blocks are not revisited.
		for (int i = 0; i < originalBlockSize; i++) {
			j = 0;
			if (blocks.get(i).sessionIDs.size() > 1) {
				// Sessions are removed after the loop, because removing from the set while
				// iterating it would throw ConcurrentModificationException.
				HashSet<String> sessionsToRemove = new HashSet<String>();
				for (String session : blocks.get(i).sessionIDs) {
					if (j > 0) {
						SessionBlock block = new SessionBlock();
						block.sessionIDs.add(session);

						agendaData = new AgendaData();
						GetAgendaItemAndCategory(session, agendaData);
						block.SetCategory(agendaData.GetCategory());
						block.SetStart(agendaData.GetStart());
						block.SetEnd(agendaData.GetStop());
						blocks.add(block);
						sessionsToRemove.add(session);
					}
					++j;
					if (blocks.size() == maxBlocks)
						break;
				}

				for (String session : sessionsToRemove)
					blocks.get(i).sessionIDs.remove(session);
			}
			if (blocks.size() == maxBlocks)
				break;
		}
	}

	protected boolean GetIntersections(ArrayList<SessionBlock> blocks, ArrayList<ArrayList<Intersection>> intersectedBlocks) {
		// Create temporary table in the database for querying results

		// First create table if not already exist
		String createTemporaryTable = "";
		// Times are stored as varchar, so every time comparison here and the sort of times compare
		// strings. Start and end values need one fixed-width format for string order to match time
		// order.
		createTemporaryTable += "CREATE TEMPORARY TABLE IF NOT EXISTS tmp_blocks(";
		createTemporaryTable += "blockid int NOT NULL,";
		createTemporaryTable += "categoryid varchar(200)  NOT NULL,";
		createTemporaryTable += "starttime varchar(20)  NOT NULL,";
		createTemporaryTable += "endtime varchar(20)  NOT NULL,";
		createTemporaryTable += "date varchar(20)  NOT NULL,";
		createTemporaryTable += "subsession int(1) NOT NULL,";
		createTemporaryTable += "overlap int(2) NOT NULL,";
		createTemporaryTable += "count int NOT NULL,";
		createTemporaryTable += "PRIMARY KEY (blockid, categoryid, starttime, endtime, date, subsession)";
		createTemporaryTable += ")";

		epDatabase.Execute(createTemporaryTable);

		// Second, clear table
		epDatabase.Execute("DELETE FROM tmp_blocks");

		HashMap<String, SessionBlock> blockIndex = new HashMap<String, SessionBlock>();

		// Third, insert blocks into temporary table
		String blockIDs = "";
		for (int i = 0; i < blocks.size(); i++) {
			if (blockIDs.length() > 0)
				blockIDs = blockIDs + ",";
			blockIDs += blocks.get(i).GetId();

			blockIndex.put(blocks.get(i).GetId(), blocks.get(i));

			SessionBlock block = blocks.get(i);

			String query = "";
			query += "INSERT INTO tmp_blocks (blockid, categoryid, starttime, endtime, date, subsession, overlap, count) ";
			query += "VALUES ";
			query += "('" + EPUtility.ConditionSearchTermForQuery(block.GetId());
			query += "','" + EPUtility.ConditionSearchTermForQuery(block.GetCategoryId());
			query += "','" + EPUtility.ConditionSearchTermForQuery(String.valueOf(block.GetStartTime()));
			query += "','" + EPUtility.ConditionSearchTermForQuery(String.valueOf(block.GetEndTime()));
			query += "','" + EPUtility.ConditionSearchTermForQuery(String.valueOf(block.GetDate()));
			query += "','" + EPUtility.ConditionSearchTermForQuery(String.valueOf(block.GetSubsession()));
			query += "','" + EPUtility.ConditionSearchTermForQuery(block.GetOverlap());
			query += "','" + EPUtility.ConditionSearchTermForQuery(String.valueOf(block.GetCount()));
			query += "')";

			epDatabase.Execute(query);
		}

		// Fourth, get array of unique start and end times
		String query = "SELECT DISTINCT starttime FROM tmp_blocks WHERE blockid IN (" + blockIDs + ") AND starttime != '' ORDER BY starttime";
		ArrayList<String> startTimes = new ArrayList<String>();
		epDatabase.GetList(query, startTimes);

		String startList = EPUtility.CreateSeparatedString(startTimes, ",", true);

		query  = "SELECT DISTINCT endtime FROM tmp_blocks WHERE blockid IN (" + blockIDs + ") ";
		query += "AND endtime NOT IN (" + startList + ") AND endtime != ''";
		query += " ORDER BY endtime";

		ArrayList<String> endTimes = new ArrayList<String>();
		epDatabase.GetList(query, endTimes);

		// We have the unique set of start and end times, combine them
		ArrayList<String> times = new ArrayList<String>();
		times.addAll(startTimes);
		times.addAll(endTimes);
		Collections.sort(times);

		// Step fifth, go through each unique starttime/endtime and check if any blocks contain that time
		// We know we have an intersection of blocks whenever there's no change
		// Get blocks who start at the same time the interval as this new block does, if any,
		// then create a new interval
		ArrayList<Intersection> blockBundle = new ArrayList<Intersection>();
		// Each time point adds one Intersection with copies of the blocks active there (start <= t
		// < end). When no block started before t and still runs at t, the bundle gathered so far
		// is closed as one interval. Example: A 09:00-10:00, B 09:30-11:00, C 11:00-12:00 give
		// points 09:00, 09:30, 10:00, 11:00, 12:00 and intervals [{A}, {A,B}, {B}] and [{C}]. No
		// block ends after the last point, so the final bundle is always closed there.
		for (int i = 0; i < times.size(); i++) {
			String time = EPUtility.ConditionSearchTermForQuery(times.get(i));
			query  = "SELECT blockid FROM tmp_blocks WHERE blockid IN (" + blockIDs + ") ";
			query += "AND starttime <= '" + time + "' AND endtime > '" + time + "'";

			ArrayList<String> overlapping = new ArrayList<String>();
			epDatabase.GetList(query, overlapping);

			query  = "SELECT blockid FROM tmp_blocks WHERE blockid IN (" + blockIDs + ") ";
			query += "AND starttime < '" + time + "' AND endtime > '" + time + "'";

			ArrayList<String> starting = new ArrayList<String>();
			epDatabase.GetList(query, starting);

			if (starting.size() == 0 && blockBundle.size() > 0) {
				// Add past blocks, we now have an interval
				intersectedBlocks.add(new ArrayList<Intersection>(blockBundle));
				blockBundle.clear();
			}
			if (overlapping.size() == 0) {
				//no blocks associated with starttime
				continue;
			}
			// Add new block to interval, we may have a new one unless future blocks add to this
			ArrayList<SessionBlock> newBlocks = new ArrayList<SessionBlock>();
			for (int j = 0; j < overlapping.size(); j++)
				newBlocks.add(new SessionBlock(blockIndex.get(overlapping.get(j))));

			Intersection newEntry = new Intersection();
			newEntry.count = overlapping.size();
			newEntry.blocks = newBlocks;

			blockBundle.add(newEntry);
		}
		return true;
	}

	/**
	 * Returns 0 when no row matches; a non-integer position throws NumberFormatException.
	 */
	protected int GetCategoryPosition(String categoryID) {
		String query = "";
		query  = "SELECT position FROM categories WHERE name = '" + EPUtility.ConditionSearchTermForQuery(categoryID);
		query += "'";

		String value = epDatabase.GetValue(query);
		if (value.length() > 0)
			return Integer.parseInt(value);
		return 0;
	}

	protected boolean GetAgendaItemAndCategory(String sessionID, AgendaData data) {
		String query = "";

		// Get the session together with all of its categories
		query += "SELECT a.*, GROUP_CONCAT(DISTINCT b.categoryid) AS categoryid FROM agenda a ";
		query += "LEFT OUTER JOIN agenda_category_index b ON a.sessionid = b.sessionid ";
		query += "WHERE a.sessionid = '" + EPUtility.ConditionSearchTermForQuery(sessionID) + "'";

		return epDatabase.GetItem(query, data);
	}
}
