package com.norbera.common;

import android.database.Cursor;

import com.norbera.common.Data.BlocksData;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashSet;

//
// Class: SessionBlock
//
// Description:
// This is used in two different ways:
// 1. When adding this as a block itself, where it is never modified
// 2. When combining multiple blocks, this is used as the controller to combine them into
public class SessionBlock extends BlocksData {
    // used when this block goes through the process of being merged with other blocks
    public HashSet<String> sessionIDs = new HashSet<String>(); // session ids merged into this block
    /**
     * Includes this block's own id, which Init adds. Being a set, an id merged in twice is kept
     * once.
     */
    public HashSet<String> blockIDs = new HashSet<String>(); // ids of the blocks merged into this one

    /**
     * Sub blocks gathered by AddBlock. They stay here until Flatten copies their blank-field
     * values up and clears the list.
     */
    public ArrayList<SessionBlock> blocks = new ArrayList<SessionBlock>();

    protected String title2 = "";
    protected String color = "";
    protected String location = "";
    /**
     * -1 means the minutes-since-midnight value has not been worked out yet. It is filled lazily
     * on first read, or at once by SetStart/SetEnd.
     */
    protected int startInt = -1;
    protected int endInt = -1;
    protected int columnWidth = 1;
    protected int columnIndex = 0; // 0-based

    public SessionBlock() {
    }

    /**
     * Copies through SetStart/SetEnd so the minute caches are filled. Sub blocks, column width and
     * column index are not copied and keep their defaults.
     */
    public SessionBlock(SessionBlock in) {
        idVal = in.GetId();
        categoryId = in.GetCategoryId();
        SetStart( in.GetStartTime() );
        SetEnd( in.GetEndTime() );
        date = in.GetDate();
        subsession = in.GetSubsession();
        overlap = in.GetOverlap();
        count = in.GetCount();
        title2 = in.GetTitle2();
        color = in.GetColor();
        location = in.GetLocation();
        sessionIDs.addAll( in.sessionIDs );
        blockIDs.addAll( in.blockIDs );
    }

    /**
     * Assigns start/end directly, so startInt/endInt stay -1 until the first GetStartInt/GetEndInt
     * call.
     */
    public SessionBlock( String id, String sdate, String stitle2, String sstart, String send, String scolor, String loc ) {
        idVal = id;
        date = sdate;
        title2 = stitle2;
        start = sstart;
        end = send;
        color = scolor;
        location = loc;
    }

    @Override
    public boolean Init( Cursor cursor ) {

        if ( super.Init( cursor ) == false ) {
            return false;
        }

        // drop any previously merged sub blocks
        blocks.clear();

        // add the base id to the block ids
        blockIDs.clear();
        blockIDs.add( idVal );

        // also, find all the SessionIDs that were merged together for this block
        sessionIDs.clear();
        String tmp = cursor.getString( cursor.getColumnIndex( "sessionids" ) );
        // An empty column still splits into one empty string, so sessionIDs then holds a single ""
        // entry.
        String[] ids = tmp.split( "," );
        for ( int i = 0; i < ids.length; i++) {
            sessionIDs.add( ids[i] );
        }

        return true;
    }

    // pre-save time minute values
    public int GetStartInt() {
        if ( startInt == -1 ) {
            // need to convert this
            startInt = EPUtility.TimeSinceMidnight(start);
        }
        return startInt;
    }

    public void SetStart(String in) {
        start = in;
        startInt = EPUtility.TimeSinceMidnight(start);
    }

    public int GetEndInt() {
        if ( endInt == -1 ) {
            // need to convert this
            endInt = EPUtility.TimeSinceMidnight(end);
        }
        return endInt;
    }

    public void SetEnd(String in) {
        end = in;
        endInt = EPUtility.TimeSinceMidnight(end);
    }

    public boolean IsSubsession() {
        // Only the exact value "1" counts as a subsession.
        return subsession.equals( "1" );
    }

    public void SetCategory(String in) {
        categoryId = in;
    }

    public int GetColumnIndex() {
        return columnIndex;
    }

    public void SetColumnIndex(int in) {
        columnIndex = in;
    }

    public int GetColumnWidth() {
        return columnWidth;
    }

    public void SetColumnWidth(int in) {
        columnWidth = in;
    }

    public String GetColor() {
        return color;
    }

    public void SetColor(String in) {
        // An empty value is ignored, so merging can never blank out a color that is already set.
        if ( in.length() > 0 ) {
            color = in;
        }
    }

    public String GetLocation() {
        return location;
    }

    public void SetLocation(String in) {
        if ( in.length() > 0 ) {
            location = in;
        }
    }

    public String GetTitle2() {
        return title2;
    }

    public void SetTitle2(String in) {
        if ( in.length() > 0 ) {
            title2 = in;
        }
    }

    public boolean Overlap( SessionBlock other ) {

        if( startInt == -1 )
            startInt = EPUtility.TimeSinceMidnight( start );

        if( endInt == -1 )
            endInt = EPUtility.TimeSinceMidnight( end );

        // Touching ranges do not count as overlapping: 540-570 against 570-660 is false. 540-600
        // against 570-660 is true through the second clause.
        boolean overlap  =
                // this session starts during the other session
                ( GetStartInt() >=  other.GetStartInt() && GetStartInt() < other.GetEndInt() ) ||
                // this session ends during the other session
                ( GetEndInt() >  other.GetStartInt() && GetEndInt() < other.GetEndInt() ) ||
                // this session surrounds the other session
                ( GetStartInt() <=  other.GetStartInt() && GetEndInt() >= other.GetEndInt() );

        return overlap;
    }

    /**
     * The span is widened first, so the block covers every block merged into it.
     */
    public void AddBlock( SessionBlock other ) {

        // make sure that the start/stop fields are set
        MergeStartStop( other );

        blocks.add( other );

        // add the block id
        blockIDs.add( other.GetId() );

        // now, smartly overwrite all blank fields
        OverwriteNullFields( other );

        // prevent the category from being wrong if set
        // if the categories differ, set to nothing
        if( categoryId.equals(other.GetCategoryId()) == false ) {
            // Once cleared this stays "", because any later non-empty category will differ from
            // it.
            categoryId = "";
        }

        // if the block already has other sub blocks, need to merge them too
        if( other.blocks.size() > 0 ) {
            // Nested sub blocks are added flat, next to the block that held them.
            blocks.addAll( other.blocks );
        }

        blockIDs.addAll( other.blockIDs );

        // copy over the session ids
        sessionIDs.addAll( other.sessionIDs );
    }

    /**
     * Blocks are merged in list order, so for blank fields the earliest block with a value wins.
     */
    public void Merge( ArrayList<SessionBlock> list ) {
        for( int i = 0; i < list.size(); i++ )
            AddBlock( list.get( i ) );
    }

    // make sure the start and stop times are set
    public void MergeStartStop( SessionBlock block ) {
        // make sure the start and end time fields are set first
        if( start.length() == 0 )
            SetStart( block.GetStartTime() );
        else if ( block.GetStartInt() < GetStartInt() )
            SetStart( block.GetStartTime() );

        if( end.length() == 0 )
            SetEnd( block.GetEndTime() );
        else if ( block.GetEndInt() > GetEndInt() )
            SetEnd( block.GetEndTime() );
    }

    // go through and overwrite everything that is empty
    // if there is a block, recurse down to the end of them
    public void Flatten() {
        // no flattening a block with no sub blocks
        if( blocks.size() == 0 )
            return;

        // Depth-first: each sub block is flattened before its values are copied up, and earlier
        // blocks win.
        for( int i = 0; i < blocks.size(); i++ ) {
            if( blocks.get( i ) != null ) {
                blocks.get( i ).Flatten();
                OverwriteNullFields(blocks.get( i ));
            }
        }

        // there are no more need for the blocks
        blocks.clear();
    }

    /**
     * Fills only fields that are empty strings. Title2, color, location and category are not
     * touched here.
     */
    protected void OverwriteNullFields( SessionBlock b ) {
        if( idVal.length() == 0 )
            idVal = b.GetId();

        if( date.length() == 0 )
            date = b.GetDate();

        if( subsession.length() == 0 )
            subsession = b.GetSubsession();

        if( overlap.length() == 0 )
            overlap = b.GetOverlap();
    }
}
