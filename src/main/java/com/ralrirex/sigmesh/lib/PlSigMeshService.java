package com.ralrirex.sigmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PlSigMeshService extends Service {
    /**
     * Logged by init together with reuse_deleted_addr.
     */
    public static final String pl_sigmesh_lib_version = "v0.0.19";
    private final static String TAG = "SigMeshService";
    /**
     * serializeNulls makes null fields appear as JSON null in the stored strings, so a stored
     * network keeps every field key even when it is unset.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Index into mesh_net.admin_nodes of the entry whose uuid equals current_admin; chooseMeshNet
     * sets it, and updateJsonStrMeshNet sets it when it replaces the chosen network. Address
     * allocation and sequence updates all go through this entry.
     */
    public static int admin_index = 0;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that first
     * initialises this class; every runnable in this class runs there, one after another.
     */
    private static Handler mHandler = new Handler();
    /**
     * Holds a directly constructed object until onCreate puts the framework-created service in its
     * place, so getInstance should be used only after the service has been created.
     */
    private static PlSigMeshService instance = new PlSigMeshService();
    /**
     * A reliable packet is resent up to this many times. With the 1500 ms period the timeout
     * runnable fires four times: three resends, then a timeout report about 6 seconds after the
     * first send.
     */
    public final static int RELIABLE_PACKET_RETRY_TIMES = 3;
    public final static int RELIABLE_PACKET_RETRY_DURTION = 1500;
    /**
     * Milliseconds a device's provisioning advertisement runs before the stop phase of
     * adv_provision_runnable.
     */
    public final static int ADV_PROVISION_DURTION = 1500;
    /**
     * Position i here matches the "meshinfo_i" and "meshinfo_delete_i" preference keys, so any
     * reordering must rewrite those keys, as deleteMeshNet does.
     */
    public static List<PlSigMeshNetInfo> mesh_net_list = new ArrayList<>();
    /**
     * The network chosen by chooseMeshNet; it is the same object as an element of mesh_net_list,
     * so changes made through it are written by save_mesh_info.
     */
    private static PlSigMeshNetInfo mesh_net;
    /**
     * Devices of the current advertising-provision batch; advMultiProvision refills it and
     * adv_provision_runnable walks it through adv_provision_idx.
     */
    public static List<PlSigUtil.AdvProvision> adv_provision_list = new ArrayList<>();
    /**
     * Picks the address search in re_cacl_next_addr: true looks for the lowest free run of
     * addresses, false moves forward past addresses on the deleted list.
     */
    public static boolean reuse_deleted_addr = false;
    public static int g_dbg_level = 3;
    public static int g_logcat_level = 0;
    /**
     * Holds at most one packet, because the reliable senders refuse while it is non-empty;
     * reliable_packet_timeout works only on element 0.
     */
    public static List<PlSigUtil.ReliablePacket> reliable_packet_list = new ArrayList<>();
    public static byte adv_provision_idx = 0;
    /**
     * These accessors change the same two static levels that init overwrites from its arguments.
     */
    public static void set_filelog_level(int level){
        g_dbg_level = level;
    }
    public static int get_filelog_level(){
        return g_dbg_level;
    }
    public static void set_logcat_level(int level){
        g_logcat_level = level;
    }
    public static int get_logcat_level(){
        return g_logcat_level;
    }

    /**
     * Assigned only in init, together with mEditor, so the methods that read preferences or save
     * need a successful init first.
     */
    private SharedPreferences mPrefer;
    private static SharedPreferences.Editor mEditor;
    /**
     * Position of mesh_net in mesh_net_list; chooseMeshNet sets it and deleteMeshNet moves it down
     * when an earlier network is removed.
     */
    private int mesh_net_index = 0;

    /**
     * Rebuilds mesh_net_list from preferences. For each stored network it raises the saved
     * sequence number by PL_SEQ_UPDATE, so sends after a reload start ahead of the last saved
     * value, and it copies that number into this phone's admin entry. It also gives the first
     * admin a default address range when either end of that range is 0. current_admin must be set
     * first, as init does.
     */
    public void get_mesh_net(SharedPreferences prefer){
        // With no "net_num" key the count is 0, the loop does not run and the list is left empty.
        int mesh_net_size = prefer.getInt("net_num", 0);
        mesh_net_list.clear();
        PlSigLog.d(TAG, "get_mesh_net size"+mesh_net_size);
        for(int i = 0; i< mesh_net_size; i++) {
            String mesh_info_str = prefer.getString("meshinfo_" + i, "");
            PlSigLog.d(TAG, "mesh "+i);
            mesh_net_list.add(gson.fromJson(mesh_info_str, PlSigMeshNetInfo.class));

            // The network-level sequence number is raised first and then copied into the admin
            // entry, so both hold the same value after loading.
            mesh_net_list.get(i).seq+=PlSigUtil.PL_SEQ_UPDATE;
            // Only the first admin entry whose uuid matches current_admin is updated; the entries
            // of other admins keep their stored seq.
            for(int j=0;j<mesh_net_list.get(i).admin_nodes.size();j++){
                if(mesh_net_list.get(i).admin_nodes.get(j).uuid.equals(current_admin)){
                    mesh_net_list.get(i).admin_nodes.get(j).seq = mesh_net_list.get(i).seq;
                    break;
                }
            }
            // A range bound of 0 counts as unset. Only admin_nodes[0] is checked: if its start or
            // its end is 0, start becomes PROVISION_DEFAULT_START_ADDR and end becomes start plus
            // PROVISION_NUM_LIMIT_WITHOUT_QUERY_SERVER, so a half-set range is replaced whole.
            if(mesh_net_list.get(i).admin_nodes.size()>0&&(mesh_net_list.get(i).admin_nodes.get(0).provision_start_addr==0||mesh_net_list.get(i).admin_nodes.get(0).provision_end_addr==0)){
                mesh_net_list.get(i).admin_nodes.get(0).provision_start_addr = PlSigUtil.PROVISION_DEFAULT_START_ADDR;
                mesh_net_list.get(i).admin_nodes.get(0).provision_end_addr = mesh_net_list.get(i).admin_nodes.get(0).provision_start_addr+PlSigUtil.PROVISION_NUM_LIMIT_WITHOUT_QUERY_SERVER;
                PlSigLog.d(TAG, "addr range: "+i+": "+mesh_net_list.get(i).admin_nodes.get(0).provision_start_addr+" "+mesh_net_list.get(i).admin_nodes.get(0).provision_end_addr);
            }
        }
    }
    /**
     * Writes every network as JSON to its "meshinfo_i" key and then the count. Keys past the new
     * count are not removed: after going from three networks to two, "meshinfo_2" is still stored,
     * but net_num is 2, so get_mesh_net never reads it.
     */
    public void save_mesh_info(SharedPreferences.Editor editor){
        PlSigLog.d(TAG, "***save mesh info");
        for(int i=0;i<mesh_net_list.size();i++){
            String mesh_info_str = gson.toJson(mesh_net_list.get(i), PlSigMeshNetInfo.class);
            editor.putString("meshinfo_"+i, mesh_info_str);
            // commit writes to disk synchronously before returning, once for each network.
            editor.commit();
        }

        // The count is written last, after the entries it refers to have been stored.
        editor.putInt("net_num", mesh_net_list.size());
        editor.commit();
    }
    /**
     * Writes one network back to its own key and leaves "net_num" alone, so it only overwrites an
     * entry that already exists. Before writing, it copies the network's seq into the admin entry
     * at admin_index, which belongs to the chosen network; every caller in this class passes
     * mesh_net_index.
     */
    public void save_mesh_info(SharedPreferences.Editor editor, int net_index){
        // An index past the end of the list is ignored without an error code.
        if(mesh_net_list.size()<=net_index){
            return;
        }
        mesh_net_list.get(net_index).admin_nodes.get(admin_index).seq = mesh_net_list.get(net_index).seq;
        String mesh_info_str = gson.toJson(mesh_net_list.get(net_index), PlSigMeshNetInfo.class);
        editor.putString("meshinfo_"+net_index, mesh_info_str);
        editor.commit();
    }

    /**
     * Retry timer for the single pending reliable packet. Each run resends and re-arms itself
     * while retries remain. When they are used up it reports the operation name and destination
     * through the proxy callback and empties the list. If the link is down it drops the packet
     * without any report.
     */
    Runnable reliable_packet_timeout = new Runnable() {
        @Override
        public void run() {
            PlSigLog.d(TAG, "reliable_packet_timeout " + reliable_packet_list.size());
            // Without a ready link the packet is dropped and the timer is not re-armed, so no
            // timeout callback follows.
            if(!PlSigMeshProxyProvision.getInstance().isBleReady()){
                clearReliableList();
                return;
            }
            if(reliable_packet_list.size()>0) {
                PlSigLog.d(TAG, "packet "+ PlSigUtil.byte2HexStr(reliable_packet_list.get(0).packet) + ", retry: " + reliable_packet_list.get(0).retry_remain_times);
                if(reliable_packet_list.get(0).retry_remain_times>0) {
                    // The count goes down before the resend, so a packet created with 3 is resent
                    // at counts 2, 1 and 0, and the fourth run reports the timeout.
                    reliable_packet_list.get(0).retry_remain_times--;
                    // Only the default device-key and application-key indexes are accepted. For
                    // any other index the method returns without re-posting, and the packet stays
                    // in reliable_packet_list, so the reliable senders keep returning
                    // PL_RELIABLE_LIST_NOT_NULL until clearReliableList is called.
                    if(PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX==reliable_packet_list.get(0).key_index||PlSigUtil.PL_DEFAULT_APP_KEY_INDEX==reliable_packet_list.get(0).key_index){}else{
                        PlSigLog.e(TAG, "key index error "+reliable_packet_list.get(0).key_index);
                        return;
                    }
                    // Device-key packets need their node's key loaded into the native helper
                    // before sending, because another node's key may have been set since the first
                    // send; application-key packets skip this.
                    if(PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX==reliable_packet_list.get(0).key_index){
                        PlSigMeshNativeHelper.getInstance().SetDevKey(reliable_packet_list.get(0).key);
                    }
                    PlSigMeshNativeHelper.getInstance().ProxySend(reliable_packet_list.get(0).packet, reliable_packet_list.get(0).packet.length, reliable_packet_list.get(0).dst, reliable_packet_list.get(0).key_index);
                    // Re-arming after every resend keeps the next check
                    // RELIABLE_PACKET_RETRY_DURTION ms after the latest send.
                    mHandler.postDelayed(reliable_packet_timeout, RELIABLE_PACKET_RETRY_DURTION);
                }else if(reliable_packet_list.get(0).retry_remain_times==0&&PlSigMeshProxyProvision.getInstance().proxy_cb!=null){
                    String str = "unknown 0x";
                    // The opcode is read big-endian from the first two packet bytes: bytes 0x12
                    // and 0x34 give 0x1234. Because cmd is a short, a first byte of 0x80 or higher
                    // makes it negative.
                    short cmd = (short) (((reliable_packet_list.get(0).packet[0]&0xff)<<8)
                            |(reliable_packet_list.get(0).packet[1]&0xff));
                    if(PlSigUtil.PL_OP_SIG_SUBS_ADD==cmd){
                        str = "addSubs";
                    }else if(PlSigUtil.PL_OP_SIG_SUBS_DEL==cmd){
                        str = "delSubs";
                    }else if(PlSigUtil.PL_OP_SIG_SCENE_STORE==cmd){
                        str = "addScene";
                    }else if(PlSigUtil.PL_OP_SIG_SCENE_DEL==cmd){
                        str = "delScene";
                    }else{
                        // Masking with 0xFFFF prints a negative short as four hex digits: bytes
                        // 0x80 and 0x1B give "unknown 0x801b" instead of "ffff801b".
                        str = "unknown 0x"+Integer.toHexString((cmd&0x0000FFFF));
                    }
                    PlSigMeshProxyProvision.getInstance().proxy_cb.onReliablePacketTimeout(str, reliable_packet_list.get(0).dst);
                    // Emptying the list lets the next reliable send go ahead.
                    reliable_packet_list.clear();
                }else{
                    // Reached when retries are exhausted but no proxy callback is registered, or
                    // when the count is negative; the packet is dropped without a report.
                    PlSigLog.w(TAG, "else "+reliable_packet_list.get(0).retry_remain_times+" "+(PlSigMeshProxyProvision.getInstance().proxy_cb!=null));
                    reliable_packet_list.clear();
                }
            }
        }
    };
    /**
     * Index into mesh_net.nodes of the node being configured, or -1 for none; configNode sets it.
     */
    int config_node_index = -1;
    /**
     * Configuration watchdog. Every 3000 ms that passes without being cancelled, it loads the
     * node's device key again, restarts configuration of the same node and re-arms itself.
     * recv_sth pushes it back, and the config OK or FAIL events, proxyExit and onDestroy cancel
     * it. config_node_index must still point at the same node in mesh_net.nodes.
     */
    Runnable config_timeout = new Runnable() {
        @Override
        public void run() {
            PlSigLog.w(TAG, "config_timeout");
            if(-1!=config_node_index){
                PlSigMeshNativeHelper.getInstance().SetDevKey(PlSigUtil.hexStringToBytes(mesh_net.nodes.get(config_node_index).devkey));
                PlSigMeshNativeHelper.getInstance().ConfigStart(mesh_net.nodes.get(config_node_index).primary_addr);
                mHandler.postDelayed(config_timeout, 3000);
            }
        }
    };

    /**
     * Binder for clients in the same process: getService returns this running service object
     * directly, with no IPC.
     */
    public class LocalBinder extends Binder {
        public PlSigMeshService getService() {
            return PlSigMeshService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        PlSigLog.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PlSigLog.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Publishes the framework-created service as the static instance before the proxy layer is
     * initialised with it as its context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PlSigMeshProxyProvision.getInstance().init(this);
        PlSigLog.w(TAG, "onCreate");
    }

    /**
     * proxyExit saves the chosen network and cancels the config and reliable timers; the
     * provisioning runnable is removed here as well.
     */
    @Override
    public void onDestroy() {
        proxyExit();
        mHandler.removeCallbacks(config_timeout);
        mHandler.removeCallbacks(adv_provision_runnable);
        mHandler.removeCallbacks(reliable_packet_timeout);
        PlSigLog.w(TAG, "onDestroy");
    }

    public static PlSigMeshService getInstance() {
        return instance;
    }

    /**
     * Saves only the chosen network, using mesh_net_index, and always reports PL_OK.
     */
    public int saveMeshNet() {
        PlSigLog.d(TAG, "saveMeshNet");
        save_mesh_info(mEditor, mesh_net_index);
        return PlSigUtil.PL_OK;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes change service state and are
     * written by the next full save.
     */
    public List<PlSigMeshNetInfo> getMeshList() {
        PlSigLog.d(TAG, "getMeshList");
        return mesh_net_list;
    }

    /**
     * Gives the comma-separated decimal addresses deleted from network net_index, or "" if none
     * were recorded.
     */
    public String getMeshDeleteNodeList(int net_index) {
        PlSigLog.d(TAG, "getMeshDeleteNodeList " + mPrefer.getString("meshinfo_delete_"+net_index, ""));
        return mPrefer.getString("meshinfo_delete_"+net_index, "");
    }

    /**
     * Gives the first admin the same default range as get_mesh_net when a bound is 0, appends the
     * network and saves every network. The new network is not chosen; chooseMeshNet must be called
     * for that.
     */
    public int addMeshNet(PlSigMeshNetInfo mi) {
        PlSigLog.d(TAG, "addMeshNet");
        if(mi.admin_nodes.size()>0&&(mi.admin_nodes.get(0).provision_start_addr==0||mi.admin_nodes.get(0).provision_end_addr==0)){
            mi.admin_nodes.get(0).provision_start_addr = PlSigUtil.PROVISION_DEFAULT_START_ADDR;
            mi.admin_nodes.get(0).provision_end_addr = mi.admin_nodes.get(0).provision_start_addr+PlSigUtil.PROVISION_NUM_LIMIT_WITHOUT_QUERY_SERVER;
            PlSigLog.d(TAG, "addr range: "+mi.admin_nodes.get(0).provision_start_addr+" "+mi.admin_nodes.get(0).provision_end_addr);
        }

        mesh_net_list.add(mi);
        save_mesh_info(mEditor);
        return PlSigUtil.PL_OK;
    }

    /**
     * Removes a network and shifts the deleted-address lists of later networks down one key, so
     * each list stays with its network. With networks 0, 1 and 2, deleting 1 copies
     * "meshinfo_delete_2" into "meshinfo_delete_1" and then empties "meshinfo_delete_2".
     */
    public int deleteMeshNet(int index){
        PlSigLog.w(TAG, "deleteMeshNet "+index);
        if(index>=mesh_net_list.size()){
            PlSigLog.e(TAG, "deleteMeshNet fail"+index+" "+mesh_net_list.size());
            return PlSigUtil.PL_INPUT_PARA;
        }

        // The list shrinks first, so the loop below runs only over the networks that moved down.
        mesh_net_list.remove(index);
        for(int i=index;i<mesh_net_list.size();i++){
            mEditor.putString("meshinfo_delete_"+i, mPrefer.getString("meshinfo_delete_"+(i+1), ""));
        }
        mEditor.putString("meshinfo_delete_"+mesh_net_list.size(), "");
        PlSigLog.d(TAG, "clear meshinfo_delete_ "+mesh_net_list.size());
        // If a network before the chosen one is removed, the chosen network moves down one
        // position. When index equals mesh_net_index the index is kept, and mesh_net still refers
        // to the removed object until chooseMeshNet is called again.
        if(index<mesh_net_index){
            mesh_net_index--;
        }
        mEditor.commit();
        // Rewrites all entries at their new positions and the smaller count.
        save_mesh_info(mEditor);
        return PlSigUtil.PL_OK;
    }

    /**
     * Makes network index current for later commands. mesh_net and mesh_net_index are set before
     * this phone's admin entry is looked up, so when that lookup fails the method returns null
     * with the choice already changed. On success it gives the admin an address cursor if it has
     * none, hands the network to the proxy layer, resets the send delay and config flag, and
     * saves.
     */
    public PlSigMeshNetInfo chooseMeshNet(int index){
        PlSigLog.w(TAG, "chooseMeshNet "+index);
        boolean find_admin = false;
        if(index>=mesh_net_list.size()){
            PlSigLog.e(TAG, "chooseMeshNet fail "+index+" "+mesh_net_list.size());
            return null;
        }
        mesh_net = mesh_net_list.get(index);
        mesh_net_index = index;
        for(int i=0;i<mesh_net.admin_nodes.size();i++){
            if(mesh_net.admin_nodes.get(i).uuid.equals(current_admin)){
                find_admin = true;
                admin_index = i;
                break;
            }
        }
        if(!find_admin){
            PlSigLog.e(TAG, "current_admin not found in mesh net "+current_admin+" "+index);
            return null;
        }
        // A node_next_addr of 0 counts as unset, and the admin then starts allocating from the
        // network-level node_next_addr.
        if(mesh_net.admin_nodes.get(admin_index).node_next_addr==0){
            mesh_net.admin_nodes.get(admin_index).node_next_addr = mesh_net.node_next_addr;
        }

        PlSigMeshProxyProvision.getInstance().initMesh(mesh_net);
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        is_config_in_progress = false;
        // saveMeshNet writes mesh_net_index, which was just set, so the chosen network and its
        // admin cursor are stored.
        saveMeshNet();

        return mesh_net;
    }
    /**
     * Returns the stored object itself, or null for an index past the end.
     */
    public PlSigMeshNetInfo getMeshNet(int index) {
        PlSigLog.d(TAG, "getMeshNet "+index);
        if (index >= mesh_net_list.size() ) {
            PlSigLog.e(TAG, "getMeshNet fail "+index+" "+mesh_net_list.size());
            return null;
        }
        return mesh_net_list.get(index);
    }

    /**
     * Removes the node whose elements include addr from the chosen network, saves it, and appends
     * addr to that network's deleted list. The address appended is the one passed, which may be a
     * secondary element address rather than the node's primary.
     */
    public int delMeshNode(short addr){
        PlSigLog.w(TAG, "delMeshNode "+addr);
        if (mesh_net == null) {
            PlSigLog.e(TAG, "delMeshNode fail mesh_net null");
            return PlSigUtil.PL_INPUT_PARA;
        }
        int node_index = get_node_from_eleaddr(addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            mesh_net.nodes.remove(node_index);
            save_mesh_info(mEditor, mesh_net_index);
            String deletelist = mPrefer.getString("meshinfo_delete_"+mesh_net_index, "");
            String newdeletelist = "";
            if(deletelist.length()!=0){
                // Addresses are stored unsigned in decimal, joined by commas: list "5,9" with addr
                // 12 becomes "5,9,12", and (short)0x8001 is stored as 32769 rather than -32767.
                newdeletelist = deletelist+","+(addr&0x0000FFFF);
            }else{
                newdeletelist = ""+(addr&0x0000FFFF);
            }
            mEditor.putString("meshinfo_delete_"+mesh_net_index, newdeletelist);
            PlSigLog.d(TAG, "mesh_net_delete_list:"+newdeletelist);
            mEditor.commit();
            return PlSigUtil.PL_OK;
        }else{
            PlSigLog.e(TAG, "delMeshNode fail PL_NODE_NOT_FOUND");
            return PlSigUtil.PL_INPUT_PARA;
        }
    }

    /**
     * Serialises the stored network at index; an index past the end gives "" rather than null.
     */
    public String getJsonStrMeshNet(int index){
        PlSigLog.w(TAG, "getJsonStrMeshNet "+index);
        if(index>=mesh_net_list.size()){
            PlSigLog.e(TAG, "getJsonStrMeshNet fail "+index+" "+mesh_net_list.size());
            return "";
        }
        return gson.toJson(mesh_net_list.get(index), PlSigMeshNetInfo.class);
    }

    /**
     * Appends the parsed network as given: unlike addMeshNet and updateJsonStrMeshNet it does not
     * fill in a default range or add an admin entry for this phone.
     */
    public int addJsonStrMeshNet(String str){
        PlSigLog.w(TAG, "addJsonStrMeshNet ");
        PlSigMeshNetInfo mi = gson.fromJson(str, PlSigMeshNetInfo.class);
        mesh_net_list.add(mi);
        save_mesh_info(mEditor);
        return PlSigUtil.PL_OK;
    }

    /**
     * Returns the address cursor of the admin whose uuid matches, or 0 when the network index is
     * out of range or no admin matches.
     */
    private short getNodeNextAddr(int net_index, String uuid){
        if(net_index>=mesh_net_list.size()){
            PlSigLog.e(TAG, "getNodeNextAddr fail "+net_index+" "+mesh_net_list.size());
            return 0;
        }

        for(int i=0;i<mesh_net_list.get(net_index).admin_nodes.size();i++){
            if(mesh_net_list.get(net_index).admin_nodes.get(i).uuid.equals(uuid)){
                return mesh_net_list.get(net_index).admin_nodes.get(i).node_next_addr;
            }
        }

        return 0;
    }

    /**
     * Returns the position of the first admin with this uuid, or -1.
     */
    private int getCurrentInAdminNodesList(PlSigMeshNetInfo mesh, String uuid){
        for(int i=0;i<mesh.admin_nodes.size();i++){
            if(mesh.admin_nodes.get(i).uuid.equals(uuid)){
                return i;
            }
        }
        return -1;
    }
    /**
     * Builds an admin entry for this phone whose range begins where the last listed admin's range
     * ends. With a last end of 600 the new range is 600 to 600 plus
     * PROVISION_NUM_LIMIT_WITHOUT_QUERY_SERVER, and allocation starts at 600. The admin takes
     * admin_next_addr as its own address; callers then decrease that field. admin_nodes must not
     * be empty.
     */
    private PlSigMeshNetInfo.AdminNodeInfo initAdmin(PlSigMeshNetInfo mesh){
        PlSigMeshNetInfo.AdminNodeInfo new_admin = new PlSigMeshNetInfo.AdminNodeInfo();
        new_admin.uuid = current_admin;
        new_admin.name = "user";
        new_admin.addr = mesh.admin_next_addr;
        new_admin.seq = 0;
        new_admin.provision_start_addr = mesh.admin_nodes.get(mesh.admin_nodes.size()-1).provision_end_addr;
        new_admin.provision_end_addr = new_admin.provision_start_addr+PlSigUtil.PROVISION_NUM_LIMIT_WITHOUT_QUERY_SERVER;
        new_admin.node_next_addr = (short)new_admin.provision_start_addr;
        return new_admin;
    }
    /**
     * Merges a network given as JSON into the stored list, matching on netkey. For a known network
     * it keeps this phone's admin state, keeps local nodes that fall in this admin's range, drops
     * addresses on both deleted lists, stores the merged deleted list and replaces the entry in
     * place. For an unknown network it adds one. It returns the network's index, or -1 when
     * parsing fails or netkey is null.
     */
    public int updateJsonStrMeshNet(String str, ArrayList<Integer> deletelist){
        PlSigLog.w(TAG, "UpdateJsonStrMeshNet");
        PlSigMeshNetInfo new_mesh = gson.fromJson(str, PlSigMeshNetInfo.class);
        if(new_mesh != null&&new_mesh.netkey!=null) {
            for(int net_index=0;net_index<mesh_net_list.size();net_index++) {
                // Networks are matched on netkey alone; the first match is the one updated.
                if (mesh_net_list.get(net_index).netkey.equals(new_mesh.netkey)) {
                    PlSigLog.d(TAG, "found in mesh net list");

                    // The local sequence number is kept, so an imported copy cannot move this
                    // phone's counter backwards.
                    new_mesh.seq = mesh_net_list.get(net_index).seq;
                    int admin_index = getCurrentInAdminNodesList(new_mesh, current_admin);
                    // The incoming copy does not list this phone: reuse the local admin entry if
                    // there is one, otherwise create a new admin range after the last one and
                    // lower admin_next_addr for the next new admin.
                    if(-1==admin_index) {
                        admin_index = getCurrentInAdminNodesList(mesh_net_list.get(net_index), current_admin);
                        if(-1==admin_index) {
                            PlSigMeshNetInfo.AdminNodeInfo new_admin = initAdmin(new_mesh);
                            new_mesh.admin_nodes.add(new_admin);
                            new_mesh.admin_next_addr--;
                            PlSigLog.e(TAG, "new admin node: " + new_admin.node_next_addr+" "+new_admin.provision_start_addr+" "+new_admin.provision_end_addr);
                        } else {
                            PlSigLog.e(TAG, "use local admin node: " + current_admin);
                            new_mesh.admin_nodes.add(mesh_net_list.get(net_index).admin_nodes.get(admin_index));
                        }
                        // Looked up again because the entry was just appended, so its index is now
                        // the last position in new_mesh.admin_nodes.
                        admin_index = getCurrentInAdminNodesList(new_mesh, current_admin);
                    }else{
                        // The incoming copy lists this phone: take the local seq and keep the
                        // local address cursor when it lies within the incoming range, counting
                        // both ends as inside; otherwise restart at the range start.
                        short next_addr = getNodeNextAddr(net_index, current_admin);
                        new_mesh.admin_nodes.get(admin_index).seq = mesh_net_list.get(net_index).seq;
                        // For example, with range 100 to 200, a local cursor of 150 is kept, while
                        // 250 or 0 is replaced by 100.
                        if(next_addr>=new_mesh.admin_nodes.get(admin_index).provision_start_addr&&next_addr<=new_mesh.admin_nodes.get(admin_index).provision_end_addr) {
                            new_mesh.admin_nodes.get(admin_index).node_next_addr = next_addr;
                        }else {
                            new_mesh.admin_nodes.get(admin_index).node_next_addr = (short) new_mesh.admin_nodes.get(admin_index).provision_start_addr;
                            PlSigLog.e(TAG, admin_index+"#update admin: " + next_addr+" "+
                                    new_mesh.admin_nodes.get(admin_index).provision_start_addr+" "+
                                    new_mesh.admin_nodes.get(admin_index).provision_end_addr);
                        }
                        PlSigLog.d(TAG, "update admin node: " + new_mesh.admin_nodes.get(admin_index).node_next_addr+" "+
                                new_mesh.admin_nodes.get(admin_index).provision_start_addr+" "+
                                new_mesh.admin_nodes.get(admin_index).provision_end_addr);
                    }

                    // Only old nodes whose primary address lies in this admin's range, with the
                    // end excluded, are merged; nodes outside it come from the incoming copy
                    // alone.
                    PlSigMeshNetInfo old_mesh = mesh_net_list.get(net_index);
                    for(int a=0;a<old_mesh.nodes.size();a++){
                        if(old_mesh.nodes.get(a).primary_addr>=new_mesh.admin_nodes.get(admin_index).provision_start_addr&&
                                old_mesh.nodes.get(a).primary_addr<new_mesh.admin_nodes.get(admin_index).provision_end_addr){
                            boolean found = false;
                            int found_index = 0;
                            for(int b=0;b<new_mesh.nodes.size();b++){
                                if(new_mesh.nodes.get(b).primary_addr==old_mesh.nodes.get(a).primary_addr){
                                    found = true;
                                    found_index = b;
                                    break;
                                }
                            }
                            // A local node missing from the incoming copy is added at the end of
                            // the list.
                            if(!found) {
                                PlSigLog.d(TAG, "add local nodes "+old_mesh.nodes.get(a).primary_addr+", "+old_mesh.nodes.get(a).getUuid());
                                new_mesh.nodes.add(old_mesh.nodes.get(a));
                            }else{
                                PlSigLog.d(TAG, "reamain local nodes "+old_mesh.nodes.get(a).primary_addr+", "+old_mesh.nodes.get(a).getUuid());
                                // A node present in both is replaced by the local object at the
                                // same position, so locally held details win for nodes this phone
                                // allocated.
                                new_mesh.nodes.remove(found_index);
                                new_mesh.nodes.add(found_index, old_mesh.nodes.get(a));
                            }
                        }
                    }

                    // Nodes on the passed deleted list are dropped; i is stepped back so the
                    // element that shifts into slot i is checked too.
                    for(int i=0;i<new_mesh.nodes.size();i++) {
                        if (deletelist.contains(new_mesh.nodes.get(i).getPrimary_addr())) {
                            new_mesh.nodes.remove(i);
                            i--;
                        }
                    }
                    // The network's stored deleted list is parsed and applied as well, so nodes
                    // deleted on this phone stay deleted after an import.
                    List<Integer> localdeletelist = new ArrayList<Integer>();
                    String deletelist_mesh = getMeshDeleteNodeList(net_index);
                    if(deletelist_mesh.length()>0) {
                        String deletelist_str[] = deletelist_mesh.split(",");
                        for(int j=0;j<deletelist_str.length;j++) {
                            localdeletelist.add(Integer.parseInt(deletelist_str[j]));
                        }
                        for(int i=0;i<new_mesh.nodes.size();i++) {
                            if (localdeletelist.contains(new_mesh.nodes.get(i).getPrimary_addr())) {
                                PlSigLog.w(TAG, "local delete list, delete "+new_mesh.nodes.get(i).getPrimary_addr());
                                new_mesh.nodes.remove(i);
                                i--;
                            }
                        }
                    }

                    // Adds the passed addresses that are not already on the stored list. With
                    // stored "3,7" and passed [7, 9] the result is "3,7,9". Repeats inside the
                    // passed list are not filtered.
                    String deletelist_total = mPrefer.getString("meshinfo_delete_"+net_index, "");
                    for(int j=0;j<deletelist.size();j++) {
                        if(!localdeletelist.contains(deletelist.get(j))) {
                            if (deletelist_total.length() != 0) {
                                deletelist_total += "," + String.valueOf(deletelist.get(j));
                            } else {
                                deletelist_total = "" + String.valueOf(deletelist.get(j));
                            }
                        }
                    }
                    mEditor.putString("meshinfo_delete_"+net_index, deletelist_total);
                    PlSigLog.d(TAG, "mesh_net_delete_list:"+deletelist_total);
                    mEditor.commit();

                    // Replaced at the same position so the "meshinfo_i" and "meshinfo_delete_i"
                    // keys stay paired with this network.
                    mesh_net_list.remove(net_index);
                    mesh_net_list.add(net_index, new_mesh);
                    // If the updated network is the chosen one, the static admin_index, the proxy
                    // layer's reference and mesh_net are pointed at the new object; otherwise they
                    // would keep using the replaced one.
                    if(net_index == mesh_net_index){
                        PlSigLog.d(TAG, "update current!");
                        PlSigMeshService.admin_index = admin_index;
                        PlSigMeshProxyProvision.getInstance().mesh_net = mesh_net_list.get(net_index);
                        mesh_net = mesh_net_list.get(net_index);
                    }
                    save_mesh_info(mEditor);

                    return net_index;
                }
            }
            // Branch for a netkey not yet stored. With no admin entry for this phone, counting
            // starts at 0 and a new range is made; with an entry, its seq is raised by
            // PL_SEQ_UPDATE and becomes the network's seq, as on a reload.
            int admin_index = getCurrentInAdminNodesList(new_mesh, current_admin);
            if(-1==admin_index){
                new_mesh.seq = 0;
                new_mesh.admin_nodes.add(initAdmin(new_mesh));
                new_mesh.admin_next_addr--;
            }else{
                new_mesh.admin_nodes.get(admin_index).seq+=PlSigUtil.PL_SEQ_UPDATE;
                new_mesh.seq = new_mesh.admin_nodes.get(admin_index).seq;
            }
            for(int i=0;i<new_mesh.nodes.size();i++) {
                if (deletelist.contains(new_mesh.nodes.get(i).getPrimary_addr())) {
                    new_mesh.nodes.remove(i);
                    i--;
                }
            }
            String deletelist_str = "";
            for(int j=0;j<deletelist.size();j++) {
                if (deletelist_str.length() != 0) {
                    deletelist_str += "," + String.valueOf(deletelist.get(j));
                } else {
                    deletelist_str = "" + String.valueOf(deletelist.get(j));
                }
            }
            // Keyed by the current size, which is the index the network gets when it is appended
            // below, so the list and the network line up.
            mEditor.putString("meshinfo_delete_"+mesh_net_list.size(), deletelist_str);
            PlSigLog.d(TAG, "meshinfo_delete_:"+mesh_net_list.size()+". "+deletelist_str);
            mEditor.commit();

            mesh_net_list.add(new_mesh);
            save_mesh_info(mEditor);

            // The new network is last, so its index is size minus one.
            return mesh_net_list.size()-1;
        }
        PlSigLog.e(TAG, "UpdateJsonStrMeshNet fail");
        return -1;
    }

    /**
     * Sets both log levels, then gives up with false when there is no Bluetooth adapter or it is
     * off, before preferences are opened, so nothing is loaded in that case. Otherwise it opens
     * the preference store, reads or creates this phone's admin id and loads the stored networks.
     */
    public boolean init(Context context, int level, int file_level) {
        g_logcat_level = level;
        g_dbg_level = file_level;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter==null||!bluetoothAdapter.isEnabled()) {
            PlSigLog.d(TAG, "init fail");
            return false;
        }
        mPrefer = this.getSharedPreferences("pl_sig_mesh",Context.MODE_PRIVATE);
        mEditor = mPrefer.edit();
        current_admin = mPrefer.getString("pl_sig_mesh_phone_uuid", "");
        // On first use the admin id is a 14-digit local timestamp string, stored once and reused
        // on every later start.
        if(current_admin.length()==0){
            current_admin = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
            mEditor.putString("pl_sig_mesh_phone_uuid", current_admin);
            mEditor.commit();
        }
        PlSigLog.d(TAG, "current_admin: "+current_admin);
        // Loaded after current_admin is known, because get_mesh_net matches admin entries against
        // it.
        get_mesh_net(mPrefer);
        PlSigLog.w(TAG, pl_sigmesh_lib_version+" "+reuse_deleted_addr);
        is_config_in_progress = false;
        return true;
    }

    /**
     * Matches only primary addresses; a secondary element address gives null, as does an empty
     * node list.
     */
    public PlSigMeshNetInfo.MeshNodeInfo getNodeByAddr(PlSigMeshNetInfo mesh, short addr){
        for(int i=0;i<mesh.nodes.size();i++){
            if(mesh.nodes.get(i).primary_addr==addr){
                return mesh.nodes.get(i);
            }
        }
        return null;
    }
    /**
     * Searches the element addresses of every node and returns the first match, or null.
     */
    public PlSigMeshNetInfo.MeshNodeInfo.MeshElementInfo getElementByAddr(PlSigMeshNetInfo mesh, short addr){
        for(int i=0;i<mesh.nodes.size();i++){
            for(int j=0;j<mesh.nodes.get(i).element_list.size();j++) {
                if (mesh.nodes.get(i).element_list.get(j).element_addr == addr) {
                    return mesh.nodes.get(i).element_list.get(j);
                }
            }
        }
        return null;
    }
    /**
     * Finds the node whose element addresses include ele_addr, treating a node as owning
     * primary_addr up to primary_addr plus its element count minus one. A node with primary 0x0010
     * and 3 elements matches 0x0010 to 0x0012. A node with no elements never matches, since the
     * inner loop does not run. It reads mesh_net, so a network must have been chosen.
     */
    public int get_node_from_eleaddr(short ele_addr){
        for(int i=0;i< mesh_net.nodes.size();i++){
            for(int j=0;j< mesh_net.nodes.get(i).element_list.size();j++) {
                if (mesh_net.nodes.get(i).primary_addr <= ele_addr && mesh_net.nodes.get(i).primary_addr + mesh_net.nodes.get(i).element_list.size() - 1 >= ele_addr) {
                    return i;
                }
            }
        }
        PlSigLog.e(TAG, "Node not found "+ele_addr);
        return PlSigUtil.PL_NODE_NOT_FOUND;
    }
    /**
     * True between configNode and the config OK or FAIL event; while it is set, recv_sth keeps
     * pushing the config watchdog back.
     */
    public boolean is_config_in_progress = false;
    /**
     * Each command method sets this before sending. configNode sets SEND_CONFIG_DELAY, the config
     * events and chooseMeshNet restore the default, and the setOnoff variant with send_delay
     * stores the caller's value.
     */
    public int proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;

    /**
     * Handles events coming back from the proxy and provisioning layers. Both config outcomes
     * clear the in-progress flag, restore the default send delay and cancel the watchdog, but only
     * success saves the network. A provisioning success saves the chosen network, which stores the
     * newly added node.
     */
    public void process_event(int event, int addr, byte[] data){
        PlSigLog.d(TAG, "process_event "+event);
        switch(event){
            // configuration finished
            case PlSigUtil.PL_EVT_PROXY_TO_SERVICE_CONFIG_OK:
                is_config_in_progress = false;
                proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
                mHandler.removeCallbacks(config_timeout);
                save_mesh_info(mEditor, mesh_net_index);
                break;
            // configuration failed
            case PlSigUtil.PL_EVT_PROXY_TO_SERVICE_CONFIG_FAIL:
                is_config_in_progress = false;
                proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
                mHandler.removeCallbacks(config_timeout);
                break;
            case PlSigUtil.PL_EVT_PROVISON_TO_SERVICE_PROVISION_OK:
                save_mesh_info(mEditor, mesh_net_index);
                break;
            default:
                break;
        }
    }

    /**
     * Called when something arrives from the mesh; during configuration it moves the 3 s watchdog
     * to start again from now, so only a silence of 3 s restarts configuration.
     */
    public void recv_sth(){
        if(is_config_in_progress){
            mHandler.removeCallbacks(config_timeout);
            mHandler.postDelayed(config_timeout, 3000);
        }
    }

    /**
     * Stored for callers through the accessors below; it starts as
     * CONFIG_MODE_PROVISION_CONFIG_ONE_BY_ONE.
     */
    private int config_mode = PlSigUtil.CONFIG_MODE_PROVISION_CONFIG_ONE_BY_ONE;
    public void set_config_mode(int mode){
        config_mode = mode;
    }
    public int get_config_mode(){
        return config_mode;
    }

    /**
     * Accepts the IV index received from the mesh and resets the sequence number of the network
     * and of this phone's admin to 0 for it. It saves all networks before passing the index to the
     * native helper and telling the proxy callback.
     */
    public void receive_iv_update(int iv_index){
        PlSigLog.e(TAG, "receive_iv_update, current:"+mesh_net.iv_index+", new:"+iv_index);
        mesh_net.seq = 0;
        mesh_net.admin_nodes.get(admin_index).seq = mesh_net.seq;
        mesh_net.iv_index = iv_index;
        save_mesh_info(mEditor);
        PlSigMeshNativeHelper.getInstance().SetIvIndex(mesh_net.iv_index);
        if(PlSigMeshProxyProvision.getInstance().proxy_cb!=null){
            PlSigMeshProxyProvision.getInstance().proxy_cb.onIvUpdated();
        }
    }
    /**
     * Changes the sequence number in memory only; it reaches storage at the next save.
     */
    public void setSeq(int seq){
        mesh_net.seq = seq;
        mesh_net.admin_nodes.get(admin_index).seq = mesh_net.seq;
    }
    /**
     * Starts an IV update from this phone: the sequence number goes back to 0, the IV index goes
     * up by one, everything is saved, and the new index is then sent through the native helper.
     */
    public void active_iv_update(){
        PlSigLog.e(TAG, "active_iv_update, seq:"+mesh_net.seq+", iv:"+mesh_net.iv_index);
        mesh_net.seq = 0;
        mesh_net.admin_nodes.get(admin_index).seq = mesh_net.seq;
        mesh_net.iv_index++;
        save_mesh_info(mEditor);
        PlSigMeshNativeHelper.getInstance().SendIvIndex(mesh_net.iv_index);
    }

    /**
     * This phone's admin id, read or created by init; it selects the admin entry in every network.
     */
    public String current_admin = "";
    /**
     * Sets this phone's provisioning range in network index. start must be less than end, and uuid
     * must equal current_admin and be present in that network. A cursor outside the new range,
     * counting both ends as inside, moves to start: with range 100 to 200, a cursor of 250 becomes
     * 100 and a cursor of 150 stays.
     */
    public int setProvisionAddressRange(int index, String uuid, int start, int end){
        PlSigLog.w(TAG, "setProvisionAddressRange " + uuid+", range:"+start+" "+end);
        if (index >= mesh_net_list.size() ) {
            PlSigLog.e(TAG, "setProvisionAddressRange fail "+index+" "+mesh_net_list.size());
            return PlSigUtil.PL_MESH_NET_NULL;
        }
        if(start>=end){
            PlSigLog.e(TAG, "input err");
            return PlSigUtil.PL_INPUT_PARA;
        }
        PlSigMeshNetInfo net = mesh_net_list.get(index);
        int net_admin_index = getCurrentInAdminNodesList(net, uuid);
        // Only the admin of this phone can have its range changed through this call.
        if(current_admin==null||!current_admin.equals(uuid)||-1==net_admin_index){
            PlSigLog.e(TAG, "uuid err "+uuid+" "+current_admin);
            return PlSigUtil.PL_UUID_NOT_FOUND;
        }

        net.admin_nodes.get(net_admin_index).provision_start_addr = start;
        net.admin_nodes.get(net_admin_index).provision_end_addr = end;
        if(net.admin_nodes.get(net_admin_index).node_next_addr<start||
                net.admin_nodes.get(net_admin_index).node_next_addr>end){
            net.admin_nodes.get(net_admin_index).node_next_addr = (short)start;
        }

        save_mesh_info(mEditor);
        return PlSigUtil.PL_OK;
    }

    public void registerProvisionCb(PlSigMeshProvisionCallback cb) {
        PlSigLog.w(TAG, "register_cb provision");
        PlSigMeshProxyProvision.getInstance().registerProvisionCallback(cb);
    }

    public void registerProxyCb(PlSigMeshProxyCallback cb) {
        PlSigLog.w(TAG, "register_cb proxy");
        PlSigMeshProxyProvision.getInstance().registerProxyCallback(cb);
    }

    /**
     * Needs a chosen network before scanning is passed to the proxy layer.
     */
    public int scanDevice(boolean enable, int timeout) {
        if (mesh_net == null) {
            PlSigLog.e(TAG, "scanDevice fail PL_MESH_NET_NULL");
            return PlSigUtil.PL_MESH_NET_NULL;
        }
        return PlSigMeshProxyProvision.getInstance().scanDevices(enable, timeout);
    }

    /**
     * Moves the current admin's address cursor before a device of ele_num elements is provisioned.
     * Its caller then checks the range with checkProvisionAddr. If the search finds nothing, the
     * cursor keeps its old value.
     */
    private void re_cacl_next_addr(byte ele_num){
        // Reuse mode: collects every element address in use and takes the lowest start at or above
        // PROVISION_DEFAULT_START_ADDR, and below 0x3FFF, whose next ele_num addresses are all
        // free. With S and S+1 used by one node and S+3 by another, a 2-element device gets S+4,
        // because S, S+1 and S+3 each block the runs that contain them. This search ignores the
        // admin's own range.
        if(reuse_deleted_addr) {
            List<Integer> used_addr_list = new ArrayList<>();
            for (int i = 0; i < mesh_net.nodes.size(); i++) {
                for (int e = 0; e < mesh_net.nodes.get(i).element_list.size(); e++) {
                    used_addr_list.add(mesh_net.nodes.get(i).primary_addr + e);
                }
            }
            Collections.sort(used_addr_list);
            for (int i = PlSigUtil.PROVISION_DEFAULT_START_ADDR; i < 0x3FFF; i++) {
                boolean found = true;
                for (int n = 0; n < ele_num; n++) {
                    if (used_addr_list.contains(i + n)) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    mesh_net.admin_nodes.get(admin_index).node_next_addr = (short) i;
                    PlSigLog.d(TAG, "found addr " + mesh_net.admin_nodes.get(admin_index).node_next_addr);
                    break;
                }
            }
        }else {
            // Non-reuse mode: the cursor only moves forward, past addresses on the network's
            // deleted list, and stops at provision_end_addr. Only the first address of the run is
            // checked: with cursor 10 and list "10,11,15" the cursor becomes 12.
            String deletelist_mesh = mPrefer.getString("meshinfo_delete_" + mesh_net_index, "");
            List<Integer> localdeletelist = new ArrayList<Integer>();
            if (deletelist_mesh.length() > 0) {
                String deletelist_str[] = deletelist_mesh.split(",");
                for (int j = 0; j < deletelist_str.length; j++) {
                    localdeletelist.add(Integer.parseInt(deletelist_str[j]));
                }
            }
            PlSigLog.d(TAG, "deletelist " + deletelist_mesh);
            while(mesh_net.admin_nodes.get(admin_index).node_next_addr < mesh_net.admin_nodes.get(admin_index).provision_end_addr){
                if (!localdeletelist.contains((int)mesh_net.admin_nodes.get(admin_index).node_next_addr)){
                    PlSigLog.e(TAG, "found addr " + mesh_net.admin_nodes.get(admin_index).node_next_addr);
                    break;
                }else{
                    mesh_net.admin_nodes.get(admin_index).node_next_addr++;
                }
            }
        }

    }
    /**
     * Checks that the device's last address, the cursor plus ele_num minus 1, stays below
     * provision_end_addr. With end 200, cursor 197 and 3 elements the last address is 199 and the
     * check passes; with cursor 198 it is 200 and fails. On failure the provisioning callback, if
     * one is registered, is told which admin ran out.
     */
    private boolean checkProvisionAddr(byte ele_num){
        if(mesh_net.admin_nodes.get(admin_index).node_next_addr+ele_num-1>=mesh_net.admin_nodes.get(admin_index).provision_end_addr){
            if(PlSigMeshProxyProvision.getInstance().provison_cb!=null){
                PlSigLog.e(TAG, "onProvisionAddrRunout "+current_admin+" "+
                        mesh_net.admin_nodes.get(admin_index).node_next_addr+" "+
                        ele_num+" "+mesh_net.admin_nodes.get(admin_index).provision_end_addr);
                PlSigMeshProxyProvision.getInstance().provison_cb.onProvisionAddrRunout(current_admin);
            }
            return false;
        }
        return true;
    }
    /**
     * Provisions a device over the proxy path after checking that the range can hold ele_num
     * addresses. The check runs on the cursor before re_cacl_next_addr moves it. The cursor itself
     * is not advanced here.
     */
    public int startProvision(String uuid, byte ele_num) {
        PlSigLog.w(TAG, "startProvision " + uuid+" "+ele_num);
        if (mesh_net == null) {
            PlSigLog.e(TAG, "startProvision PL_MESH_NET_NULL");
            return PlSigUtil.PL_MESH_NET_NULL;
        }

        if(!checkProvisionAddr(ele_num)){
            return PlSigUtil.PL_PROVISION_ADDR_RUNOUT;
        }

        re_cacl_next_addr(ele_num);

        return PlSigMeshProxyProvision.getInstance().provisionDevice(uuid);
    }

    /**
     * Both joins need a chosen network and reset the send delay before the proxy layer connects.
     */
    public int proxyJoin() {
        PlSigLog.w(TAG, "proxyJoin");
        if (mesh_net == null) {
            PlSigLog.e(TAG, "proxyJoin PL_MESH_NET_NULL");
            return PlSigUtil.PL_MESH_NET_NULL;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        return PlSigMeshProxyProvision.getInstance().joinMesh();
    }

    public int proxyJoin(String addr) {
        PlSigLog.w(TAG, "proxyJoin "+addr);
        if (mesh_net == null) {
            PlSigLog.e(TAG, "proxyJoin PL_MESH_NET_NULL");
            return PlSigUtil.PL_MESH_NET_NULL;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        return PlSigMeshProxyProvision.getInstance().joinMesh(addr);
    }

    /**
     * Ends the proxy session, stops configuration and reliable retries, and saves the chosen
     * network, so the latest sequence number is stored. onDestroy calls this too.
     */
    public int proxyExit() {
        PlSigLog.w(TAG, "proxyExit");
        PlSigMeshProxyProvision.getInstance().exitMesh();
        is_config_in_progress = false;
        mHandler.removeCallbacks(config_timeout);
        mHandler.removeCallbacks(reliable_packet_timeout);
        save_mesh_info(mEditor, mesh_net_index);
        return PlSigUtil.PL_OK;
    }

    /**
     * Subscription changes are configuration messages: the element address picks the owning node,
     * and the message goes to that node's primary address using its device key. An address no node
     * owns gives PL_TARGET_NODE_NOT_FOUND without sending.
     */
    public int addSubs(short ele_addr, short sub_addr, short model_id, short vendor_id) {
        PlSigLog.w(TAG, "addSubs 0x"+Integer.toHexString(ele_addr&0x0000FFFF)+" 0x"+Integer.toHexString(sub_addr&0x0000FFFF)+" 0x"+Integer.toHexString(model_id&0x0000FFFF)+" 0x"+Integer.toHexString(vendor_id&0x0000FFFF));
        if(!PlSigMeshProxyProvision.getInstance().isBleReady()){
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(ele_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigMeshModelMsg.getInstance().SubsAddDel(PlSigUtil.PL_OP_SIG_SUBS_ADD, mesh_net.nodes.get(node_index).primary_addr, ele_addr,
                    model_id, vendor_id, sub_addr, PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }

    public int delSubs(short ele_addr, short sub_addr, short model_id, short vendor_id) {
        PlSigLog.w(TAG, "delSubs 0x"+Integer.toHexString(ele_addr&0x0000FFFF)+" 0x"+Integer.toHexString(sub_addr&0x0000FFFF)+" 0x"+Integer.toHexString(model_id&0x0000FFFF)+" 0x"+Integer.toHexString(vendor_id&0x0000FFFF));
        if(!PlSigMeshProxyProvision.getInstance().isBleReady()){
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(ele_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigMeshModelMsg.getInstance().SubsAddDel(PlSigUtil.PL_OP_SIG_SUBS_DEL, mesh_net.nodes.get(node_index).primary_addr, ele_addr,
                    model_id, vendor_id, sub_addr, PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }
    /**
     * Empties the pending reliable packet so a new reliable send is accepted; the timer is not
     * touched.
     */
    public void clearReliableList(){
        reliable_packet_list.clear();
    }
    /**
     * Cancels the retry timer but leaves any pending packet in the list.
     */
    public void removeReliableRunnable(){
        mHandler.removeCallbacks(reliable_packet_timeout);
    }

    /**
     * Like addSubs, but the encoded packet, its destination and a copy of the node's 16-byte
     * device key are kept for reliable_packet_timeout to resend. Only one reliable packet may be
     * pending, and the first check comes RELIABLE_PACKET_RETRY_DURTION ms after this send.
     */
    public int addSubsReliable(short ele_addr, short sub_addr, short model_id, short vendor_id) {
        PlSigLog.w(TAG, "addSubsReliable 0x"+Integer.toHexString(ele_addr&0x0000FFFF)+" 0x"+Integer.toHexString(sub_addr&0x0000FFFF)+" 0x"+Integer.toHexString(model_id&0x0000FFFF)+" 0x"+Integer.toHexString(vendor_id&0x0000FFFF));
        if(!PlSigMeshProxyProvision.getInstance().isBleReady()){
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        if(reliable_packet_list.size()>0){
            PlSigLog.e(TAG, "addSubsReliable size fail"+reliable_packet_list.size());
            return PlSigUtil.PL_RELIABLE_LIST_NOT_NULL;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(ele_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigUtil.ReliablePacket packet = new PlSigUtil.ReliablePacket();
            packet.packet = PlSigMeshModelMsg.getInstance().SubsAddDel(PlSigUtil.PL_OP_SIG_SUBS_ADD, mesh_net.nodes.get(node_index).primary_addr, ele_addr,
                    model_id, vendor_id, sub_addr, PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            packet.retry_remain_times = RELIABLE_PACKET_RETRY_TIMES;
            packet.dst = ele_addr;
            // The key is copied into the packet so a resend can load the right device key even if
            // another node's key has been set since.
            System.arraycopy(PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey), 0, packet.key, 0, 16);
            packet.key_index = PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX;
            reliable_packet_list.add(packet);
            mHandler.postDelayed(reliable_packet_timeout, RELIABLE_PACKET_RETRY_DURTION);
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }

    /**
     * Same as addSubsReliable with the delete opcode, which the timeout report names "delSubs".
     */
    public int delSubsReliable(short ele_addr, short sub_addr, short model_id, short vendor_id) {
        PlSigLog.w(TAG, "delSubsReliable 0x"+Integer.toHexString(ele_addr&0x0000FFFF)+" 0x"+Integer.toHexString(sub_addr&0x0000FFFF)+" 0x"+Integer.toHexString(model_id&0x0000FFFF)+" 0x"+Integer.toHexString(vendor_id&0x0000FFFF));
        if(!PlSigMeshProxyProvision.getInstance().isBleReady()){
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        if(reliable_packet_list.size()>0){
            PlSigLog.e(TAG, "delSubsReliable size fail"+reliable_packet_list.size());
            return PlSigUtil.PL_RELIABLE_LIST_NOT_NULL;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(ele_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigUtil.ReliablePacket packet = new PlSigUtil.ReliablePacket();
            packet.packet = PlSigMeshModelMsg.getInstance().SubsAddDel(PlSigUtil.PL_OP_SIG_SUBS_DEL, mesh_net.nodes.get(node_index).primary_addr, ele_addr,
                    model_id, vendor_id, sub_addr, PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            packet.retry_remain_times = RELIABLE_PACKET_RETRY_TIMES;
            packet.dst = ele_addr;
            System.arraycopy(PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey), 0, packet.key, 0, 16);
            packet.key_index = PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX;
            reliable_packet_list.add(packet);
            mHandler.postDelayed(reliable_packet_timeout, RELIABLE_PACKET_RETRY_DURTION);
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }

    /**
     * Sets the publication address of a model on an element to sub_addr, sent with the owning
     * node's device key to its primary address.
     */
    public int setPubs(short ele_addr, short sub_addr, short model_id, short vendor_id) {
        PlSigLog.w(TAG, "setPubs 0x"+Integer.toHexString(ele_addr&0x0000FFFF)+" 0x"+Integer.toHexString(sub_addr&0x0000FFFF)+" 0x"+Integer.toHexString(model_id&0x0000FFFF)+" 0x"+Integer.toHexString(vendor_id&0x0000FFFF));
        if(!PlSigMeshProxyProvision.getInstance().isBleReady()){
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(ele_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigMeshModelMsg.getInstance().PublicationSet(mesh_net.nodes.get(node_index).primary_addr, ele_addr, sub_addr, 0,
                    model_id, vendor_id, PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }

    /**
     * Asks the owning node for a model's publication settings on the given element.
     */
    public int getPubs(short ele_addr, short model_id, short vendor_id) {
        PlSigLog.w(TAG, "getPubs 0x"+Integer.toHexString(ele_addr&0x0000FFFF)+" 0x"+Integer.toHexString(model_id&0x0000FFFF)+" 0x"+Integer.toHexString(vendor_id&0x0000FFFF));
        if(!PlSigMeshProxyProvision.getInstance().isBleReady()){
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(ele_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigMeshModelMsg.getInstance().PublicationGet(mesh_net.nodes.get(node_index).primary_addr, ele_addr,
                    model_id, vendor_id, PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }

    /**
     * Starts configuration of the node that owns target_addr. It records the node index, slows
     * sending to SEND_CONFIG_DELAY, sets the in-progress flag, loads the node's device key before
     * ConfigStart, and arms the 3 s watchdog. When no node owns the address, config_node_index
     * becomes -1 and nothing is sent.
     */
    public int configNode(short target_addr){
        PlSigLog.w(TAG, "configNode 0x"+Integer.toHexString(target_addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        int node_index = get_node_from_eleaddr(target_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index){
            config_node_index = node_index;
        }else{
            config_node_index = -1;
            return PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
        proxy_send_delay = PlSigUtil.SEND_CONFIG_DELAY;
        is_config_in_progress = true;
        PlSigMeshNativeHelper.getInstance().SetDevKey(PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
        PlSigMeshNativeHelper.getInstance().ConfigStart(mesh_net.nodes.get(node_index).primary_addr);
        mHandler.postDelayed(config_timeout, 3000);
        return PlSigUtil.PL_OK;
    }

    /**
     * The model commands from here on send straight to addr with the caller's key index and need
     * no node lookup, so group or element addresses can be used. Each one fails only on a missing
     * link.
     */
    public int getOnoff(short addr, int key_index){
        PlSigLog.w(TAG, "getOnoff 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().OnOffSendGet(addr, key_index);
        return PlSigUtil.PL_OK;
    }

    /**
     * ack is passed to the message layer; this variant sends with the default delay.
     */
    public int setOnoff(short addr, byte onoff, byte tid, byte delay, int key_index, boolean ack){
        PlSigLog.w(TAG, "setOnoff 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+onoff);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().OnOffSendSet(addr, onoff, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }

    /**
     * The caller's send_delay stays in proxy_send_delay until another command resets it.
     */
    public int setOnoff(short addr, byte onoff, byte tid, byte delay, int key_index, boolean ack, int send_delay){
        PlSigLog.w(TAG, "delay "+send_delay+", setOnoff 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+onoff);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = send_delay;
        PlSigMeshModelMsg.getInstance().OnOffSendSet(addr, onoff, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }

    public int getLevel(short addr, int key_index){
        PlSigLog.w(TAG, "getLevel 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().LevelSendGet(addr, key_index);
        return PlSigUtil.PL_OK;
    }

    public int setLevel(short addr, short level, byte tid, byte delay, int key_index, boolean ack){
        PlSigLog.w(TAG, "setLevel 0x"+Integer.toHexString(addr&0x0000FFFF)+" 0x"+Integer.toHexString(level&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().LevelSendSet(addr, level, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }
    /**
     * delta is an int and is passed unchanged to the level delta message.
     */
    public int setLevelDelta(short addr, int delta, byte tid, byte delay, int key_index, boolean ack){
        PlSigLog.w(TAG, "setLevelDelta 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+delta);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().LevelSendSetDelta(addr, delta, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }

    public int setPowerLevel(short addr, short power, byte tid, byte delay, int key_index, boolean ack){
        PlSigLog.w(TAG, "setPowerLevel 0x"+Integer.toHexString(addr&0x0000FFFF)+" 0x"+Integer.toHexString(power&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().PowerLevelSendSet(addr, power, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }

    public int setLightLightness(short addr, short lightness, byte tid, byte delay, int key_index, boolean ack){
        PlSigLog.w(TAG, "setLightLightness 0x"+Integer.toHexString(addr&0x0000FFFF)+" ,lightness:"+(lightness&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().LightnessSendSet(addr, lightness, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }

    public int getLightCTLTempearture(short addr, int key_index){
        PlSigLog.w(TAG, "getLightCTLTempearture 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().CTLSendGetTemperature(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    public int getLightCTL(short addr, int key_index){
        PlSigLog.w(TAG, "getLightCTL 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().CTLSendGet(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    /**
     * The temperature is checked against the CTL limits after proxy_send_delay is reset, so a
     * rejected call still changes the delay. The short values are compared as signed numbers.
     */
    public int setLightCTL(short addr, short lightness, short temperature, short uv, byte tid, byte delay, int key_index, boolean ack){
        PlSigLog.w(TAG, "setLightCTL 0x"+Integer.toHexString(addr&0x0000FFFF)+" ,lightness:"+(lightness&0x0000FFFF)+" ,temperature:"+(temperature&0x0000FFFF)+" ,delta_uv:"+(uv&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        if(temperature>PlSigUtil.PL_LIGHT_CTL_TEMPERATURE_MAX||temperature<PlSigUtil.PL_LIGHT_CTL_TEMPERATURE_MIN) {
            PlSigLog.e(TAG, "setLightCTL err temperature: " + temperature);
            return PlSigUtil.PL_INPUT_PARA;
        }

        PlSigMeshModelMsg.getInstance().CTLSendSet(addr, lightness, temperature, uv, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }
    public int getLightHSL(short addr, int key_index){
        PlSigLog.w(TAG, "getLightHSL 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().HSLSendGet(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    public int setLightHSL(short addr, short lightness, short hue, short satu, byte tid, byte delay, int key_index, boolean ack){
        PlSigLog.w(TAG, "setLightHSL 0x"+Integer.toHexString(addr&0x0000FFFF)+" ,lightness:"+(lightness&0x0000FFFF)+" ,hue:"+(hue&0x0000FFFF)+" ,saturation:"+(satu&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().HSLSendSet(addr, lightness, hue, satu, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }

    public int addScene(short addr, short scene, int key_index){
        PlSigLog.w(TAG, "addScene 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+scene);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().SceneSendStore(addr, scene, key_index);
        return PlSigUtil.PL_OK;
    }

    public int delScene(short addr, short scene, int key_index){
        PlSigLog.w(TAG, "delScene 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+scene);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().SceneSendDelete(addr, scene, key_index);
        return PlSigUtil.PL_OK;
    }

    /**
     * Reliable scene store: the packet is kept for resending and marked with the default
     * application-key index, whatever key_index was used for the first send, so every resend uses
     * PL_DEFAULT_APP_KEY_INDEX and no device key is loaded.
     */
    public int addSceneReliable(short addr, short scene, int key_index){
        PlSigLog.w(TAG, "addScene 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+scene);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        if(reliable_packet_list.size()>0){
            PlSigLog.e(TAG, "delSubsReliable size fail"+reliable_packet_list.size());
            return PlSigUtil.PL_RELIABLE_LIST_NOT_NULL;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigUtil.ReliablePacket packet = new PlSigUtil.ReliablePacket();
        packet.packet = PlSigMeshModelMsg.getInstance().SceneSendStore(addr, scene, key_index);
        packet.retry_remain_times = RELIABLE_PACKET_RETRY_TIMES;
        packet.dst = addr;
        packet.key_index = PlSigUtil.PL_DEFAULT_APP_KEY_INDEX;
        reliable_packet_list.add(packet);
        mHandler.postDelayed(reliable_packet_timeout, RELIABLE_PACKET_RETRY_DURTION);
        return PlSigUtil.PL_OK;
    }

    /**
     * Same as addSceneReliable for a scene delete; the timeout report names it "delScene".
     */
    public int delSceneReliable(short addr, short scene, int key_index){
        PlSigLog.w(TAG, "delScene 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+scene);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        if(reliable_packet_list.size()>0){
            PlSigLog.e(TAG, "delSubsReliable size fail"+reliable_packet_list.size());
            return PlSigUtil.PL_RELIABLE_LIST_NOT_NULL;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigUtil.ReliablePacket packet = new PlSigUtil.ReliablePacket();
        packet.packet = PlSigMeshModelMsg.getInstance().SceneSendDelete(addr, scene, key_index);
        packet.retry_remain_times = RELIABLE_PACKET_RETRY_TIMES;
        packet.dst = addr;
        packet.key_index = PlSigUtil.PL_DEFAULT_APP_KEY_INDEX;
        reliable_packet_list.add(packet);
        mHandler.postDelayed(reliable_packet_timeout, RELIABLE_PACKET_RETRY_DURTION);
        return PlSigUtil.PL_OK;
    }
    public int recallScene(short addr, short scene, byte tid, byte delay, int key_index, boolean ack){
        PlSigLog.w(TAG, "recallScene 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+scene);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().SceneSendRecall(addr, scene, tid, delay, key_index, ack);
        return PlSigUtil.PL_OK;
    }
    public int getSceneList(short addr, int key_index){
        PlSigLog.w(TAG, "getSceneList 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().SceneSendRegGet(addr, key_index);
        return PlSigUtil.PL_OK;
    }

    /**
     * timestamp is passed unchanged to the time message layer.
     */
    public int setTime(short addr, long timestamp, int key_index){
        PlSigLog.w(TAG, "setTime 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().TimeSendSet(addr, timestamp, key_index);
        return PlSigUtil.PL_OK;
    }
    public int getTime(short addr, int key_index){
        PlSigLog.w(TAG, "getTime 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().TimeSendGet(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    public int getBattery(short addr, int key_index){
        PlSigLog.w(TAG, "getBattery 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().BatterySendGet(addr, key_index);
        return PlSigUtil.PL_OK;
    }

    public int getVendorVersionCommon(short addr, int key_index){
        PlSigLog.w(TAG, "getVendorVersionCommon 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorCommonGetVer(addr, key_index);
        return PlSigUtil.PL_OK;
    }

    /**
     * Calls the BluetoothGatt "refresh" method through reflection, since it is not part of the
     * public API. getMethod throws when the method is missing, and that exception, like any other,
     * is caught and logged, so the result is false unless the call itself returns true.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            }
            catch (Exception e) {
                PlSigLog.e(TAG, "An exception occured while refreshing device");
            }
        }
        return false;
    }

    /**
     * Two-phase step of advertising-based provisioning, selected by adv_start_stop. The start
     * phase checks the address range, advertises the current device's data and reserves its
     * addresses. The stop phase ends the advertisement, records the device as a node if
     * adv_start_ok is set, and moves on. For three devices: start at 0 s, stop at 1.5 s, next
     * start at 2.0 s, and so on until the last stop at 5.5 s, followed by completion and a final
     * short advertisement stopped at 6.0 s.
     */
    Runnable adv_provision_runnable = new Runnable() {
        @Override
        public void run() {
            PlSigLog.d(TAG, "adv_provision_runnable "+adv_start_stop+" "+adv_provision_idx+"/"+adv_provision_list.size());
            if(!adv_start_stop) {
                PlSigMeshProxyProvision.getInstance().stopAdvertise();
                PlSigLog.d(TAG, "adv_provision_idx " + adv_provision_list.get(adv_provision_idx).adv_start_ok);
                // A node is created only for entries whose adv_start_ok is set; the others are
                // skipped but keep their reserved addresses.
                if(adv_provision_list.get(adv_provision_idx).adv_start_ok){
                    PlSigMeshNetInfo.MeshNodeInfo mi = new PlSigMeshNetInfo.MeshNodeInfo();
                    // version joins a fixed prefix, pid and vid with underscores; uuid holds the
                    // device's Bluetooth address, and the node is marked configured right away.
                    mi.version = "1465_"+adv_provision_list.get(adv_provision_idx).pid+"_"+adv_provision_list.get(adv_provision_idx).vid;
                    mi.primary_addr = adv_provision_list.get(adv_provision_idx).first_ele_addr;
                    mi.uuid = adv_provision_list.get(adv_provision_idx).btaddr;
                    mi.devkey = adv_provision_list.get(adv_provision_idx).key;
                    mi.configed = true;
                    // Element addresses run on from the primary: primary 20 with 3 elements gives
                    // 20, 21 and 22.
                    for(int i=0;i<adv_provision_list.get(adv_provision_idx).ele_num;i++){
                        PlSigMeshNetInfo.MeshNodeInfo.MeshElementInfo mle = new PlSigMeshNetInfo.MeshNodeInfo.MeshElementInfo();
                        mle.element_addr = (short) (mi.primary_addr + i);
                        mi.element_list.add(mle);
                    }
                    mesh_net.nodes.add(mi);
                    save_mesh_info(mEditor, mesh_net_index);
                }

                // Moves to the next device and schedules its start phase 500 ms later.
                if(adv_provision_idx<adv_provision_list.size()-1){
                    adv_provision_idx++;
                    adv_start_stop = true;
                    mHandler.postDelayed(adv_provision_runnable, 500);
                }else{
                    PlSigLog.d(TAG, "adv_provision_runnable over "+(PlSigMeshProxyProvision.getInstance().provison_cb!=null));
                    // The callback receives the chosen network and the whole batch; the
                    // advertisement below is then stopped 500 ms later by adv_stop.
                    if(PlSigMeshProxyProvision.getInstance().provison_cb!=null){
                        PlSigMeshProxyProvision.getInstance().provison_cb.onAdvProvisionComplete(mesh_net, adv_provision_list);
                    }
                    PlSigMeshProxyProvision.getInstance().startIBeaconAdvertise(PlSigUtil.hexStringToBytes("112233"));
                    mHandler.postDelayed(adv_stop, 500);
                }
            }else {
                // Start phase: the cursor is recalculated first and then checked for this device's
                // element count.
                re_cacl_next_addr(adv_provision_list.get(adv_provision_idx).ele_num);
                // If the range runs out, the entries from the current one to the end are removed
                // before the callback, so it sees only devices already handled: with 5 entries at
                // index 3, two are removed and entries 0 to 2 remain. The removal and callback
                // happen only when a provisioning callback is registered.
                if(!checkProvisionAddr(adv_provision_list.get(adv_provision_idx).ele_num)){
                    if(PlSigMeshProxyProvision.getInstance().provison_cb!=null){
                        PlSigLog.d(TAG, "onAdvProvisionComplete fail");
                        int list_size = adv_provision_list.size();
                        for(int i=adv_provision_idx;i<list_size;i++) {
                            adv_provision_list.remove(adv_provision_idx);
                        }
                        PlSigMeshProxyProvision.getInstance().provison_cb.onAdvProvisionComplete(mesh_net, adv_provision_list);
                    }
                    PlSigMeshProxyProvision.getInstance().startIBeaconAdvertise(PlSigUtil.hexStringToBytes("112233"));
                    mHandler.postDelayed(adv_stop, 500);
                    return;
                }

                // The device is advertised with the cursor as its first address, that address is
                // stored on the entry, and the cursor is moved past its elements: cursor 20 with 3
                // elements records 20 and leaves 23.
                start_adv_provision(mesh_net.admin_nodes.get(admin_index).node_next_addr, adv_provision_list.get(adv_provision_idx).btaddr, adv_provision_seq, adv_provision_list.get(adv_provision_idx).key);
                adv_provision_list.get(adv_provision_idx).first_ele_addr = mesh_net.admin_nodes.get(admin_index).node_next_addr;
                mesh_net.admin_nodes.get(admin_index).node_next_addr+=adv_provision_list.get(adv_provision_idx).ele_num;

                adv_start_stop = false;
                mHandler.postDelayed(adv_provision_runnable, ADV_PROVISION_DURTION);
            }
        }
    };
    /**
     * Goes up once per advMultiProvision batch and is sent in plain form as the last payload byte.
     */
    byte adv_provision_seq = 0;
    Runnable adv_stop = new Runnable() {
        @Override
        public void run() {
            PlSigMeshProxyProvision.getInstance().stopAdvertise();
        }
    };
    /**
     * true means the next run of adv_provision_runnable starts a device, false means it stops the
     * current one.
     */
    boolean adv_start_stop = true;
    /**
     * Builds the 19-byte provisioning advertisement. Bytes 0 and 1 are a fixed header, bytes 2 to
     * 7 the device address from uuid with its colons removed, bytes 8 and 9 the mesh address
     * written by short2byte, bytes 10 to 13 the first four netkey bytes, bytes 14 to 17 the first
     * four appkey bytes, and byte 18 the batch sequence.
     */
    private void start_adv_provision(short mesh_addr, String uuid, byte seq, String dev_key){
        PlSigLog.d(TAG, seq+" start_adv_provision "+uuid+",mesh addr "+mesh_addr);
        byte[] addr = new byte[19];

        addr[0]  = (byte) 0xc5;
        addr[1]  = (byte) 0xd2;

        addr[18]  = seq;

        System.arraycopy(PlSigUtil.hexStringToBytes(uuid.replace(":","")), 0, addr, 2, 6);

        PlSigUtil.short2byte(mesh_addr, addr, 8);
        System.arraycopy(PlSigUtil.hexStringToBytes(mesh_net.netkey), 0, addr, 10, 4);
        System.arraycopy(PlSigUtil.hexStringToBytes(mesh_net.appkey), 0, addr, 14, 4);

        // Bytes 2 to 9 and 10 to 17 are each passed as an 8-byte block to GenAdvProvisionData with
        // the device key. The first 8 bytes of each result overwrite those positions, so the
        // header and sequence byte are sent as they are.
        byte[] addr_enc = new byte[16];
        byte[] k = new byte[8];
        System.arraycopy(addr, 2, k, 0, 8);
        byte[] addr_enc1 = PlSigMeshNativeHelper.getInstance().GenAdvProvisionData(k, PlSigUtil.hexStringToBytes(dev_key));

        System.arraycopy(addr_enc1, 0, addr_enc, 0, 8);

        System.arraycopy(addr, 10, k, 0, 8);
        byte[] addr_enc2 = PlSigMeshNativeHelper.getInstance().GenAdvProvisionData(k, PlSigUtil.hexStringToBytes(dev_key));

        System.arraycopy(addr_enc2, 0, addr_enc, 8, 8);

        System.arraycopy(addr_enc, 0, addr, 2, 16);

        PlSigMeshProxyProvision.getInstance().startIBeaconAdvertise(addr);
    }
    /**
     * Starts advertising-based provisioning of a batch of devices on the chosen network. The list
     * must not be empty, because entry 0 is read. The first device's start phase runs here rather
     * than in the runnable, so the first scheduled run is its stop phase, and
     * PL_PROVISION_ADDR_RUNOUT is returned before anything is advertised if the range cannot hold
     * it.
     */
    public int advMultiProvision(List<PlSigUtil.AdvProvision> list){
        for(int i = 0; i<list.size(); i++){
            PlSigLog.w(TAG, "adv provision, ele_num "+list.get(i).ele_num+", addr "+list.get(i).btaddr+" "+list.get(i).pid+"_"+list.get(i).vid);
        }
        adv_provision_list.clear();
        // The caller's entries are copied into the shared list, so adding or removing entries in
        // the caller's list afterwards does not change the batch, while first_ele_addr is written
        // to the same entry objects.
        adv_provision_list.addAll(list);
        adv_provision_idx = 0;

        adv_provision_seq++;

        // Cancels any step of a previous batch so two batches cannot share the shared index and
        // list.
        mHandler.removeCallbacks(adv_provision_runnable);

        re_cacl_next_addr(adv_provision_list.get(adv_provision_idx).ele_num);
        if(!checkProvisionAddr(adv_provision_list.get(adv_provision_idx).ele_num)){
            return PlSigUtil.PL_PROVISION_ADDR_RUNOUT;
        }

        start_adv_provision(mesh_net.admin_nodes.get(admin_index).node_next_addr, adv_provision_list.get(adv_provision_idx).btaddr, adv_provision_seq, adv_provision_list.get(adv_provision_idx).key);
        adv_provision_list.get(adv_provision_idx).first_ele_addr = mesh_net.admin_nodes.get(admin_index).node_next_addr;
        mesh_net.admin_nodes.get(admin_index).node_next_addr+=adv_provision_list.get(adv_provision_idx).ele_num;

        adv_start_stop = false;
        // Cancels a pending final stop from an earlier batch so it cannot end this batch's first
        // advertisement.
        mHandler.removeCallbacks(adv_stop);
        mHandler.postDelayed(adv_provision_runnable, ADV_PROVISION_DURTION);
        return PlSigUtil.PL_OK;
    }

    /**
     * Sends a toggle to addr; ack is not passed on to the message layer.
     */
    public int toggleVendorOnoff(short addr, int key_index, boolean ack){
        PlSigLog.w(TAG, "toggleVendorOnoff 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorOnoffToggle(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    public int toggleVendorLevel(short addr, int level, int key_index, boolean ack){
        PlSigLog.w(TAG, "toggleVendorLevel 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorLevelToggle(addr, level, key_index);
        return PlSigUtil.PL_OK;
    }
    /**
     * Forwards the target address, index, function and level unchanged to the vendor switch
     * message.
     */
    public int setVendorFunc(short addr, short tar_addr, byte index, byte func, int level, int key_index){
        PlSigLog.w(TAG, "setVendorFunc 0x"+Integer.toHexString(addr&0x0000FFFF)+", tar_addr:0x"+Integer.toHexString(tar_addr&0x0000FFFF)+", index:"+index+", func:"+func+", para:"+level);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorSwitchFuncSet(addr, tar_addr, index, func, level, key_index);
        return PlSigUtil.PL_OK;
    }
    public int stopCurtain(short addr, int key_index){
        PlSigLog.w(TAG, "stopCurtain 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorLevelStop(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    public int changeCurtainDirection(short addr, int key_index){
        PlSigLog.w(TAG, "changeCurtainDirection 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorCurtainChangeDir(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    public int vendorLevelDelta(short addr, short delta,  int key_index){
        PlSigLog.w(TAG, "vendorLevelDelta 0x"+Integer.toHexString(addr&0x0000FFFF)+delta);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorDeltaLevel(addr, delta, key_index);
        return PlSigUtil.PL_OK;
    }
    public int enableVendorDemoCounter(short addr, byte enable, int key_index){
        PlSigLog.w(TAG, "enableVendorDemoCounter 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorDemoEnableCounter(addr, enable, key_index);
        return PlSigUtil.PL_OK;
    }
    public int getVendorDemoCounter(short addr, int key_index){
        PlSigLog.w(TAG, "getVendorDemoCounter 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorDemoGetCounter(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    /**
     * The two UART sends differ only in the message-layer method used; both forward data unchanged
     * to addr.
     */
    public int vendorUartSend(short addr, byte[] data,  int key_index){
        PlSigLog.w(TAG, "vendorUartSend 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+PlSigUtil.byte2HexStr(data));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorUartSend(addr, data, key_index);
        return PlSigUtil.PL_OK;
    }
    public int vendorUartSend2(short addr, byte[] data,  int key_index){
        PlSigLog.w(TAG, "vendorUartSend2 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+PlSigUtil.byte2HexStr(data));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorUartSendPretendSIG(addr, data, key_index);
        return PlSigUtil.PL_OK;
    }

    public int vendorJiechangConfigSet(short addr, byte func, short delay, int brightness, int temperature, int key_index){
        PlSigLog.w(TAG, "vendorJiechangConfig 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+func+" "+delay+" "+brightness+" "+temperature);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorJiechangConfigSet(addr, func, delay, brightness, temperature, key_index);
        return PlSigUtil.PL_OK;
    }
    public int vendorJiechangConfigGet(short addr,  int key_index){
        PlSigLog.w(TAG, "vendorJiechangConfigGet 0x"+Integer.toHexString(addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().VendorJiechangConfigGet(addr, key_index);
        return PlSigUtil.PL_OK;
    }
    public int jinbeiSend(short addr, byte[] data,  int key_index){
        PlSigLog.w(TAG, "jinbeiSend 0x"+Integer.toHexString(addr&0x0000FFFF)+" "+PlSigUtil.byte2HexStr(data));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        PlSigMeshModelMsg.getInstance().JinbeiSend(addr, data, key_index);
        return PlSigUtil.PL_OK;
    }
    /**
     * Relay, reset and proxy settings are configuration messages: the address picks the owning
     * node, and the message goes to its primary address with its device key.
     */
    public int setRelay(short node_addr, byte state, byte count){
        PlSigLog.w(TAG, "setRelay 0x"+Integer.toHexString(node_addr&0x0000FFFF)+" "+state);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(node_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigMeshModelMsg.getInstance().RelaySet(mesh_net.nodes.get(node_index).primary_addr, state, count,
                    PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }
    public int getRelay(short node_addr){
        PlSigLog.w(TAG, "getRelay 0x"+Integer.toHexString(node_addr&0x0000FFFF));
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(node_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigMeshModelMsg.getInstance().RelayGet(mesh_net.nodes.get(node_index).primary_addr,
                    PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }
    /**
     * Sends the reset to the node but does not remove it from the network list; delMeshNode does
     * that separately.
     */
    public int resetNode(short node_addr){
        PlSigLog.e(TAG, "resetNode 0x"+Integer.toHexString(node_addr&0x0000FFFF)+" ");
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(node_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigMeshModelMsg.getInstance().NodeReset(mesh_net.nodes.get(node_index).primary_addr,
                    PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }
    public int setProxy(short node_addr, byte en){
        PlSigLog.w(TAG, "setProxy 0x"+Integer.toHexString(node_addr&0x0000FFFF)+" "+en);
        if (!PlSigMeshProxyProvision.getInstance().isBleReady()) {
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }
        proxy_send_delay = PlSigUtil.SEND_DEFAULT_DELAY;
        int node_index = get_node_from_eleaddr(node_addr);
        if(PlSigUtil.PL_NODE_NOT_FOUND!=node_index) {
            PlSigMeshModelMsg.getInstance().ProxySet(mesh_net.nodes.get(node_index).primary_addr, en,
                    PlSigUtil.hexStringToBytes(mesh_net.nodes.get(node_index).devkey));
            return PlSigUtil.PL_OK;
        }else{
            return  PlSigUtil.PL_TARGET_NODE_NOT_FOUND;
        }
    }

    /**
     * Reports the proxy layer's link state, the same check the command methods make before
     * sending.
     */
    public boolean isMeshReady(){
        return PlSigMeshProxyProvision.getInstance().isBleReady();
    }
}
