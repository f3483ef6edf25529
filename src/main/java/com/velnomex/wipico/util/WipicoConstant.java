/*
 * These are the port numbers phone and box must agree on, so a change here must be made on both
 * sides.
 */
package com.velnomex.wipico.util;

public class WipicoConstant {
    // 手机媒体服务端口，盒子从这里取本地文件
    public static final int HTTP_PORT = 32222;
    // 盒子向手机同步播放状态的端口
    public static final int SYNC_PORT = 32223;
    // 设备发现端口
    public static final int DISCOVERY_PORT = 32224;
}
