package com.ralrirex.connectedmesh.lib;

/**
 * Mesh function types that the app's beans carry. Only the types the beans name are here.
 */
public class MeshFunc {

    public static class ChannelConfigParameter {
    }

    public static class ScheduleParameter {
    }

    public static class MotionActiveLimit {
    }
}
