/*
 * Each public method follows one path: encode an opcode at offset 0 with op2bytearr (one or two
 * bytes) or vendorop2bytearr (three bytes), append parameters while advancing a running offset
 * len, then send exactly len bytes. The configuration methods (relay, proxy, subscription,
 * publication, node reset) take a device key; every other method sends with the caller's
 * key_index. Several set-style messages stamp a transaction counter kept as a byte field on the
 * one shared instance, so the counter moves forward across calls and wraps after 256 frames. Three
 * methods (SubsAddDel, SceneSendStore, SceneSendDelete) also return the encoded bytes.
 */
package com.ralrirex.sigmesh.lib;

/**
 * A single shared object builds mesh messages into byte buffers and hands each one, with its
 * written length len, destination and key index, to PlSigMeshNativeHelper.ProxySend. Most methods
 * log the frame in hex before sending it.
 */
public class PlSigMeshModelMsg
{

    /**
     * Log tag used by every hex dump in this class.
     */
    private static final String TAG = "MeshModelMsg";

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null and all
     * callers share the transaction counters held in the byte fields below.
     */
    private static PlSigMeshModelMsg instance = new PlSigMeshModelMsg();

    public static PlSigMeshModelMsg getInstance()
    {
        return instance;
    }

    /**
     * Returns the opcode width so callers can append parameters at that offset. Only the high byte
     * decides the width: value 0x0042 gives [0x42] and returns 1, while 0x8203 gives [0x82, 0x03]
     * and returns 2. The 0xff00 mask removes the sign extension of a negative short. An opcode
     * whose high byte is zero can therefore never be emitted in two-byte form.
     */
    int op2bytearr(byte[] arr_data, short value)
    {
        // 高字节为 0 时为单字节操作码, 否则为双字节操作码(高字节在前)
        if ((value & 0xff00) >> 8 == 0)
        {
            arr_data[0] = (byte) value;

            return 1;
        } else
        {
            arr_data[0] = (byte) (value >> 8);
            arr_data[1] = (byte) (value);

            return 2;
        }
    }

    /**
     * Always returns 3. The first byte keeps the low six bits of op_code with the top two bits
     * forced to 1, and company_code follows high byte first. Example: op_code 0x05 with
     * company_code 0x1234 gives [0xC5, 0x12, 0x34]. Bits 6 and 7 of op_code are absorbed by the
     * OR, so 0x45 encodes the same as 0x05, and only 0x00 to 0x3F yield distinct opcodes.
     */
    int vendorop2bytearr(byte[] arr_data, short company_code, byte op_code)
    {
        arr_data[0] = (byte) (op_code | 0xc0);
        arr_data[1] = (byte) (company_code >> 8);
        arr_data[2] = (byte) (company_code);

        return 3;
    }

    /**
     * Transaction counter for on/off sets. Because of the post-increment the first frame carries
     * 0. After 127 the byte wraps to -128 (0x80), so it cycles through all 256 values.
     */
    byte onoff_tid = 0;

    public void OnOffSendGet(short dest_addr, int key_index)
    {
        // Each call gets a new buffer, so no frame reuses another frame's bytes. Thirty bytes
        // exceeds every frame this class builds into such a buffer, and len, not the array size,
        // bounds what is logged and sent.
        byte[] data = new byte[30];
        int len;

        // A get carries only the opcode, so the frame is one or two bytes long.
        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_ONOFF_GET);

        PlSigLog.d(TAG, "on off get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void OnOffSendSet(short dest_addr, byte value, byte time, byte delay, int key_index, boolean ack)
    {
        byte[] data = new byte[30];
        int len;

        // ack chooses between the acknowledged and unacknowledged opcode; the parameter layout
        // that follows is identical for both.
        if (ack)
        {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_ONOFF_SET);
        } else {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_ONOFF_SET_UNACKED);
        }

        // Four parameter bytes follow the opcode in the order value, tid, time, delay. With a
        // two-byte opcode, len ends at 6.
        data[len++] = value;
        data[len++] = onoff_tid++;
        data[len++] = time;
        data[len++] = delay;

        PlSigLog.d(TAG, "on off set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void RelaySet(short dest_addr, byte relay, byte retransmit,byte[] devkey)
    {
        byte[] data = new byte[30];
        int len;

        // The frame is the opcode followed by relay and retransmit, both copied unchanged, so it
        // is two bytes longer than the opcode.
        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_RELAY_SET);
        data[len++] = relay;
        data[len++] = retransmit;

        PlSigLog.d(TAG, "relay set: " + PlSigUtil.byte2HexStr(data, 0, len));

        // The device key is installed on the native helper before the send, the same order used by
        // every method here that takes devkey. These methods pass the device key index. Methods
        // without devkey set no key and pass the caller's key_index.
        PlSigMeshNativeHelper.getInstance().SetDevKey(devkey);
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX);
    }

    public void RelayGet(short dest_addr, byte[] devkey)
    {
        byte[] data = new byte[30];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_RELAY_GET);

        PlSigLog.d(TAG, "relay get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().SetDevKey(devkey);
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX);
    }

    public void ProxySet(short dest_addr, byte value, byte[] devkey)
    {
        byte[] data = new byte[30];
        int len;

        // The single value byte follows the opcode directly.
        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_PROXY_SET);
        data[len++] = value;

        PlSigLog.d(TAG, "proxy set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().SetDevKey(devkey);
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX);
    }

    /**
     * The caller supplies the opcode, so this one builder serves any message that uses this field
     * layout. Each field is two bytes, in the order opcode, elem_addr, sub_addr, optional modid_s,
     * model_id. The worst case, 2+2+2+2+2, fills the 10-byte buffer exactly.
     */
    public byte[] SubsAddDel(short opcode, short dest_addr, short elem_addr, short modid_s, short model_id, short sub_addr, byte[] devkey)
    {
        byte[] data = new byte[10];
        byte[] ret;
        int len;

        len = op2bytearr(data, opcode);
        PlSigUtil.short2byte(elem_addr, data, len); len += 2;
        PlSigUtil.short2byte(sub_addr, data, len); len += 2;
        // The test is on a signed short, so modid_s values from 0x8000 to 0xFFFF are negative and
        // are skipped just like 0. Example: modid_s 0x0123 adds two bytes, while (short)0x8000
        // adds none.
        if (modid_s > 0)
        {
            PlSigUtil.short2byte(modid_s, data, len); len += 2;     // only written when positive
        }
        PlSigUtil.short2byte(model_id, data, len); len += 2;

        PlSigLog.d(TAG, "SubsAdd: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().SetDevKey(devkey);
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX);
        // The result is trimmed to len. Example: a two-byte opcode with modid_s 0 gives len 8, so
        // an 8-byte array is returned.
        ret = new byte[len];
        System.arraycopy(data,0,ret,0,len);

        return ret;
    }

    /**
     * Shared by LevelSendSet, LevelSendSetDelta, LevelSendMove and PowerLevelSendSet, so a call to
     * any of them advances the tid the next one sends. It wraps the same way as onoff_tid.
     */
    byte level_tid = 0;
    public void LevelSendGet(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_LEVEL_GET);

        PlSigLog.d(TAG, "level get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void LevelSendSet(short dest_addr, short value_s, byte time, byte delay, int key_index, boolean ack)
    {
        byte[] data = new byte[30];
        int len;

        if (ack)
        {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_LEVEL_SET);
        } else {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_LEVEL_SET_UNACKED);
        }

        // The frame is the opcode, a 2-byte level, tid, time and delay: 6 or 7 bytes, depending on
        // opcode width.
        PlSigUtil.short2byte(value_s, data, len); len += 2;
        data[len++] = level_tid ++;
        data[len++] = time;
        data[len++] = delay;

        PlSigLog.d(TAG, (ack ?"ack" : "unack") + "level set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void LevelSendSetDelta(short dest_addr, int value_s, byte time, byte delay, int key_index, boolean ack)
    {
        byte[] data = new byte[30];
        int len;

        if (ack)
        {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_LEVEL_DELTASET);
        } else {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_LEVEL_DELTASET_UNACKED);
        }

        // The delta is written as a full 4-byte int, so this frame is two bytes longer than the
        // LevelSendSet frame: 8 or 9 bytes.
        PlSigUtil.int2byte(value_s, data, len); len += 4;
        data[len++] = level_tid ++;
        data[len++] = time;
        data[len++] = delay;

        PlSigLog.d(TAG, (ack ?"ack" : "unack") + "level set delta: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void LevelSendMove(short dest_addr, short delta, byte time, byte delay, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        // Only one opcode is used here; unlike the other level senders, there is no ack choice.
        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_LEVEL_MOVE);
        // The move value takes 2 bytes here, against 4 bytes for the delta in LevelSendSetDelta.
        PlSigUtil.short2byte(delta, data, len); len += 2;
        data[len++] = level_tid ++;
        data[len++] = time;
        data[len++] = delay;

        PlSigLog.d(TAG, "level set move: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void PowerLevelSendSet(short dest_addr, short value_s, byte time, byte delay, int key_index, boolean ack)
    {
        byte[] data = new byte[30];
        int len;

        if (ack)
        {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_PWRLEVEL_SET);
        } else {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_PWRLEVEL_SET_UNACK);
        }

        // Same layout as LevelSendSet (value, tid, time, delay), and it draws from level_tid
        // rather than from a counter of its own.
        PlSigUtil.short2byte(value_s, data, len); len += 2;
        data[len++] = level_tid ++;
        data[len++] = time;
        data[len++] = delay;

        PlSigLog.d(TAG, (ack ?"ack" : "unack") + "level set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void PowerLevelSendGetLast(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        // An opcode-only frame; the GetLast and GetDefault methods differ only in the opcode they
        // pick.
        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_PWRLEVEL_GET_LAST);

        PlSigLog.d(TAG, "level get last: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void PowerLevelSendGetDefault(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_PWRLEVEL_GET_DEFAULT);

        PlSigLog.d(TAG, "level get default: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    /**
     * Counter used only by lightness sets.
     */
    byte lightness_tid = 0;
    public void LightnessSendSet(short dest_addr, short value, byte time, byte delay, int key_index, boolean ack)
    {
        byte[] data = new byte[30];
        int len;

        if (ack)
        {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_LIGHTNESS_SET);
        } else {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_LIGHTNESS_SET_UNACKED);
        }

        // The frame ends after the tid: opcode, 2-byte value, tid, so 4 or 5 bytes.
        PlSigUtil.short2byte(value, data, len); len += 2;
        data[len++] = lightness_tid ++;

        PlSigLog.d(TAG, (ack ?"ack" : "unack") + "lightness set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void CTLSendGet(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        // Opcode only; the temperature get below differs just in its opcode.
        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_CTL_GET);

        PlSigLog.d(TAG, "CTL get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void CTLSendGetTemperature(short dest_addr, int key_index)
    {

        byte[] data = new byte[30];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_CTL_TEMPERATURE_GET);

        PlSigLog.d(TAG, "CTL get temp: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    /**
     * Counter used only by CTL sets.
     */
    byte ctl_tid = 0;
    public void CTLSendSet(short dest_addr, short value_l, short value_t, short value_duv, byte time, byte delay, int key_index, boolean ack)
    {
        byte[] data = new byte[30];
        int len;

        if (ack)
        {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_CTL_SET);
        } else {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_CTL_SET_UNACKED);
        }

        // Three 2-byte fields in the order value_l, value_t, value_duv, then the tid, which ends
        // the frame: opcode plus 7 bytes.
        PlSigUtil.short2byte(value_l, data, len); len += 2;
        PlSigUtil.short2byte(value_t, data, len); len += 2;
        PlSigUtil.short2byte(value_duv, data, len); len += 2;
        data[len++] = ctl_tid ++;

        PlSigLog.d(TAG, (ack ?"ack" : "unack") + "ctl set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void HSLSendGet(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_HSL_GET);

        PlSigLog.d(TAG, "HSL get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    /**
     * Counter used only by HSL sets.
     */
    byte hsl_tid = 0;
    public void HSLSendSet(short dest_addr, short lightness, short hue, short saturation, byte time, byte delay, int key_index, boolean ack)
    {
        byte[] data = new byte[30];
        int len;

        if (ack)
        {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_HSL_SET);
        } else {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_LIGHT_HSL_SET_UNACKED);
        }

        // The fields go in the order lightness, hue, saturation, then tid, time and delay, so the
        // frame is the opcode plus 9 bytes.
        PlSigUtil.short2byte(lightness, data, len); len += 2;
        PlSigUtil.short2byte(hue, data, len); len += 2;
        PlSigUtil.short2byte(saturation, data, len); len += 2;
        data[len++] = hsl_tid ++;
        data[len++] = time;
        data[len++] = delay;

        PlSigLog.d(TAG, (ack ?"ack" : "unack") + "HSL set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public byte[] SceneSendStore(short dest_addr, short value_s, int key_index)
    {
        // Sized at 4 so that a two-byte opcode plus the 2-byte scene number fills it exactly.
        byte[] data = new byte[4];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_SCENE_STORE);
        PlSigUtil.short2byte(value_s, data, len); len += 2;

        PlSigLog.d(TAG, "scene store: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);

        // Returns the send buffer itself, not a copy trimmed to len as SubsAddDel returns. It
        // matches the frame when the opcode is two bytes; with a one-byte opcode its last byte
        // stays at the unwritten zero.
        return data;
    }

    public void SceneSendRegGet(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_SCENE_REG_GET);

        PlSigLog.d(TAG, "scene reg get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public byte[] SceneSendDelete(short dest_addr, short value_s, int key_index)
    {
        // Same 4-byte buffer, layout and return as SceneSendStore, differing only in the opcode.
        byte[] data = new byte[4];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_SCENE_DEL);
        PlSigUtil.short2byte(value_s, data, len); len += 2;

        PlSigLog.d(TAG, "scene delete: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);

        return data;
    }

    /**
     * Counter used only by scene recalls.
     */
    byte scene_tid = 0;
    public void SceneSendRecall(short dest_addr, short value_s, byte time, byte delay, int key_index, boolean ack)
    {
        byte[] data = new byte[30];
        int len;

        if (ack)
        {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_SCENE_RECALL);
        } else {
            len = op2bytearr(data, PlSigUtil.PL_OP_SIG_SCENE_RECALL_UNACK);
        }

        // The frame is the opcode, the 2-byte scene number, tid, time and delay.
        PlSigUtil.short2byte(value_s, data, len); len += 2;
        data[len++] = scene_tid ++;
        data[len++] = time;
        data[len++] = delay;

        PlSigLog.d(TAG, "scene recall: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void TimeSendGet(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_TIME_GET);

        PlSigLog.d(TAG, "time get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void TimeSendSet(short dest_addr, long value_l, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_TIME_SET);
        PlSigUtil.long2byte_time(value_l, data, len); len += 5;     // 40 bits time

        // Five fixed bytes follow the 5-byte time and none of them comes from the arguments, so
        // the frame is the opcode plus 10 bytes.
        data[len++] = (byte)0x00;
        data[len++] = (byte)0x00;
        data[len++] = (byte)0x80;    //tai utc delta
        data[len++] = (byte)0x00;
        data[len++] = (byte)0x00;    //UTC offset

        PlSigLog.d(TAG, "time set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    /*
    Publication Set:
    elem_addr: 2B 目标节点的elem addr
    publish_addr: 2B
    appkey: 2B
    publish ttl: 1B
    publish period: 1B
    publish retransmit: 1B
    appkey_index: 2B, 非 0 时才写入
    model_id: 2B
     */
    public void PublicationSet(short dest_addr, short elem_addr,
                               short publish_addr, int publish_ttl, short appkey_index,
                               short model_id,
                               byte[] devkey)
    {
        // After the opcode come 2 + 2 bytes of addresses, 5 fixed bytes, an optional 2 and then 2,
        // giving 11 or 13 bytes. The 50-byte buffer leaves ample room.
        byte[] data = new byte[50];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_PUB_SET);

        PlSigUtil.short2byte(elem_addr, data, len); len += 2;   //电灯当前的 elem addr
        PlSigUtil.short2byte(publish_addr, data, len); len += 2;  //发布给 group_addr

        data[len++] = (byte)0x00; //appkey
        data[len++] = (byte)0x00; //appkey
        data[len++] = (byte)0x04; //pub ttl 4
        data[len++] = (byte)0x00; //period = 0 不周期发送
        data[len++] = (byte)0x49; //retransmit: bit 0~2 cnt = 1, bit 3~7 step = 9
        // An appkey_index of 0 counts as absent and is left out, so only the frame length tells
        // the two forms apart.
        if (appkey_index != 0)
        {
            PlSigUtil.short2byte(appkey_index, data, len); len += 2;
        }

        PlSigUtil.short2byte(model_id, data, len); len += 2;
        // No hex log is written before this send, unlike most senders in this class.
        PlSigMeshNativeHelper.getInstance().SetDevKey(devkey);
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX);
    }

    public void PublicationGet(short dest_addr, short elem_addr,
                               short appkey_index, short model_id,
                               byte[] devkey)
    {
        byte[] data = new byte[50];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_PUB_GET);

        PlSigUtil.short2byte(elem_addr, data, len); len += 2;
        if (appkey_index != 0)
        {
            PlSigUtil.short2byte(appkey_index, data, len); len += 2;
        }
        PlSigUtil.short2byte(model_id, data, len); len += 2;
        PlSigMeshNativeHelper.getInstance().SetDevKey(devkey);
        // The frame is 2 + 2 + (2) + 2, so 6 or 8 bytes.
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX);
    }

    public void NodeReset(short dest_addr, byte[] devkey)
    {
        byte[] data = new byte[50];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_NODE_RESET);

        PlSigMeshNativeHelper.getInstance().SetDevKey(devkey);
        // The frame is only the two opcode bytes.
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, PlSigUtil.PL_DEFAULT_DEV_KEY_INDEX);
    }

    public void BatterySendGet(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        // An opcode-only frame, one or two bytes long.
        len = op2bytearr(data, PlSigUtil.PL_OP_SIG_GENERIC_BATTERY_GET);

        PlSigLog.d(TAG, "BatterySendGet get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    //--------------------------------------------------------------------------------------------------------
    // vendor 统一命令
    //--------------------------------------------------------------------------------------------------------
    public void VendorCommonGetVer(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        // The frame is only the 3-byte vendor opcode, built with PL_COMPANY_ID; the vendor getters
        // and stop or direction commands below have the same shape.
        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_COMMON_GET_VER);

        PlSigLog.d(TAG, "vendor get ver: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorDemoEnableCounter(short dest_addr, byte value, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_DEMO_ENABLE_COUNTER);
        // One parameter byte follows the vendor opcode, so the frame is 4 bytes.
        data[len++] = value;

        PlSigLog.d(TAG, "vendor enable counter: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorDemoGetCounter(short dest_addr,  int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_DEMO_GET_COUNTER);

        PlSigLog.d(TAG, "vendor get counter: " + PlSigUtil.byte2HexStr(data, 0, len));
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorOnoffToggle(short dest_addr,  int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_COMMON_TOGGLE_ONOFF);

        PlSigLog.d(TAG, "onoff toggle: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorLevelToggle(short dest_addr, int level_toggle,int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_COMMON_TOGGLE_LEVEL);

        // The int is narrowed to its low 16 bits: 70000 becomes 4464 (70000 - 65536), and 40000
        // becomes -25536.
        PlSigUtil.short2byte((short)level_toggle, data, len); len+=2;

        PlSigLog.d(TAG, "level toggle: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorSwitchFuncSet(short dest_addr, short group_addr, byte func_index, byte func_type, int func_data, int key_index)
    {
        byte[] data = new byte[30];
        int len;
        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_FUNC_SET);

        // A fixed header follows the 3-byte opcode: func_index, func_type and the 2-byte
        // group_addr, so len is 7 before the type-specific tail.
        data[len++] = func_index;

        data[len++] = func_type;
        PlSigUtil.short2byte(group_addr, data, len);    len+=2;

        // func_type selects the tail. Types 0 to 3 add nothing (7-byte frame), 4 and 5 add
        // func_data as 4 bytes (11 bytes), and 6 adds its low 16 bits (9 bytes). Any other value,
        // negative bytes included, is logged and the method returns without sending, even though
        // the header was already built.
        switch (func_type)
        {
            case 0: //off
                break;
            case 1://on
                break;
            case 2: //push
                break;
            case 3: //hold
                break;
            case 4: //level toggle
            case 5: //level delta
                PlSigUtil.int2byte(func_data, data, len); len += 4;
                break;
            case 6: //level move
                PlSigUtil.short2byte((short) func_data, data, len); len += 2;
                break;
            default:
                PlSigLog.d(TAG,"func set err " + func_type);
                return;
        }

        PlSigLog.d(TAG, "func set: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorLevelStop(short dest_addr,  int key_index)
    {
        byte[] data = new byte[30];
        int len;
        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_CURTAIN_STOP);

        PlSigLog.d(TAG, "level stop: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorCurtainChangeDir(short dest_addr,  int key_index)
    {
        byte[] data = new byte[30];
        int len;
        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_CURTAIN_CHANGE_DIR);

        PlSigLog.d(TAG, "curtain change dir: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }


    public void VendorDeltaLevel(short dest_addr,  short delta, int key_index)
    {
        byte[] data = new byte[30];
        int len;
        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_DELTA_LEVEL);

        // The 2-byte delta makes a 5-byte frame.
        PlSigUtil.short2byte(delta, data, len);
        len+=2;

        PlSigLog.d(TAG, "level delta: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorUartSend(short dest_addr, byte[] payload, int key_index)
    {
        byte[] data = new byte[380];
        int len;

        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_UART_DATA);            // 添加 op, 3B

        // The copy starts at 3, the width that vendorop2bytearr always returns, so the payload
        // lands right after the opcode. The 380-byte buffer holds at most 377 payload bytes; a
        // longer payload makes System.arraycopy throw IndexOutOfBoundsException before anything is
        // sent, and a null payload throws NullPointerException.
        System.arraycopy(payload, 0, data, 3, payload.length);
        len += payload.length;                                                                          // 复制数据 payload.length B

        PlSigLog.d(TAG, "uart: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorUartSendPretendSIG(short dest_addr, byte[] payload, int key_index)
    {
        byte[] data = new byte[380];
        int len;

        len = op2bytearr(data, PlSigUtil.PL_OP_UART_PRETEND_SIG);
        // Here the copy starts at len, which is 1 or 2 depending on the opcode width, so the
        // payload limit is 379 or 378 bytes.
        System.arraycopy(payload, 0, data, len, payload.length);
        len += payload.length;

        PlSigLog.d(TAG, "uart pretend sig: " + PlSigUtil.byte2HexStr(data, 0, len));
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorJiechangConfigSet(short dest_addr, byte mesh_type, short mac_gap, int delay_pwmon, int delay_pwmoff, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_JIECHANG_CONFIG_SET);

        data[len++] = mesh_type;

        // The frame is the 3-byte opcode, mesh_type, a 2-byte mac_gap and two 4-byte ints: 14
        // bytes in all.
        PlSigUtil.short2byte(mac_gap, data, len); len+=2;
        PlSigUtil.int2byte(delay_pwmon, data, len); len+=4;
        PlSigUtil.int2byte(delay_pwmoff, data, len); len+=4;

        PlSigLog.d(TAG, "jiechang config: " + PlSigUtil.byte2HexStr(data, 0, len));
        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    public void VendorJiechangConfigGet(short dest_addr, int key_index)
    {
        byte[] data = new byte[30];
        int len;

        // An opcode-only vendor frame of 3 bytes.
        len = vendorop2bytearr(data, PlSigUtil.PL_COMPANY_ID, PlSigUtil.PL_OP_VENDOR_JIECHANG_CONFIG_GET);

        PlSigLog.d(TAG, "jiechang config get: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }

    //--------------------------------------------------------------------------------------------------------
    // vendor 透传 jinbei
    //--------------------------------------------------------------------------------------------------------
    public void JinbeiSend(short dest_addr, byte[] payload, int key_index)
    {
        byte[] data = new byte[380];
        int len;

        // Uses a literal company code and opcode rather than PL_COMPANY_ID and the PlSigUtil
        // constants. Apart from that it matches VendorUartSend, including the copy offset of 3 and
        // the 377-byte payload limit.
        len = vendorop2bytearr(data, (short)0x5D00, (byte)0x0a);            // 添加 op, 3B

        System.arraycopy(payload, 0, data, 3, payload.length);
        len += payload.length;                                                                          // 复制数据 payload.length B

        PlSigLog.d(TAG, "jinbei: " + PlSigUtil.byte2HexStr(data, 0, len));

        PlSigMeshNativeHelper.getInstance().ProxySend(data, len, dest_addr, key_index);
    }
}
