/*
 * Keeps the favourite station list and the current station in memory and copies them to and from
 * the app's private SharedPreferences. loadData fills the static mStationInfosList from the
 * favlist file. Callers then add, edit, remove or reorder entries in memory, and saveData clears
 * that file and writes the whole list back, so memory edits are lost unless saveData runs after
 * them. Each list entry is a HashMap with a "name" key and a "frequency" key. The frequency holds
 * a text such as "87.50MHZ", or an empty text for a zero frequency. Menu switches and the
 * first-launch flag live in two further preference files that are read and written directly.
 */
package com.melrolia.fmradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FMSharePreference {
    // SharedPreferences 文件名与键值
    public static class Constants {
        /**
         * The favourite-list keys and the current-station keys below are all stored in this one
         * file, which saveData clears before rewriting.
         */
        private static final String FAVLIST_FILE = "favlist";//收藏列表的SharePreference文件
        private static final String FAVLIST_NUM = "favlist_num";//收藏列表键值：电台个数
        /**
         * Entry i is stored under this prefix plus i, e.g. favlist_name0 and favlist_fre0 for the
         * first station.
         */
        private static final String FAVLIST_NAME = "favlist_name";//收藏列表键值：电台名称前缀
        private static final String FAVLIST_FREQUENCY = "favlist_fre"; //收藏列表的键值：电台对应的频点值前缀
        /**
         * The current station's name, frequency text and list index share the favlist file; an
         * empty name on load means there is no current station.
         */
        private static final String STATION_NAME = "name"; //当前电台的电台名字
        private static final String STATION_FRE = "frequency";//当前电台的电台频率
        private static final String STATION_INDEX = "index";//当前电台对应的index
        /**
         * Separate file holding the isSpeakerOn and isMute flags of MenuStatus.
         */
        private static final String MuteStatus_FILE = "mutestatus";
        /**
         * Kept in its own file, the first-launch flag is not touched by the clear calls in
         * saveData and saveMenuStatus.
         */
        private static final String LAUNCH_STATE = "launchstatus";
        private static final String FIRST_LAUNCH = "first";
    }

    private static final String LOGTAG = "FMSharePreference";
    /**
     * Holds the same map objects as mStationInfosList. removeMore() matches them by HashMap
     * content and then empties this list.
     */
    private ArrayList<HashMap<String, Object>> stationsToDelete = new ArrayList<HashMap<String, Object>>();
    /**
     * 保存的电台列表
     */
    public static ArrayList<HashMap<String, Object>> mStationInfosList = new ArrayList<HashMap<String, Object>>();
    /**
     * 获取收藏列表的数目
     */
    private int mFavNum;
    /**
     * 当前电台
     */
    private StationInfo mCurrentStation;
    /**
     * 保存当前电台名字所对应的在收藏列表里的index
     */
    private int mCurrentStationIndex;
    /**
     * app的Context
     */
    private Context mContext;

    /**
     * 构造方法，获取application的Context
     */
    public FMSharePreference(Context context) {
        DBLog.d(LOGTAG, "+ FMSharePreference()");
        // Keeping the application context rather than the given one means this object does not
        // hold on to an Activity.
        mContext = context.getApplicationContext();
        DBLog.d(LOGTAG, "- FMSharePreference()");
    }

    /**
     * 从文件中读取从数据然后加载到内存中
     */
    public void loadData() {
        DBLog.d(LOGTAG, "+ loadData()");

        // Without a context nothing is read, and the in-memory list is left as it was.
        if (mContext == null) {
            return;
        }

        // mStationInfosList is static, so clearing it here discards entries added through any
        // instance before the list is rebuilt from the file.
        if (!mStationInfosList.isEmpty()) {
            mStationInfosList.clear();
        }

        // 获取存储电台频率的SharedPreference
        SharedPreferences favoritePreferences = mContext.getSharedPreferences(Constants.FAVLIST_FILE, Context.MODE_PRIVATE);
        // 获取收藏列表的个数
        mFavNum = favoritePreferences.getInt(Constants.FAVLIST_NUM, 0);

        // mFavNum counts stored slots, so the list can end up shorter than mFavNum when some slots
        // have an empty frequency.
        for (int i = 0; i < mFavNum; i++) {
            //读取电台名字
            String nameString = favoritePreferences.getString(Constants.FAVLIST_NAME + i, "");

            //读取电台频率
            String frequency = favoritePreferences.getString(Constants.FAVLIST_FREQUENCY + i, "");

            // Slots with an empty frequency are skipped; the others pass through addToFavList, so
            // a stored "87.5" becomes "87.50MHZ" in memory.
            if (!frequency.equals("")) {
                StationInfo stationInfo = new StationInfo(nameString, Double.valueOf(frequency));
                addToFavList(stationInfo);
            }
        }

        // 获取当前电台值
        String currentNameString = favoritePreferences.getString(Constants.STATION_NAME, "");
        String currentFrequency = favoritePreferences.getString(Constants.STATION_FRE, "");
        // This is -1 when no index was saved, matching what saveData writes when there is no
        // current station.
        mCurrentStationIndex = favoritePreferences.getInt(Constants.STATION_INDEX, -1);

        DBLog.d(LOGTAG, "+ loadData() currentNameString :" + currentNameString);
        DBLog.d(LOGTAG, "+ loadData() currentFrequency :" + currentFrequency);
        DBLog.d(LOGTAG, "+ loadData() mCurrentStationIndex :" + mCurrentStationIndex);

        // An empty stored name means no current station, whatever frequency was saved.
        if (currentNameString.equals("")) {

            DBLog.d(LOGTAG, "+ loadData() no station name !! mCurrentStation = null");
            mCurrentStation = null;
        } else {
            DBLog.d(LOGTAG, "+ loadData() StationInfo currentNameString is stored");
            // With a name but no frequency, mCurrentStation keeps whatever value it already had.
            if (!currentFrequency.equals("")) {
                mCurrentStation = new StationInfo(currentNameString, Double.valueOf(currentFrequency));
            }
        }
        DBLog.d(LOGTAG, "- loadData() currentFrequency:" + currentFrequency);
        DBLog.d(LOGTAG, "- loadData()");
    }

    /**
     * 获取当前电台
     */
    public StationInfo getCurrentStation() {
        DBLog.d(LOGTAG, "+ getCurrentStation()");
        DBLog.d(LOGTAG, "- getCurrentStation() mCurrentStation:" + mCurrentStation);
        return mCurrentStation;
    }

    /**
     * 获取当前电台对应的在收藏列表里的index
     */
    public int getCurrentStationIndex() {
        DBLog.d(LOGTAG, "+ getCurrentStationIndex()");
        DBLog.d(LOGTAG, "- getCurrentStationIndex() mCurrentStationIndex:" + mCurrentStationIndex);
        return mCurrentStationIndex;
    }

    /**
     * 设置当前电台
     */
    public void setCurrentStation(StationInfo stationInfo, int stationIndex) {
        // Only memory changes here; the station and index reach the file on the next saveData.
        DBLog.d(LOGTAG, "+ setCurrentStation()");
        mCurrentStation = stationInfo;
        mCurrentStationIndex = stationIndex;
        DBLog.d(LOGTAG, "- setCurrentStation()");
    }

    /**
     * 检查Favlist中是否已经包含了要添加的station
     * 
     * @param stationInfo 要检查的Station
     * @param exceptIndex 可变参数，若给出则跳过该下标的电台不做比较
     * @return 0：表示no station 2：表示already exist -1：错误
     */
    public int checkFavStationInfo(StationInfo stationInfo, int... exceptIndex) {
        // Compares against the file, not the in-memory list, so entries added since the last
        // saveData are not seen.
        DBLog.d(LOGTAG, "+ checkFavStationInfo");

        int return_value;

        if (mContext == null || stationInfo == null) {
            DBLog.e(LOGTAG, "mContext || stationInfo is null.");
            return -1;
        } else
            return_value = 0;

        SharedPreferences favoritePreferences = mContext.getSharedPreferences(Constants.FAVLIST_FILE, Context.MODE_PRIVATE);
        int favNum = favoritePreferences.getInt(Constants.FAVLIST_NUM, 0);

        for (int i = 0; i < favNum; i++) {
            // Only the first value of exceptIndex is used; it lets an edited entry skip the
            // comparison with its own slot.
            if (exceptIndex.length > 0 && exceptIndex[0] == i)
                continue;
            // Exact double comparison against the stored text, e.g. 87.5 equals the stored
            // "87.50"; the first match ends the loop with 2.
            if (stationInfo.getFrequency() == Double.valueOf(favoritePreferences.getString(Constants.FAVLIST_FREQUENCY + i, null))) {
                return_value = 2;
                break;
            }
        }

        DBLog.d(LOGTAG, "- checkFavStationInfo");

        return return_value;
    }

    /**
     * 将内存中的数据存到文件中去
     */
    public void saveData() {
        // The caller's class and method are read from the stack only for the log line below.
        StackTraceElement st[] = Thread.currentThread().getStackTrace();
        StackTraceElement e = st[3]; // 3 is the caller of saveData()
        String classname = e.getClassName();
        String methodname = e.getMethodName();
        DBLog.d(LOGTAG, "+ saveData()----" + classname + ";" + methodname);
        if (mContext == null) {
            return;
        }
        DBLog.i(LOGTAG, "+ saveData() in");
        SharedPreferences favoritePreferences = mContext.getSharedPreferences(Constants.FAVLIST_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor eidtor = favoritePreferences.edit();
        // Clearing first removes every key in the file, so slots beyond the new count do not
        // survive.
        eidtor.clear();
        // favlist_num is written as the current list size, so loadData reads back exactly these
        // slots.
        int favNum = mStationInfosList.size();
        eidtor.putInt(Constants.FAVLIST_NUM, favNum);
        for (int i = 0; i < favNum; i++) {
            Map<String, Object> stationMap = mStationInfosList.get(i);
            String name = (String) stationMap.get("name");
            String frequency = (String) stationMap.get("frequency");

            DBLog.d(LOGTAG, "+ saveData() frequency:" + frequency);

            // An empty frequency, which addToFavList stores for a zero frequency, is replaced with
            // the current station's frequency.
            if (frequency.equals("")) {
                DBLog.d(LOGTAG, "+ saveData() frequency NULL >>>>>>>>>>>>>>");
                frequency = String.valueOf(mCurrentStation.getFrequency());
                DBLog.d(LOGTAG, "+ saveData() frequency:" + frequency);
            } else {
                // Cuts the text at the first M, e.g. "87.50MHZ" becomes "87.50".
                frequency = frequency.substring(0, frequency.indexOf("M"));
            }

            DBLog.i(LOGTAG, "+ saveData() frequency :" + frequency);
            eidtor.putString(Constants.FAVLIST_NAME + i, name);
            eidtor.putString(Constants.FAVLIST_FREQUENCY + i, frequency);
        }

        // The current station is saved with its index; without one, empty texts and -1 are
        // written, which loadData reads back as no current station.
        if (mCurrentStation != null) {
            eidtor.putString(Constants.STATION_NAME, mCurrentStation.getName());
            eidtor.putString(Constants.STATION_FRE, String.valueOf(mCurrentStation.getFrequency()));
            eidtor.putInt(Constants.STATION_INDEX, mCurrentStationIndex);
        } else {
            eidtor.putString(Constants.STATION_NAME, "");
            eidtor.putString(Constants.STATION_FRE, "");
            eidtor.putInt(Constants.STATION_INDEX, -1);
        }
        // commit writes synchronously before returning.
        eidtor.commit();
        DBLog.d(LOGTAG, "- saveData()");
    }

    /**
     * 添加电台
     * 
     * @param stationInfo 要添加的电台信息
     */
    public int addToFavList(StationInfo stationInfo) {
        // Builds the same map shape as eidtFavList and appends it; there is no duplicate check,
        // and the file is unchanged until saveData.
        DBLog.d(LOGTAG, "+ addToFavList()");
        HashMap<String, Object> stationMap = new HashMap<String, Object>();
        Double freDouble = stationInfo.getFrequency();
        String nameString = stationInfo.getName();

        // Locale.US keeps the decimal point a period, so the text parses back with Double.valueOf
        // in loadData.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (format instanceof DecimalFormat) {
            ((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
            ((DecimalFormat)format).setGroupingUsed(true);
            ((DecimalFormat)format).setMaximumFractionDigits(StationInfo.mFractionDigits);
            ((DecimalFormat)format).setMinimumFractionDigits(StationInfo.mFractionDigits);
        }
        // With the default two fraction digits, 87.5 gives "87.50" and 101.7 gives "101.70".
        String freString = format.format(freDouble);

        stationMap.put("name", nameString);

        // A zero frequency, formatted "0.00", is stored as an empty frequency, which saveData
        // later fills from the current station.
        if (freString.equals("0.00")) {
            stationMap.put("frequency", "");
        } else {
            stationMap.put("frequency", freString + "MHZ");
        }

        // The returned index is the new entry's position, taken before the add.
        int index = mStationInfosList.size();

        mStationInfosList.add(stationMap);
        DBLog.d(LOGTAG, "- addToFavList()");

        return index;
    }

    /**
     * 从收藏列表中删除电台
     * 
     * @param index 要删除的电台在列表中的下标
     */
    public void removeOne(int index) {
        DBLog.d(LOGTAG, "+ removeOne()");

        // An index outside the list is ignored.
        if (index >= 0 && index < mStationInfosList.size()) {
            mStationInfosList.remove(index);
        }
        DBLog.d(LOGTAG, "- removeOne()");
    }

    /**
     * 添加要删除的电台列表
     * 
     * @param index 要删除的电台在列表中的下标
     */
    public void addToRemoveList(int index) {
        DBLog.d(LOGTAG, "+ addToRemoveList()");
        // Only emptiness is checked, so the caller must pass an index inside the list.
        if (mStationInfosList.size() > 0) {
            HashMap<String, Object> removeMap = mStationInfosList.get(index);
            stationsToDelete.add(removeMap);
            DBLog.d(LOGTAG, "- addToRemoveList()");
        }
    }

    /**
     * 从收藏列表中删除待删除列表里的电台
     */
    public void removeMore() {
        DBLog.d(LOGTAG, "+ removeMore()");
        int listSize = stationsToDelete.size();
        for (int index = 0; index < listSize; index++) {
            Map<String, Object> removeMap = stationsToDelete.get(index);
            // remove(Object) drops the first map equal by content, so of two entries with the same
            // name and frequency the earlier one goes.
            mStationInfosList.remove(removeMap);
        }
        // Clearing the pending list lets the next selection start empty.
        stationsToDelete.clear();
        DBLog.d(LOGTAG, "- removeMore()");
    }

    /**
     * 编辑已收藏的电台
     * 
     * @param index 要编辑电台的下标值
     * @param stationInfo 编辑后的电台
     */
    public void eidtFavList(int index, StationInfo stationInfo) {
        // Formats the frequency exactly as addToFavList does and replaces the map at index;
        // ArrayList.set throws for an index outside the list.
        DBLog.d(LOGTAG, "+ eidtFavList()");
        HashMap<String, Object> stationMap = new HashMap<String, Object>();
        Double freDouble = stationInfo.getFrequency();
        String nameString = stationInfo.getName();
        String freString = null;

        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (format instanceof DecimalFormat) {
            ((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
            ((DecimalFormat)format).setGroupingUsed(true);
            ((DecimalFormat)format).setMaximumFractionDigits(StationInfo.mFractionDigits);
            ((DecimalFormat)format).setMinimumFractionDigits(StationInfo.mFractionDigits);
        }
        freString = format.format(freDouble);

        stationMap.put("name", nameString);
        if (freString.equals("0.00")) {
            stationMap.put("frequency", "");
        } else {
            stationMap.put("frequency", freString + "MHZ");
        }
        mStationInfosList.set(index, stationMap);

        DBLog.d(LOGTAG, "- eidtFavList()");
    }

    /**
     * 获取所有数据
     * 
     * @return 返回所有的数据
     */
    public ArrayList<HashMap<String, Object>> getAllStation() {
        DBLog.d(LOGTAG, "+ getAllStation()");
        DBLog.d(LOGTAG, "- getAllStation()");
        // Returns the shared static list itself, so changes made by the caller change the
        // favourites directly.
        return mStationInfosList;
    }

    public class StationIndexAndName {
        public int index;
        public String name;
    }

    /**
     * Finds the first favourite whose frequency text, cut before the M, equals formatFrequency
     * exactly; returns null when none match. For example, "87.50" matches "87.50MHZ" but "87.5"
     * does not.
     */
    public StationIndexAndName contain(String formatFrequency) {
        StationIndexAndName stationIndexAndName = null;
        for (int i = 0; i < mStationInfosList.size(); i++) {
            Map<String, Object> stationMap = mStationInfosList.get(i);
            String frequencyWithMHZ = (String) stationMap.get("frequency");

            if (!frequencyWithMHZ.equals("")) {
                String frequency = frequencyWithMHZ.substring(0, frequencyWithMHZ.indexOf("M"));
                DBLog.d(LOGTAG, "frequency = " + frequency + "; formatFrequency = " + formatFrequency);
                if (frequency.equals(formatFrequency)) {
                    stationIndexAndName = new StationIndexAndName();
                    stationIndexAndName.name = (String) stationMap.get("name");
                    stationIndexAndName.index = i;
                    break;
                }
            }
        }
        return stationIndexAndName;
    }

    public class MenuStatus {
        private boolean isSpeakerOn;
        private boolean isMute;
        public MenuStatus() {
            isSpeakerOn = false;
            isMute = false;
        }
        public boolean getIsMute() {
            return isMute;
        }
        public void setMute(boolean isMute) {
            this.isMute = isMute;
        }
        public boolean getIsSpeakerOn() {
            return isSpeakerOn;
        }
        public void setSpeakerOn(boolean isSpeakerOn) {
            this.isSpeakerOn = isSpeakerOn;
        }
    }

    /**
     * Returns a new MenuStatus with both flags false; it does not read the stored flags, which
     * loadMenuStatusData does.
     */
    public MenuStatus getMenuStatus() {
        MenuStatus menuStatus = new MenuStatus();
        return menuStatus;
    }

    public void saveMenuStatus(MenuStatus menuStatus) {
        DBLog.d(LOGTAG, "+ saveMenuStatus()");
        SharedPreferences spf = mContext.getSharedPreferences(Constants.MuteStatus_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor eidtor = spf.edit();
        // Clearing first leaves only the two flags in the mutestatus file.
        eidtor.clear();
        eidtor.putBoolean("isSpeakerOn", menuStatus.getIsSpeakerOn());
        eidtor.putBoolean("isMute", menuStatus.getIsMute());
        eidtor.commit();
        DBLog.d(LOGTAG, "- saveMenuStatus()");
    }

    public MenuStatus loadMenuStatusData() {
        DBLog.d(LOGTAG, "+ loadMenuStatusData()");
        MenuStatus menuStatus = new MenuStatus();
        SharedPreferences spf = mContext.getSharedPreferences(Constants.MuteStatus_FILE, Context.MODE_PRIVATE);
        // Missing flags read as false, matching a new MenuStatus.
        menuStatus.setSpeakerOn(spf.getBoolean("isSpeakerOn", false));
        menuStatus.setMute(spf.getBoolean("isMute", false));
        DBLog.d(LOGTAG, "- loadMenuStatusData()");
        return menuStatus;
    }
     
    public boolean isFirstLaunch(){
    	Log.v("RadioTrace","isFirstLaunch");
    	SharedPreferences spf = mContext.getSharedPreferences(Constants.LAUNCH_STATE, Context.MODE_PRIVATE);
    	// This is true until diableFirstLaunch has stored false.
    	boolean firstLaunch = spf.getBoolean(Constants.FIRST_LAUNCH, true);
    	Log.v("RadioTrace","firstLaunch="+firstLaunch);
    	return firstLaunch;
    }
    
    public void diableFirstLaunch(){
    	Log.v("RadioTrace","diableFirstLaunch");
    	SharedPreferences spf = mContext.getSharedPreferences(Constants.LAUNCH_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor eidtor = spf.edit();
        // There is no clear here, so only this one key changes.
        eidtor.putBoolean(Constants.FIRST_LAUNCH, false);
        eidtor.commit();
    }

    
    public void removeAll() {
        DBLog.d(LOGTAG, "+ removeAll()");
        // Only memory is cleared; the file keeps its entries until saveData runs.
        mStationInfosList.clear();
        DBLog.d(LOGTAG, "- removeAll()");
    }

    /**
     * 重新排列收藏列表电台的顺序。
     * 
     * @param from 移动前下标值
     * @param to 移动后下标值
     */
    public void resortList(int from, int to) {
        // from is removed first, so to indexes the shortened list: in a list of three, moving 0 to
        // 2 appends the entry at the end. If to falls outside 0..size after the removal, the entry
        // stays removed.
        if (from >= 0 && from < mStationInfosList.size()) {
            HashMap<String, Object> removeMap = mStationInfosList.remove(from);
            if (to >= 0 && to <= mStationInfosList.size()) {
                mStationInfosList.add(to, removeMap);
            }
        }
    }

    /**
     * 将传入的频点fre存入文件
     * @param fre
     */
    public void saveCurrentFre(int fre){
        Log.v("1","saveCurrentFre fre="+fre);
        SharedPreferences favoritePreferences = mContext.getSharedPreferences(Constants.FAVLIST_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor eidtor = favoritePreferences.edit();
        // fre is divided by 1000, e.g. 87500 gives "87.5". The next saveData overwrites this key
        // with mCurrentStation's frequency or an empty text.
        eidtor.putString(Constants.STATION_FRE, String.valueOf(fre/1000.0));
        eidtor.commit();
    }

    public String getInitStatinInfo(){
        // Reloads everything from the file, replacing the in-memory list, before reading the
        // current station.
        loadData();
        StationInfo stationInfo = getCurrentStation();
        // Without a stored name and frequency, as on first launch, there is no station to restore.
        if (stationInfo == null) {
            return "";
        }
        String stationName = stationInfo.getName();
        // The frequency goes to FMRadioService.mCurrentFre in hundredths, e.g. 87.5 becomes 8750;
        // the cast drops any remainder.
        int frequency = (int) (100*stationInfo.getFrequency());
        FMRadioService.mCurrentFre = frequency;
        return stationName;
    }
}
