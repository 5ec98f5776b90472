/*
 * Keeps filter selectors as a map from field name to SelectorVal, which holds a value and an
 * optional wrapper. initWithURN clears the map and then fills it from a URN. It keeps only values
 * that parse as sub-value lists and, when approvedfields is given, whose name is listed. Add
 * updates an existing key in place through Set or inserts a new SelectorVal. Merge adds only keys
 * missing here, and the Num overloads count keys while leaving out those given. The copy
 * constructor shares the map with its source, while Copy builds a new map.
 */
package com.norbera.common;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SelectorSet 
{
	private static final String TAG = "SelectorSet";

	protected HashMap<String,SelectorVal> selectorMap = new HashMap<String,SelectorVal>();
	
	////////////////////////////////////////////////////////////////////////
	public SelectorSet()
	{
	}

	////////////////////////////////////////////////////////////////////////
	// shares the underlying map
	public SelectorSet(SelectorSet s)
	{
		// Both objects then hold the same map, so adding or removing through either shows in both.
		selectorMap = s.selectorMap;
	}

	////////////////////////////////////////////////////////////////////////
	// returns an AgendaSelectorSet holding a shallow copy of the map
	public SelectorSet Copy()
	{
		// The new map still holds the same SelectorVal objects, so Set on a shared key changes the
		// value in both sets.
		SelectorSet ss = new AgendaSelectorSet();
		ss.selectorMap = new HashMap<String,SelectorVal>(selectorMap);
		return ss;
	}

	////////////////////////////////////////////////////////////////////////
	public void Merge(SelectorSet s2)
	{
		// Keys already present here win; e.g. this {a:1} merged with {a:2, b:3} gives {a:1, b:3}.
		// Merged entries get an empty wrapper, since Add(key, value) is used.
		for (Map.Entry<String, SelectorVal> entry : s2.GetMap().entrySet()) 
		{
			// lookup value for key s2 in original map
			// if not found, then update the original value
			// otherwise leave it 

			if (IsSet(entry.getKey()) == false) {
				Add(entry.getKey(), entry.getValue().GetValue());
			}
		}
	}	

	////////////////////////////////////////////////////////////////////////
	public boolean initWithURN(String urn, ArrayList<String> approvedfields)
	{
		// Passes false, so values marked ##DISABLE## are kept.
		return initWithURN(urn, approvedfields, false);
	}

	////////////////////////////////////////////////////////////////////////
	// when bOnlyFirstSelector is set, values marked ##DISABLE## are skipped
	public boolean initWithURN(String urn, ArrayList<String> approvedfields, boolean bOnlyFirstSelector)
	{
		// The map is cleared first, so a URN that fails to parse leaves the set empty and returns
		// false.
		Clear();

		boolean bAdded = false;
		
		if (urn.length() > 0) {
			String pairsType[] = new String[1];
			String pairsVal[] = new String[1];
			ArrayList<String> otherValues = new ArrayList<String>();
			
			if (EPUtility.ParseURNForTypeAndActivity(urn, pairsType, pairsVal, otherValues) == false) {
				return false;
			}
			
			for (int i = 0; i < otherValues.size(); i++) {

				String nameValue[] = new String[1];
				String serverValue[] = new String[1];			
					
				// Each extra URN value is split into a field name and a server value; values that
				// fail this split are skipped.
				if (EPUtility.ParseURNValue(otherValues.get(i), nameValue, serverValue) == true) {
					if (bOnlyFirstSelector) {
						if (serverValue[0].equals("##DISABLE##")) {
							continue;
						}
					}

					String name = nameValue[0];
					ArrayList<String> valueList = new ArrayList<String>();
							
					// The sub-value parse only decides whether to keep the entry; the stored value
					// is the raw serverValue, not the parsed list.
					if (EPUtility.ParseURNSubValue(serverValue[0], valueList) == true) {
						if (approvedfields != null) {
							boolean bFound = false;
										
							for (int j = 0; j < approvedfields.size(); j++) {
								if (approvedfields.get(j).equals(name)) {
									bFound = true;
									break;
								}
							}
										
							if (bFound == false) {
								continue;
							} else { // within field set
								Add(name, serverValue[0]);
							}
									
						} else {
							Add(name, serverValue[0]);
						}

						// True once at least one value is stored; names outside approvedfields
						// reach the continue above and do not count.
						bAdded = true;
					}
							
				}
				
			}
		}

		return bAdded;
	}



	////////////////////////////////////////////////////////////////////////
	public String GetValueListAsString()
	{
		LogUtil.i(TAG, "SelectorSet");
		String valueList = "";
		int count = 0;
		
    		// Flattens the sub-values of all entries into one ","-joined string, in HashMap
    		// iteration order rather than insertion order.
    		for (Map.Entry<String, SelectorVal> entry : selectorMap.entrySet()) 
		{	
			ArrayList<String> vals = new ArrayList<String>();
			
			if (EPUtility.ParseURNSubValue(entry.getValue().GetValue(), vals) == true) {
				for (int j = 0; j < vals.size(); j++) {
					if (count > 0) {
						valueList += ",";
					}
					valueList += vals.get(j);
					count++;
				}
			}
		}
		
		return valueList;
	}

	////////////////////////////////////////////////////////////////////////
	// debug
	public void Print()
	{
		LogUtil.i(TAG, "SelectorSet");

		for (Map.Entry pair : selectorMap.entrySet()) {
			if (App.data().defines().EP_DEBUG) {
				System.out.println(pair.getKey() + " = " + ((SelectorVal) pair.getValue()).GetValue());
			}
		}
	}	
	
	////////////////////////////////////////////////////////////////////////
	public boolean Empty()
	{
		return (selectorMap.size() == 0);
	}
	
	////////////////////////////////////////////////////////////////////////
	public int Num()
	{
		if (selectorMap == null) {
			return 0;
		} else {
			return selectorMap.size();
		}
	}

	////////////////////////////////////////////////////////////////////////
	public int Num(String key)
	{
		// E.g. a set holding a, b and c gives 2 for "b" and 3 for "x".
		if ((key != null) && (key.length() > 0) && (selectorMap.keySet().contains(key) == true)) {
			return (Num() - 1);
		} else {
			return Num();
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	public int Num(Collection<String> keys)
	{
		// Each listed key that is set lowers the count by one; e.g. {a, b, c} with [b, x] gives 2.
		if ((keys != null) && (keys.size() > 0)) {
			int absSelectorCount = Num();
			
			for(Object key : keys)
			{
				if (IsSet(key.toString()) == true) {
					absSelectorCount--;
				}
			}
			
			return absSelectorCount;
		} else {
			return Num();
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	public boolean IsSet(String key)
	{
		SelectorVal sv = selectorMap.get(key);
		if (sv != null) {
			return true;
		} else {
			return false;
		}
	}
	                                       	
	////////////////////////////////////////////////////////////////////////
	public void SetMatchingFieldList(ArrayList<String> fields, ArrayList<String> values)
	{
		// Appends to the caller's list without clearing it, one name per field that is set, in the
		// order of fields.
		for (int i = 0; i < fields.size(); i++) {
			SelectorVal sv = selectorMap.get(fields.get(i));
			if (sv != null) {
				values.add(sv.GetName());
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	public void SetSelectorFieldList(ArrayList<String> fields)
	{
                for (Map.Entry pair : selectorMap.entrySet()) {
			fields.add((String) pair.getKey());
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	// Useful for DB ops individual selectors
	public ArrayList<String> GetKeys()
	{
		// Returns a new list, so changing it does not touch the map.
		return new ArrayList<String>(selectorMap.keySet());
	}	
	
	////////////////////////////////////////////////////////////////////////
	public String GetField(int idx)
	{
		// Index follows HashMap iteration order; an index past the end gives "".
		int count = 0;
                for (Map.Entry<String,SelectorVal> pair : selectorMap.entrySet()) {
			if (count == idx) {
				return pair.getValue().GetName();
			}
			count++;
		}
		
		return "";
	}	
	
	////////////////////////////////////////////////////////////////////////
	public HashMap<String, SelectorVal> GetMap()
	{
		// Returns the live map, not a copy.
		return selectorMap;
	}
	
	////////////////////////////////////////////////////////////////////////
	public void Clear()
	{
		selectorMap.clear();
	}

	////////////////////////////////////////////////////////////////////////
	public boolean Add(String key,
	                   String value,
	                   String wrapper)
	{
		// Always returns true: an existing key is updated through Set, and otherwise a new
		// SelectorVal is stored with the given wrapper.
		if (Set(key, value, wrapper) == false) {
			SelectorVal sv = new SelectorVal();
	
			sv.SetName(key);
	
			sv.SetValue(value);
			sv.SetWrapper(wrapper);
			selectorMap.put(key, sv);
		}

		return true;
	}
	
	////////////////////////////////////////////////////////////////////////
	public boolean Add(String key,
	                   String value)
	{
		return Add(key, value, "");
	}

	////////////////////////////////////////////////////////////////////////
	public boolean Remove(String key)
	{
		SelectorVal sv = selectorMap.remove(key);
		if (sv != null) {
			return true;
		} else {
			return false;
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	public boolean Clear(String filName)
	{
		// Same as Remove.
		return Remove(filName);
	}

	////////////////////////////////////////////////////////////////////////
	boolean Set(String key,
	            String newValue,
	            String wrapper)
	{
		SelectorVal sv = selectorMap.get(key);
		if (sv != null) {
			sv.SetValue(newValue);

			// An empty wrapper leaves the existing one unchanged, so Add(key, value) on a present
			// key keeps any wrapper set earlier.
			if (wrapper.equals("") == false)
            	sv.SetWrapper(wrapper);

			return true;
		} else {
			return false;
		}
	}

	////////////////////////////////////////////////////////////////////////
	public boolean Set(String key,
	           String newValue)
	{
		return Set(key, newValue, "");
	}

	////////////////////////////////////////////////////////////////////////
	public String GetValue(String key)
	{
		// An absent key gives "", the same result as a stored empty value.
		SelectorVal sv = selectorMap.get(key);
		if (sv != null) {
			return sv.GetValue();
		} else {
			return "";
		}
	}

	////////////////////////////////////////////////////////////////////////
	public String GetWrapper(String key)
	{
		SelectorVal sv = selectorMap.get(key);
		if (sv != null) {
			return sv.GetWrapper();
		} else {
			return "";
		}
	}
	
}
