/*
 * Runs keyword search and autocomplete against a dataindex table, whose rows link a word to a tid,
 * a table code eptable, a field index, a freq and a linked tid2. CreateAssociativeQuery builds the
 * SQL for one word across a table and, for agenda, the tables reached through tid2. ExactSearch
 * and ExactSearch2 blank stopwords, then chain one query per word, each limited to the previous
 * word's tids. AutoComplete narrows by the earlier words, then asks for top prefix matches and
 * retries with single-edit variants.
 */
package com.norbera.common.Table;

import com.norbera.common.Data.DefinesData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class DataIndexTable extends EPTable {
	protected NorbeRaDatabase acDatabase = null;
	/**
	 * Both maps stay null until the first GetAssociativeJSON call fills them through
	 * SetupTableFieldsMaps.
	 */
	protected HashMap<String,String> tableFieldsMap = null;
	protected HashMap<String,String> assocTableFieldsMap = null;
	/**
	 * Per-name cache for DataIndexExists. False answers are cached as well as true ones, for the
	 * life of this object.
	 */
	protected HashMap<String,Boolean> dataIndexExists = new HashMap<String,Boolean>();
	protected final int AgendaTableEnum = 0;
	protected final int SpeakersTableEnum = 1;
	protected final int ExhibitorsTableEnum = 2;
	protected final int MediaTableEnum = 3;
	protected final int MembersTableEnum = 4;
	protected final int CustomTableEnum = 5;

	DataIndexTable(NorbeRaDatabase epdb, String tname)
	{
		super(epdb, tname);
		tablePrimaryKey = "";
	}

	@Override
	public TableData createDataObject() {
		return new DefinesData();
	}	

public void SetAutoCompleteDatabase(NorbeRaDatabase db)
{
	if (db != null)
	{
		acDatabase = db;
		db.Execute("PRAGMA case_sensitive_like=ON;");
	}
}

public String GetAssociativeJSON(String tableStr)
{
	if (tableFieldsMap == null)
	{
		tableFieldsMap = new HashMap<String,String>();
		assocTableFieldsMap = new HashMap<String,String>();
		SetupTableFieldsMaps();
	}
	
	ArrayList<String> tables = new ArrayList<String>();
	// The requested table comes first, so its entry comes from assocTableFieldsMap, while the
	// associated tables use tableFieldsMap.
	GetAssociativeTables(tableStr, tables);
	// For agenda the result is {"agenda":[4 agenda fields], "speakers":[5 fields], "exhibitors":[4
	// fields], "media":["name","description"]}. For speakers alone it is
	// {"speakers":["lastname","firstname","title","org"]}.
	String fields = "{";
	for (int i=0;i<tables.size();i++)
	{
		String tableFields;
		if (i > 0)
		{
			tableFields = tableFieldsMap.get(tables.get(i));
			fields += ", ";
		}
		else
		{
			tableFields = assocTableFieldsMap.get(tables.get(i));
		}
		fields += "\"";
		fields += tables.get(i);
		fields += "\"";
		fields += ":";
		fields += tableFields;
	}
	
	fields += "}";
	return fields;
}

public boolean DataIndexExists(String tableStr)
{	
	if (dataIndexExists.containsKey(tableStr))
	{
		return dataIndexExists.get(tableStr).booleanValue();
	}
	else
	{
		String query = "SELECT * FROM dataindex WHERE eptable=";
		// An unknown table name yields -1 here.
		query += GetTableEnum(tableStr);
		query += " LIMIT 1 OFFSET 0";
		ArrayList<String> values = new ArrayList<String>();
		epDatabase.GetList(query, values);
		boolean exists = false;
		
		if (values.size() > 0)
		{
			exists = true;
		}
		
		dataIndexExists.put(tableStr, exists);
		return exists;
	}	
}

protected void CreateExcludeQuery(ArrayList<String> words, ArrayList<String> tables, String query[])
{
	String items = EPUtility.CreateSeparatedString(words, ",", true);
	
	for (int i=0;i<tables.size();i++)
	{
		int tableEnum = GetTableEnum(tables.get(i));
		
		if (i == 0)
		{
			// The first table is the primary one, so its matches are excluded by their own tid.
			query[0] += "tid NOT IN (SELECT DISTINCT tid FROM dataindex WHERE eptable=" + tableEnum;			
			query[0] += " AND word IN (";
			query[0] += items;
			query[0] += ") GROUP BY tid)";
		}
		else if (i == 1)
		{
			// All associated tables share one subquery over tid2, with their eptable tests ORed
			// together. The parenthesis opened here is closed after the loop, giving for agenda,
			// speakers, exhibitors "... AND (eptable=1 OR eptable=2) GROUP by tid2)".
			query[0] += " AND tid NOT IN (SELECT DISTINCT tid2 as tid FROM dataindex WHERE word IN (";
			query[0] += items;
			query[0] += ") AND (eptable=" + tableEnum;
		}
		else
		{
			query[0] += " OR eptable=" + tableEnum;	
		}		
	}
	
	if (tables.size() > 1)
	{
		query[0] += ") GROUP by tid2)";
	}
}

protected void CreateAssociativeQuery(String word, ArrayList<String> excludeWords, String tableStr, ArrayList<String> tidsCombined, ArrayList<String> tidsSeparate, String query[], boolean getField, boolean expandTables, boolean getFrequencyZeroHits)
{
	ArrayList<String> tables = new ArrayList<String>();
	// With expandTables, the primary table is followed by its associated tables, each becoming one
	// UNION branch.
	if (expandTables)
	{
		GetAssociativeTables(tableStr, tables);
	}
	else
	{
		tables.add(tableStr);
	}
	String items = EPUtility.CreateSeparatedString(tidsCombined, ",", true);

	query[0] = "SELECT DISTINCT tid FROM (";

	for (int i=0;i<tables.size();i++)
	{
		String epTable = "";

		if (i > 0)
		{
			query[0] += " UNION ";
		}

		// The eptable test is added only when a table name is given. An empty name searches every
		// table.
		if (tableStr != null && !tableStr.equals(""))
		{
			epTable = " eptable='" + GetTableEnum(tables.get(i));
			epTable += "' AND ";
		}

		if (i == 0)
		{
			if (getField)
			{
				query[0] += "SELECT DISTINCT tid, eptable, field FROM dataindex WHERE " + epTable;
			}
			else
			{
				query[0] += "SELECT DISTINCT tid FROM dataindex WHERE " + epTable;
			}
			query[0] += " word='";
			// Single quotes are doubled because the word sits inside a quoted SQL literal.
			query[0] += word.replace("'", "''");
			query[0] += "'";

			if (tidsCombined.size() > 0)
			{
				query[0] += " AND tid IN (";
				query[0] += items;
				query[0] += ")";
			}
			if (!getFrequencyZeroHits)
			{
				query[0] += " AND freq<>0 ";
			}			
			query[0] += " GROUP BY tid";
		}
		else
		{
			if (getField)
			{
				query[0] += "SELECT DISTINCT tid2 as tid, eptable, field FROM dataindex WHERE " + epTable;
			}
			else
			{
				query[0] += "SELECT DISTINCT tid2 as tid FROM dataindex WHERE " + epTable;
			}

			String escapedWord = word;
			escapedWord = escapedWord.replace("'", "''");
			// Associated rows point at the primary record through tid2, which is returned as tid
			// so all branches UNION into one column. Rows with an empty tid2 are skipped.
			query[0] += " tid2 <> '' AND word='";
			query[0] += escapedWord;
			query[0] += "'";

			// The count admits field indexes 0 to count-1. Speakers gives (field=0 OR field=1 OR
			// field=2 OR field=3), exhibitors gives (field=0), and agenda adds no field test.
			int fieldCount = GetAssocTableFieldCount(tables.get(i));

			if (fieldCount > 0)	// Limit keyword routing by field
			{
				query[0] += " AND (";

				for (int j=0;j<fieldCount;j++)
				{
					if (j > 0)
					{
						query[0] += " OR ";
					}
					
					query[0] += "field=";
					query[0] += j;
				}

				query[0] += ")";
			}

			if (tidsCombined.size() > 0)
			{
				query[0] += " AND tid2 IN (";
				query[0] += items;
				query[0] += ")";
			}
			if (!getFrequencyZeroHits)
			{
				query[0] += " AND freq<>0 ";
			}
			query[0] += " GROUP BY tid2";
		}
	}

	if (getField)
	{
		query[0] += " ORDER BY eptable, MIN(field)) as tid";
	}
	else
	{
		query[0] += ") as tid";
	}

	boolean first = true;

	if (excludeWords.size() > 0)
	{
		query[0] += " WHERE ";
		first = false;
		CreateExcludeQuery(excludeWords, tables, query);
	}

	// A null tidsSeparate adds no condition, whereas an empty list writes tid IN (), which matches
	// no rows.
	if (tidsSeparate != null)
	{
		if (first)
		{
			query[0] += " WHERE ";			
		}
		else
		{
			query[0] += " AND ";
		}

		if (tidsSeparate.size() > 0)
		{
			String second = EPUtility.CreateSeparatedString(tidsSeparate, ",", true);
			query[0] += "tid IN (";
			query[0] += second;
			query[0] += ")";
		}
		else
		{
			query[0] += "tid IN ()";
		}
	}
}

public int ExactSearch(String keywordsTableEnum, ArrayList<String> words, ArrayList<String> excludeWords, ArrayList<String> resultTids, ArrayList<String> tidsSeparate, boolean getField, boolean expandTables, boolean getFrequencyZeroHits)
{
	boolean first = true;
	ArrayList<String> lwords = new ArrayList<String>();
	lwords.addAll(words);

	if (words.size() > 0)
	{
		ArrayList<String> wordsToRemove = new ArrayList<String>();
		String ss = "SELECT word FROM dataindex_stopwords WHERE word IN (";
		String items = EPUtility.CreateSeparatedString(words, ",", true);
		ss += items;
		ss += ") GROUP BY word";
		
		// Stopwords are blanked rather than removed, and the loop below skips the blanks.
		GetDataindexDb().GetList(ss, wordsToRemove, false);
		
		for (int i=0;i<wordsToRemove.size();i++)
		{
			for (int j=0;j<lwords.size();j++)
			{
				if (lwords.get(j).equals(wordsToRemove.get(i)))
				{
					lwords.set(j, "");
				}
			}
		}
	}

	// For the words "the, main, stage" with "the" a stopword, main is queried first, then stage is
	// limited to main's tids, leaving only the tids that match both.
	for (int j=0;j<lwords.size();j++)
	{
		if (lwords.get(j).length() == 0)
		{
			continue;
		}
		
		String ss[] = new String[1];
		CreateAssociativeQuery(lwords.get(j), excludeWords, keywordsTableEnum, resultTids, tidsSeparate, ss, getField, expandTables, getFrequencyZeroHits);
		
		// resultTids is both input and output: its initial contents limit the first word, and each
		// query replaces it. Once a word finds nothing, the remaining words are skipped, because
		// an empty list would drop the tid IN limit and widen the result.
		if (first || resultTids.size() > 0)
		{
			first = false;
			resultTids.clear();
			GetDataindexDb().GetList(ss[0], resultTids, false);
		}
	}

	return resultTids.size();
}

public int ExactSearch2(String keywordsTableEnum, ArrayList<String> words, ArrayList<String> excludeWords, String query[], boolean expandTables, boolean getFrequencyZeroHits)
{	
	ArrayList<String> hits = new ArrayList<String>();
	boolean first = true;
	ArrayList<String> lwords = new ArrayList<String>();
	lwords.addAll(words);
	
	if (words.size() > 0)
	{
		ArrayList<String> wordsToRemove = new ArrayList<String>();
		String ss = "SELECT word FROM dataindex_stopwords WHERE word IN (";
		String items = EPUtility.CreateSeparatedString(words, ",", true);
		ss += items;
		ss += ") GROUP BY word";
		
		GetDataindexDb().GetList(ss, wordsToRemove, false);
		
		for (int i=0;i<wordsToRemove.size();i++)
		{
			for (int j=0;j<lwords.size();j++)
			{
				if (lwords.get(j).equals(wordsToRemove.get(i)))
				{
					lwords.set(j, "");
				}
			}
		}
	}

	for (int j=0;j<lwords.size();j++)
	{
		if (lwords.get(j).length() == 0)
		{
			continue;
		}
		
		String ss[] = new String[1];
		// Stops at the first word with no hits, so the method returns 0.
		if (!first && hits.size() == 0)
		{
			break;
		}
		first = false;
		// hits is passed in before it is cleared, so the new query is limited to the previous
		// word's tids.
		CreateAssociativeQuery(lwords.get(j), excludeWords, keywordsTableEnum, hits, null, ss, false, expandTables, getFrequencyZeroHits);
		hits.clear();
		// query[0] ends up holding the SQL of the last word queried.
		query[0] = ss[0];
		GetDataindexDb().GetList(ss[0], hits, false);
	}

	return hits.size();
}

/**
 * Appends every string one edit away from word: n deletions, n-1 swaps, 26n substitutions and
 * 26(n+1) insertions over a to z. "cat" gives 3+2+78+104 = 187 entries, duplicates included, since
 * replacing a letter with itself returns the word.
 */
protected void DisturbWord(String word, ArrayList<String> moreWords)
{
	//where one char is removed
	for (int j=0;j<word.length();j++)
	{
		String ss = word.substring(0, j);
		ss += word.substring(j + 1);
		ss = ss.replace("'", "''");
		moreWords.add(ss);
	}
	//where chars are switched
	for (int j=0;j<word.length() - 1;j++)
	{
		String ss = word.substring(0, j);
		ss += word.charAt(j + 1);
		ss += word.charAt(j);
		ss += word.substring(j + 2);
		ss = ss.replace("'", "''");
		moreWords.add(ss);
	}
	//where a char is replaced or inserted
	for (char j='a';j<='z';j++)
	{
		for (int k=0;k<word.length();k++)
		{
			String ss = word.substring(0, k);
			ss += j;
			ss += word.substring(k + 1);
			ss = ss.replace("'", "''");
			moreWords.add(ss);
		}
		
		for (int k=0;k<word.length() + 1;k++)
		{
			String ss = word.substring(0, k);
			ss += j;
			ss += word.substring(k);
			ss = ss.replace("'", "''");
			moreWords.add(ss);
		}
	}	
}

protected String BuildAutocompleteQuery(String tableStr, ArrayList<String> lwords, ArrayList<String> excludeWords, ArrayList<String> tids)
{	
	int tableEnum = GetTableEnum(tableStr);
	boolean hasTableEnum = (tableStr == null || tableStr.isEmpty()) ? false:true;
	String query[] = new String[1];
	query[0] = "SELECT DISTINCT word, SUM(freq) FROM dataindex";
	
	// A table name brings in the WHERE clause from GetAssociativeFieldQueryStr, which the word
	// test then joins with AND.
	if (tableStr.length() > 0)
	{
		query[0] += GetAssociativeFieldQueryStr(tableStr);
		query[0] += " AND ";
	}
	else
		query[0] += " WHERE ";
	
	// One word is matched as a prefix. Several words, such as DisturbWord's variants, are matched
	// exactly.
	if (lwords.size() == 1)
	{
		query[0] += "word LIKE '";
		String escapedWord = lwords.get(0);
		escapedWord = escapedWord.replace("'", "''");
		query[0] += escapedWord;
		query[0] += "%'";
	}
	else
	{
		String second = EPUtility.CreateSeparatedString(lwords, ",", true);
		query[0] += "word IN (";
		query[0] += second;
		query[0] += ")";
	}
	// Known tids keep primary rows by tid and other tables' rows by tid2, e.g. AND ((tid IN (...)
	// AND eptable=0) OR (tid2 IN (...) AND eptable<>0)).
	if (tids.size() > 0)
	{
		String second = EPUtility.CreateSeparatedString(tids, ",", true);
		query[0] += " AND ((tid IN (";
		query[0] += second;
		query[0] += ") ";
		
		if (hasTableEnum)
		{
			query[0] += " AND eptable=" + tableEnum + ") OR (tid2 IN (";
			query[0] += second;
			query[0] += ") AND eptable<>" + tableEnum;
		}
		query[0] += "))";
	}

	// Words are ranked by total freq, and only the top 5 are kept.
	query[0] += " GROUP BY word ORDER BY SUM(freq) DESC LIMIT 5";
	query[0] += " OFFSET 0";

	return query[0];
}

public int AutoComplete(String keywordsTableEnum, String keyWord, ArrayList<String> keyWords, ArrayList<String> excludeWords, ArrayList<String> resultKeywords, String errorMessage[])
{
	ArrayList<String> resultTids = new ArrayList<String>();

	// Every word but the last is searched exactly, with no exclusions and with zero-frequency hits
	// allowed, and the resulting tids limit the suggestions. With one word or fewer, resultTids
	// stays empty and nothing is limited.
	if (keyWords.size() > 1)
	{
		ArrayList<String> noExcludeWords = new ArrayList<String>();
		ArrayList<String> lkeyWords = new ArrayList<String>();
		
		for (int i=0;i<keyWords.size() - 1;i++)
		{
			lkeyWords.add(keyWords.get(i));
		}

		ExactSearch(keywordsTableEnum, lkeyWords, noExcludeWords, resultTids, null, false, false, true);
	}

	ArrayList<String> lkeyWord = new ArrayList<String>();
	lkeyWord.add(keyWord);
	String queryString = BuildAutocompleteQuery(keywordsTableEnum, lkeyWord, keyWords, resultTids);
	String queryStrings[] = new String[1];
	queryStrings[0] = queryString;

	if (GetDataindexDb().GetList(queryStrings[0], resultKeywords, true))
	{
		if (resultKeywords.size() > 0)
		{
			return resultKeywords.size();
		}
		else
		{
			// no hits, retry with misspelled variants of the word
			ArrayList<String> moreWords = new ArrayList<String>();
			DisturbWord(keyWord, moreWords);
			queryString = BuildAutocompleteQuery(keywordsTableEnum, moreWords, keyWords, resultTids);
			queryStrings[0] = queryString;

			if (GetDataindexDb().GetList(queryStrings[0], resultKeywords, true))
			{
				if (resultKeywords.size() > 0)
				{
					return resultKeywords.size();
				}
				else
				{
					errorMessage[0] = "GetList misspelled failed";
				}
			}
			else
			{
				errorMessage[0] = "GetList misspelled error";
			}
		}
	}
	else
	{
		errorMessage[0] = "GetList autocomplete failed";
	}

	// Each failure path returns 0, with errorMessage[0] telling a failed query apart from an empty
	// result.
	return 0;
}

protected int GetTableEnum(String tnameString)
{
	// A null name throws NullPointerException, and unrecognised names map to -1.
	if (tnameString.equals("agenda"))
		return AgendaTableEnum;
	else if (tnameString.equals("speakers"))	
		return SpeakersTableEnum;
	else if (tnameString.equals("exhibitors"))	
		return ExhibitorsTableEnum;
	else if (tnameString.equals("media"))	
		return MediaTableEnum;
	else if (tnameString.equals("members"))	
		return MembersTableEnum;
	else if (tnameString.equals("custom"))	
		return CustomTableEnum;
	
	return -1;
}

protected int GetTableFieldCount(String tableName)
{
	if (tableName == null)
	{
		return 0;
	}
	else if (tableName.equals("agenda"))
	{
		return 4;
	}
	else if (tableName.equals("speakers"))
	{
		return 5;
	}
	else if (tableName.equals("exhibitors"))
	{
		return 4;
	}
	else if (tableName.equals("media"))
	{
		return 2;
	}
	else if (tableName.equals("members"))
	{
		return 5;
	}
	else if (tableName.equals("custom"))
	{
		return 2;
	}
	return 0;
}

/**
 * Gives the number of leading field indexes an associated table may match on. A value of 0 means
 * no field test.
 */
protected int GetAssocTableFieldCount(String tableName)
{
	if (tableName == null)
	{
		return 0;
	}
	else if (tableName.equals("agenda"))
	{
		return 0;
	}
	else if (tableName.equals("speakers"))
	{
		return 4;
	}
	else if (tableName.equals("exhibitors"))
	{
		return 1;
	}
	else if (tableName.equals("media"))
	{
		return 1;
	}
	else if (tableName.equals("members"))
	{
		return 0;
	}
	else if (tableName.equals("custom"))
	{
		return 1;
	}
	return 0;
}

protected void GetAssociativeTables(String tableName, ArrayList<String> results)
{
	results.add(tableName);

	if (tableName.equals("agenda"))
	{
		results.add("speakers");
		results.add("exhibitors");
		results.add("media");
	}
}

/**
 * For agenda this yields WHERE ((eptable=0) OR (epTable=1 AND tid2 <> '' AND (field=0 OR field=1
 * OR field=2 OR field=3)) OR (epTable=2 AND tid2 <> '' AND (field=0)) OR (epTable=3 AND tid2 <> ''
 * AND (field=0))). The primary table matches on any field.
 */
protected String GetAssociativeFieldQueryStr(String tableName)
{
	String str = "";
	ArrayList<String> tables = new ArrayList<String>();
	GetAssociativeTables(tableName, tables);
	
	for (int i=0;i<tables.size();i++)
	{
		int fieldCount = 0;

		if (i == 0)
		{
			fieldCount = GetTableFieldCount(tables.get(i));
			str += " WHERE ((eptable=";
			str += GetTableEnum(tables.get(i));
		}
		else
		{
			fieldCount = GetAssocTableFieldCount(tables.get(i));
			str += " OR (epTable=";
			str += GetTableEnum(tables.get(i));
			str += " AND tid2 <> ''";
		}

		if (fieldCount > 0 && i > 0)
		{
			str += " AND (";

			for (int j=0;j<fieldCount;j++)
			{
				if (j > 0)
				{
					str += " OR ";
				}
				str += "field=";
				str += j;
			}

			str += ")";
		}
		str += ")";
	}
	str += ")";

	return str;
}

/**
 * Both maps must already be allocated. The values are JSON arrays copied verbatim into the output
 * of GetAssociativeJSON.
 */
protected void SetupTableFieldsMaps()
{
	// List of fields per table
	tableFieldsMap.put("agenda", "[\"title\",\"description\",\"sessnum\",\"location\"]");
	assocTableFieldsMap.put("agenda", "[\"title\",\"description\",\"sessnum\",\"location\"]");

	// List of fields per table
	tableFieldsMap.put("speakers", "[\"lastname\",\"firstname\",\"title\",\"org\",\"description\"]");
	tableFieldsMap.put("members", "[\"lastname\",\"firstname\",\"title\",\"org\",\"description\"]");

	assocTableFieldsMap.put("speakers", "[\"lastname\",\"firstname\",\"title\",\"org\"]");
	assocTableFieldsMap.put("members", "[\"lastname\",\"firstname\",\"title\",\"org\"]");

	// List of fields per table exhibitors
	tableFieldsMap.put("exhibitors", "[\"title\",\"type\",\"description\",\"location\"]");
	assocTableFieldsMap.put("exhibitors", "[\"title\"]");

	// List of fields per table media
	tableFieldsMap.put("media", "[\"name\",\"description\"]");
	assocTableFieldsMap.put("media", "[\"name\",\"description\"]");

	// List of fields per table custom
	tableFieldsMap.put("custom", "[\"name\",\"description\"]");
	assocTableFieldsMap.put("custom", "[\"name\",\"description\"]");
}

private NorbeRaDatabase GetDataindexDb()
{
	return acDatabase == null ? epDatabase : acDatabase;
}

}
