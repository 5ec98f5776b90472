/*
 * Feeds a contact list from the user profile rather than from a table query. buildIdList reloads
 * the user's own contact info and the saved contacts into two lists of string maps, and reports
 * empty results through the two callback interfaces. Each child row is a saved contact, turned
 * into a SpeakerData by decoding its "val" field as a card. Filter clicks either open a menu, or
 * pass the item to the contact-list callback and close the drawer.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.MECard;
import com.norbera.common.UserProfile;

import java.util.ArrayList;
import java.util.Map;

public class ContactListDataSource extends EPFilterDataSource {

    private static final String TAG = "ContactListDataSource";

    protected ContactListDataSourceInterface mContactListDataSourceInterface;
    /**
     * Saved contacts, one map per contact; "idx" and "val" are read from each entry, and its size
     * is the child count of every group.
     */
    private ArrayList<Map<String,String>> mapDataList = new ArrayList<>();
    /**
     * The user's own contact info; only its size is used, through userDataPresent.
     */
    private ArrayList<Map<String,String>> myDataList = new ArrayList<>();

    public static ContactListDataSource create(Context context, String title, EPFilterDataSourceInterface mEpFilterDataSourceInterface, ContactListDataSourceInterface cdsi)
    {
        // The constructor stores both callbacks before init runs, so anything init triggers can
        // already reach them.
        ContactListDataSource contactListDataSource = new ContactListDataSource(context, title, mEpFilterDataSourceInterface, cdsi);
        contactListDataSource.init();
        return contactListDataSource;
    }

    protected ContactListDataSource(Context context, String title, EPFilterDataSourceInterface mEpFilterDataSourceInterface, ContactListDataSourceInterface cdsi)
    {
        super(context, title, mEpFilterDataSourceInterface);
        mContactListDataSourceInterface = cdsi;
    }

    public interface ContactListDataSourceInterface{
        void onUserDataEmpty();
        void onFilterItem(FilterItem filterItem);
    }

    @Override
    public int getNumFilterGroups() {
        // Two filter groups are declared, and getChildrenCount gives both the same contact count.
        return 2;
    }

    @Override
    public String getTableName(int group) {
        return "";
    }

    @Override
    protected void restoreFilters() {

    }

    @Override
    public void applyPreFilters(){

    }

    @Override
    protected void applyFilters(){

    }

    @Override
    protected String getIdListQuery(){

        return getTable(0).BuildIdListQuery("name");
    }

    @Override
    public void buildIdList(String setSection){
        UserProfile myUP = App.data().getUserProfile();
        myDataList.clear();
        mapDataList.clear();
        // Both lists are cleared first so repeated builds do not pile up entries. A zero count
        // from either profile call raises its own empty callback, and both can fire in one build.
        int contacts = myUP.GetMyContactInfo(myDataList);
        if (contacts == 0)
            mContactListDataSourceInterface.onUserDataEmpty();
        contacts = myUP.GetContacts(mapDataList);
        if (contacts == 0)
            mEpFilterDataSourceInterface.onDataEmpty();

        // prepBuildIdList and applyPreFilters are empty here, so in effect only fetchIdList runs.
        prepBuildIdList(setSection);
        applyPreFilters();
        fetchIdList();

    }

    @Override
    protected void fetchIdList(){
        // Reports empty only when the outer id list exists, has at least one entry and its first
        // entry is empty; a null or empty outer list reports nothing.
        if(mIdListList != null) {
            if(mIdListList.size() > 0) {
                if (mIdListList.get(0).size() == 0) {
                    mEpFilterDataSourceInterface.onDataEmpty();
                }
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition is ignored: every group has all saved contacts as its children.
        return mapDataList.size();
    }

    public SpeakerData getContactData(int position)
    {
        // Positions at or past the end give null.
        if (position >= mapDataList.size()) return null;
        MECard card = new MECard();
        // The stored "val" is decoded as a card and its fields are copied into a fresh
        // SpeakerData, with the card's note stored as "description".
        card.Decode(mapDataList.get(position).get("val"));
        SpeakerData sd = new SpeakerData();
        sd.Set("idx", mapDataList.get(position).get("idx"));
        sd.Set("firstname", card.GetFirstName());
        sd.Set("lastname", card.GetLastName());
        sd.Set("org", card.GetOrg());
        sd.Set("title", card.GetTitle());
        sd.Set("url", card.GetURL());
        sd.Set("email", card.GetEmail());
        sd.Set("description", card.GetNote());
        return sd;
    }

    public boolean userDataPresent(){
        // Reflects the last buildIdList: true when the user's own contact info had at least one
        // entry.
        if (myDataList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onFilterClick(int groupPosition, int childPosition) {
        FilterItem fi = getFilterItem(groupPosition, childPosition);

        // Disabled items are ignored, and so are items whose type is neither MENU nor PRIMARY.
        if (!fi.bEnabled) return;

        if (fi.mType == FilterItem.Type.MENU) {
            if (mEpFilterDataSourceInterface != null)
                mEpFilterDataSourceInterface.onFilterMenuClick(fi.mId);
        }
        else if (fi.mType == FilterItem.Type.PRIMARY) {
            // Unlike the menu branch, neither callback is checked for null here, so both must be
            // set for primary items.
            mContactListDataSourceInterface.onFilterItem(fi);
            mEpFilterDataSourceInterface.closeFilterDrawer();
        }
    }

    @Override
    public void prepBuildIdList(String setSection){

    }
}
