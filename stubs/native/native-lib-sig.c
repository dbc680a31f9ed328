/*
 * Stand-in for native-lib-sig, the mesh stack that PlSigMeshNativeHelper loads. The real library
 * is the maker's own and no registry serves it. This one does no mesh cryptography: it speaks
 * plain PDUs in the layouts below, and calls back ProcessGattPacket and ProcessEvent exactly as
 * the Java side reads them. Only the native methods that Java calls are here.
 *
 * Proxy PDU:        [SAR << 6 | message type][data], split by the MTU (SAR 0 whole, 1 first,
 *                   2 continuation, 3 last); types: 0 network, 1 beacon, 3 provisioning.
 * Network PDU:      [src BE 2][dst BE 2][seq BE 3][iv index BE 4][key index 1][access payload],
 *                   key index 0xff = device key, else the application key of that index.
 * Beacon:           [0x01][flags][network id 8][iv index BE 4].
 * Provisioning:     invite [0x00][attention], capabilities [0x01][element count]..., start [0x02]...,
 *                   data [0x07][netkey 16][key index BE 2][flags][iv index BE 4][address BE 2],
 *                   complete [0x08], failed [0x09][code].
 * Network id:       netkey[i] ^ netkey[i + 8].
 * Device key:       netkey[15 - i] ^ (address + i) ^ element count.
 * Node identity:    netkey[i] ^ (i odd ? address low byte : address high byte).
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define MAX_PDU 1024

static uint8_t netkey[16], appkey[16], devkey[16], network_id[8];
static int iv_index, seq, ttl, own_addr, mtu = 20;

static uint8_t proxy_buf[MAX_PDU], prov_buf[MAX_PDU];
static int proxy_len, prov_len;

static uint8_t prov_netkey[16];
static int prov_key_index, prov_flags, prov_iv, prov_addr, prov_elements;

static int config_addr = -1, config_cid, config_pid, config_vid, config_features;

/* Copies n bytes of a Java array; a null or shorter array leaves buf as it was. */
static int get_bytes(JNIEnv *env, jbyteArray arr, uint8_t *buf, int n)
{
    if (arr == NULL || (*env)->GetArrayLength(env, arr) < n)
        return 0;
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) buf);
    return 1;
}

static void emit_event(JNIEnv *env, jobject thiz, int evt, const uint8_t *data, int len)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "ProcessEvent", "(S[BI)V");
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    (*env)->CallStaticVoidMethod(env, cls, m, (jshort) evt, arr, (jint) len);
    (*env)->DeleteLocalRef(env, arr);
}

/* Splits one message into proxy PDUs of at most mtu bytes, ProcessGattPacket(gatt_type) each. */
static void send_proxy(JNIEnv *env, jobject thiz, int gatt_type, int msg_type, const uint8_t *data, int len)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "ProcessGattPacket", "(B[BI)V");
    int room = mtu - 1, off = 0;
    do {
        uint8_t pdu[MAX_PDU];
        int n = len - off < room ? len - off : room;
        int sar = (len <= room) ? 0 : (off == 0 ? 1 : (off + n == len ? 3 : 2));
        pdu[0] = (uint8_t) (sar << 6 | msg_type);
        memcpy(pdu + 1, data + off, n);
        jbyteArray arr = (*env)->NewByteArray(env, n + 1);
        (*env)->SetByteArrayRegion(env, arr, 0, n + 1, (const jbyte *) pdu);
        (*env)->CallStaticVoidMethod(env, cls, m, (jbyte) gatt_type, arr, (jint) (n + 1));
        (*env)->DeleteLocalRef(env, arr);
        off += n;
    } while (off < len);
}

/* Appends a received proxy PDU to buf; returns the whole message's length once its last part is in. */
static int reassemble(JNIEnv *env, jbyteArray recv, int len, uint8_t *buf, int *buf_len, int *msg_type)
{
    uint8_t pdu[MAX_PDU];
    if (len < 1 || len > MAX_PDU || !get_bytes(env, recv, pdu, len))
        return -1;
    int sar = pdu[0] >> 6;
    if (sar == 0 || sar == 1)
        *buf_len = 0;
    if (*buf_len + len - 1 > MAX_PDU)
        return -1;
    memcpy(buf + *buf_len, pdu + 1, len - 1);
    *buf_len += len - 1;
    *msg_type = pdu[0] & 0x3f;
    return (sar == 0 || sar == 3) ? *buf_len : -1;
}

static void put_be(uint8_t *p, uint32_t v, int n)
{
    for (int i = 0; i < n; i++)
        p[i] = (uint8_t) (v >> (8 * (n - 1 - i)));
}

static uint32_t get_be(const uint8_t *p, int n)
{
    uint32_t v = 0;
    for (int i = 0; i < n; i++)
        v = v << 8 | p[i];
    return v;
}

static void put_le16(uint8_t *p, int v)
{
    p[0] = (uint8_t) v;
    p[1] = (uint8_t) (v >> 8);
}

static int get_le16(const uint8_t *p)
{
    return p[0] | p[1] << 8;
}

static void send_access(JNIEnv *env, jobject thiz, const uint8_t *payload, int len, int dst, int key_index)
{
    uint8_t pdu[MAX_PDU];
    if (len < 0 || len + 12 > MAX_PDU)
        return;
    put_be(pdu, own_addr, 2);
    put_be(pdu + 2, dst, 2);
    put_be(pdu + 4, seq++, 3);
    put_be(pdu + 7, iv_index, 4);
    pdu[11] = (uint8_t) key_index;
    memcpy(pdu + 12, payload, len);
    send_proxy(env, thiz, 0, 0, pdu, len + 12);
}

static void send_provisioning(JNIEnv *env, jobject thiz, const uint8_t *pdu, int len)
{
    send_proxy(env, thiz, 3, 3, pdu, len);
}

/* Composition Data Status from the node being configured: models per element, then AppKey Add. */
static void config_composition(JNIEnv *env, jobject thiz, const uint8_t *p, int len)
{
    config_cid = get_le16(p + 2);
    config_pid = get_le16(p + 4);
    config_vid = get_le16(p + 6);
    config_features = get_le16(p + 10);
    int off = 12;
    for (int element = 0; off + 4 <= len; element++) {
        int sig = p[off + 2], vendor = p[off + 3];
        uint8_t evt[2 + 4 * 255 * 2];
        int n = 2;
        off += 4;
        put_le16(evt, config_addr + element);
        for (int i = 0; i < sig && off + 2 <= len; i++, off += 2) {
            memcpy(evt + n, p + off, 2);
            evt[n + 2] = evt[n + 3] = 0;
            n += 4;
        }
        for (int i = 0; i < vendor && off + 4 <= len; i++, off += 4, n += 4)
            memcpy(evt + n, p + off, 4);
        emit_event(env, thiz, 7, evt, n);
    }
    uint8_t add[1 + 3 + 16] = {0x00, 0, 0, 0};
    memcpy(add + 4, appkey, 16);
    send_access(env, thiz, add, sizeof add, config_addr, 0xff);
}

/* AppKey Status: configuration done, or failed with the node's status code. */
static void config_appkey_status(JNIEnv *env, jobject thiz, const uint8_t *p)
{
    uint8_t status = p[2];
    if (status != 0) {
        config_addr = -1;
        emit_event(env, thiz, 5, &status, 1);
        return;
    }
    uint8_t evt[10];
    put_le16(evt, config_cid);
    put_le16(evt + 2, config_pid);
    put_le16(evt + 4, config_vid);
    put_le16(evt + 6, config_features);
    put_le16(evt + 8, config_addr);
    config_addr = -1;
    emit_event(env, thiz, 4, evt, 10);
}

static void receive_network(JNIEnv *env, jobject thiz, const uint8_t *pdu, int len)
{
    if (len < 13)
        return;
    int src = get_be(pdu, 2);
    const uint8_t *a = pdu + 12;
    int alen = len - 12;
    if (src == config_addr && a[0] == 0x02 && alen >= 12) {
        config_composition(env, thiz, a, alen);
        return;
    }
    if (src == config_addr && a[0] == 0x80 && alen >= 3 && a[1] == 0x03) {
        config_appkey_status(env, thiz, a);
        return;
    }
    uint8_t evt[6 + MAX_PDU];
    int op_len;
    put_be(evt, src, 2);
    if ((a[0] & 0x80) == 0) {
        op_len = 1;
        evt[2] = evt[3] = 0;
        evt[4] = a[0];
        evt[5] = 0;
    } else if ((a[0] & 0xc0) == 0x80) {
        op_len = 2;
        evt[2] = evt[3] = 0;
        evt[4] = a[1];
        evt[5] = a[0];
    } else {
        op_len = 3;
        evt[2] = a[1];
        evt[3] = a[2];
        evt[4] = a[0];
        evt[5] = 0;
    }
    if (alen < op_len)
        return;
    memcpy(evt + 6, a + op_len, alen - op_len);
    emit_event(env, thiz, 6, evt, 6 + alen - op_len);
}

static void receive_beacon(JNIEnv *env, jobject thiz, const uint8_t *b, int len)
{
    if (len < 14 || b[0] != 0x01 || memcmp(b + 2, network_id, 8) != 0)
        return;
    uint32_t iv = get_be(b + 10, 4);
    if ((int) iv > iv_index)
        emit_event(env, thiz, 8, b + 10, 4);
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_SetMtu(JNIEnv *env, jobject thiz, jshort value)
{
    mtu = value < MAX_PDU ? value : MAX_PDU;
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_GenAdvProvisionData(JNIEnv *env, jobject thiz, jbyteArray mac, jbyteArray key)
{
    uint8_t in[8] = {0}, k[16] = {0}, out[8];
    get_bytes(env, mac, in, 8);
    get_bytes(env, key, k, 16);
    for (int i = 0; i < 8; i++)
        out[i] = (uint8_t) ((in[i] ^ k[i]) + k[i + 8]);
    jbyteArray arr = (*env)->NewByteArray(env, 8);
    (*env)->SetByteArrayRegion(env, arr, 0, 8, (const jbyte *) out);
    return arr;
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_SetDevKey(JNIEnv *env, jclass cls, jbyteArray key)
{
    get_bytes(env, key, devkey, 16);
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_ProvisionStart(JNIEnv *env, jobject thiz, jbyteArray key, jshort key_index, jbyte flags, jint iv, jshort address)
{
    get_bytes(env, key, prov_netkey, 16);
    prov_key_index = (uint16_t) key_index;
    prov_flags = (uint8_t) flags;
    prov_iv = iv;
    prov_addr = (uint16_t) address;
    prov_len = 0;
    uint8_t invite[2] = {0x00, 0x00};
    send_provisioning(env, thiz, invite, 2);
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_ProvisionHandle(JNIEnv *env, jobject thiz, jbyteArray recv, jint len)
{
    int type;
    int n = reassemble(env, recv, len, prov_buf, &prov_len, &type);
    if (n < 1 || type != 3)
        return;
    const uint8_t *p = prov_buf;
    if (p[0] == 0x01 && n >= 2) {            /* capabilities */
        prov_elements = p[1];
        uint8_t elements = (uint8_t) prov_elements;
        emit_event(env, thiz, 0, &elements, 1);
        uint8_t start[6] = {0x02, 0, 0, 0, 0, 0};
        send_provisioning(env, thiz, start, sizeof start);
        uint8_t data[1 + 16 + 2 + 1 + 4 + 2];
        data[0] = 0x07;
        memcpy(data + 1, prov_netkey, 16);
        put_be(data + 17, prov_key_index, 2);
        data[19] = (uint8_t) prov_flags;
        put_be(data + 20, prov_iv, 4);
        put_be(data + 24, prov_addr, 2);
        send_provisioning(env, thiz, data, sizeof data);
    } else if (p[0] == 0x08) {               /* complete */
        uint8_t key[16];
        for (int i = 0; i < 16; i++)
            key[i] = (uint8_t) (prov_netkey[15 - i] ^ (uint8_t) (prov_addr + i) ^ prov_elements);
        emit_event(env, thiz, 1, key, 16);
        emit_event(env, thiz, 2, key, 0);
    } else if (p[0] == 0x09) {               /* failed */
        uint8_t code = n >= 2 ? p[1] : 0;
        emit_event(env, thiz, 3, &code, 1);
    }
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_ProxyInit(JNIEnv *env, jobject thiz, jbyteArray key, jint iv, jint sequence, jbyte ttl_value, jshort address)
{
    get_bytes(env, key, netkey, 16);
    iv_index = iv;
    seq = sequence;
    ttl = ttl_value;
    own_addr = (uint16_t) address;
    proxy_len = 0;
    config_addr = -1;
    for (int i = 0; i < 8; i++)
        network_id[i] = netkey[i] ^ netkey[i + 8];
    jbyteArray arr = (*env)->NewByteArray(env, 8);
    (*env)->SetByteArrayRegion(env, arr, 0, 8, (const jbyte *) network_id);
    return arr;
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_SetIvIndex(JNIEnv *env, jobject thiz, jint iv)
{
    iv_index = iv;
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_ProxySend(JNIEnv *env, jobject thiz, jbyteArray payload, jint len, jshort dst, jint key_index)
{
    uint8_t data[MAX_PDU];
    if (len < 0 || len > MAX_PDU - 12)
        return;
    if (!get_bytes(env, payload, data, len))
        return;
    send_access(env, thiz, data, len, (uint16_t) dst, key_index);
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_ProxyRecv(JNIEnv *env, jobject thiz, jbyteArray recv, jint len)
{
    int type;
    int n = reassemble(env, recv, len, proxy_buf, &proxy_len, &type);
    if (n < 1)
        return;
    if (type == 0)
        receive_network(env, thiz, proxy_buf, n);
    else if (type == 1)
        receive_beacon(env, thiz, proxy_buf, n);
}

JNIEXPORT jint JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_CheckNodeIdentity(JNIEnv *env, jobject thiz, jshort address, jbyteArray hash)
{
    uint8_t h[16];
    int addr = (uint16_t) address;
    if (!get_bytes(env, hash, h, 16))
        return 1;
    for (int i = 0; i < 16; i++)
        if (h[i] != (uint8_t) (netkey[i] ^ ((i & 1) ? addr : addr >> 8)))
            return 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_AddAppKey(JNIEnv *env, jobject thiz, jbyteArray key, jint index)
{
    get_bytes(env, key, appkey, 16);
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_ConfigStart(JNIEnv *env, jobject thiz, jshort address)
{
    uint8_t get[3] = {0x80, 0x08, 0x00};     /* Composition Data Get, page 0 */
    config_addr = (uint16_t) address;
    send_access(env, thiz, get, 3, config_addr, 0xff);
}

JNIEXPORT void JNICALL Java_com_ralrirex_sigmesh_lib_PlSigMeshNativeHelper_SendIvIndex(JNIEnv *env, jobject thiz, jint iv)
{
    uint8_t beacon[14];
    iv_index = iv;
    beacon[0] = 0x01;
    beacon[1] = 0x02;                        /* IV update in progress */
    memcpy(beacon + 2, network_id, 8);
    put_be(beacon + 10, iv, 4);
    send_proxy(env, thiz, 1, 1, beacon, sizeof beacon);
}
