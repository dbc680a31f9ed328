/*
 * Describes one mesh network: its keys as strings, IV index, sequence number, address counters,
 * admin nodes, provisioned nodes, a gateway flag and a mesh version. Nested classes model each
 * admin with its provisioning address range, each node with device key, feature bits, primary
 * address and elements, and each element with its model list. These classes only hold data and
 * perform no checks. Their constructors start the list fields empty; string fields start null,
 * except node and element names, which start as "".
 */
package com.ralrirex.sigmesh.lib;

import java.util.ArrayList;
import java.util.List;

// 该类描述一个独立的Mesh网络
public class PlSigMeshNetInfo {
    /**
     * Has no constructor, so every field starts null or zero. Only name, uuid and addr have
     * accessors; the other fields are reached directly.
     */
    public static class AdminNodeInfo {
        public String name;
        public String uuid;

        public int addr;
        public int provision_start_addr;
        public int provision_end_addr;
        /**
         * Held as a short, so any address above 0x7FFF reads back negative; for example 0x8000 is
         * stored as -32768.
         */
        public short node_next_addr;
        public int seq;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getAddr() {
            return addr;
        }

        public void setAddr(int addr) {
            this.addr = addr;
        }
    }

    public String name;

    public String netkey;
    public String appkey;
    public int iv_index;
    /**
     * getAdmin_next_addr widens this short to int with sign extension, so a stored 0x8001 comes
     * back as -32767 rather than 32769.
     */
    public short admin_next_addr;
    public short node_next_addr;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int seq;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns the list object itself, so changes made through it change this network.
     */
    public List<AdminNodeInfo> getAdmin_nodes() {
        return admin_nodes;
    }

    /**
     * Stores the given reference as is; passing null makes later getAdmin_nodes calls return null.
     */
    public void setAdmin_nodes(List<AdminNodeInfo> admin_nodes) {
        this.admin_nodes = admin_nodes;
    }

    public List<MeshNodeInfo> getNodes() {
        return nodes;
    }

    public void setNodes(List<MeshNodeInfo> nodes) {
        this.nodes = nodes;
    }

    public List<AdminNodeInfo> admin_nodes;

    public List<MeshNodeInfo> nodes;

    /**
     * Both lists start empty, so a new network can be filled without null checks.
     */
    public PlSigMeshNetInfo() {
        admin_nodes = new ArrayList<AdminNodeInfo>();
        nodes = new ArrayList<MeshNodeInfo>();
    }

    public static class MeshNodeInfo {
		public MeshNodeInfo() {
			name = "";
			element_list = new ArrayList<MeshElementInfo>();
		}

		public String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String uuid;
        public String devkey;
        public short feature;
        public short primary_addr;
        public boolean configed;
        public String version;

        public String getDevkey() {
            return devkey;
        }

        public void setDevkey(String devkey) {
            this.devkey = devkey;
        }

        /**
         * Sign-extends the short feature value, so a value with bit 15 set comes back negative.
         */
        public int getFeature() {
            return feature;
        }

        public void setFeature(short feature) {
            this.feature = feature;
        }

        /**
         * Same widening as getFeature: a primary address of 0x8000 returns -32768.
         */
        public int getPrimary_addr() {
            return primary_addr;
        }

        public void setPrimary_addr(short primary_addr) {
            this.primary_addr = primary_addr;
        }

        public boolean isConfiged() {
            return configed;
        }

        public void setConfiged(boolean configed) {
            this.configed = configed;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Returns the live element list; a setter call with null replaces the list created in the
         * constructor.
         */
        public List<MeshElementInfo> getElement_list() {
            return element_list;
        }

        public void setElement_list(List<MeshElementInfo> element_list) {
            this.element_list = element_list;
        }

        public static class MeshElementInfo {
            public MeshElementInfo() {
                name = "";
                models = new ArrayList<String>();
            }

            public short element_addr;
            public String name;
            public List<String> models;

            /**
             * Returns the short address widened to int, so addresses above 0x7FFF come back
             * negative.
             */
            public int getElement_addr() {
                return element_addr;
            }

            public void setElement_addr(short element_addr) {
                this.element_addr = element_addr;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<String> getModels() {
                return models;
            }

            public void setModels(List<String> models) {
                this.models = models;
            }
        }

        public List<MeshElementInfo> element_list;
    }

    public boolean isGateway() {
        return gateway;
    }

    public void setGateway(boolean gateway) {
        this.gateway = gateway;
    }

    public boolean gateway;

    public String getNetkey() {
        return netkey;
    }

    public void setNetkey(String netkey) {
        this.netkey = netkey;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getIv_index() {
        return iv_index;
    }

    public void setIv_index(int iv_index) {
        this.iv_index = iv_index;
    }

    public int getAdmin_next_addr() {
        return admin_next_addr;
    }

    public void setAdmin_next_addr(short admin_next_addr) {
        this.admin_next_addr = admin_next_addr;
    }

	public int getMesh_version() {
		return mesh_version;
	}

	public void setMesh_version(int mesh_version) {
		this.mesh_version = mesh_version;
	}

	public int mesh_version;
}
