/*
 * Adds fast-scroll section indexing to the expandable list adapter by forwarding every
 * SectionIndexer call to the alphabet indexer of its speaker data source.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.widget.SectionIndexer;

import com.norbera.common.DataSources.SpeakerDataSource;

public class SpeakerAdapter extends EPExpListAdapter implements SectionIndexer
{
	@SuppressWarnings("unused")
	private final static String TAG = "SpeakerAdapter";

	public SpeakerAdapter(Activity c, SpeakerDataSource ds)
	{
		super(c, ds);
	}

	/**
	 * These casts assume mDataSource is the SpeakerDataSource passed to the constructor, and the
	 * section and position mapping comes entirely from its indexer.
	 */
	@Override
	public int getPositionForSection(int section) 
	{
		return ((SpeakerDataSource)mDataSource).getAlphaIndexer().getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) 
	{
		return ((SpeakerDataSource)mDataSource).getAlphaIndexer().getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() 
	{
		return ((SpeakerDataSource)mDataSource).getAlphaIndexer().getSections();
	}
}
