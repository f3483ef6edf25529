/*
 * Sends image-viewing commands to a device through ActionSender, all under command code 4098.
 * openImage turns a local file path into a URL served by this phone's HTTP server, encrypts it
 * when it can, and sends it. The other operations (stop, rotate, zoom) send a fixed sub-command
 * with a 0 argument, and transform sends an ImageTransform under 4369. The context kept at
 * creation is what pathCorrect uses to look up the local IP.
 */
package com.velnomex.wipico.client;

import android.content.Context;

import com.velnomex.wipico.bean.Device;
import com.velnomex.wipico.bean.ImageTransform;
import com.velnomex.wipico.tools.HttpLocalIpUtil;
import com.velnomex.wipico.type.Image;
import com.velnomex.wipico.util.DesUtils;
import com.velnomex.wipico.util.WipicoConstant;

public class ImageHelper {

    private static ImageHelper instance;
    /**
     * This field is static, so the constructor writes it for every instance. pathCorrect reads it
     * from here.
     */
    private static Context mContext;
    public ImageHelper(Context context){
        mContext = context;
    }
    /**
     * Only the first call creates the instance and stores its context. Later calls return that
     * instance and ignore the context they pass in.
     */
    public static synchronized ImageHelper getInstance(Context context){
        if(instance == null){
            instance = new ImageHelper(context);
        }
        return instance;
    }

    public void openImage(String path, Device device){
        // The path is rewritten before encryption, so the device gets an encrypted full URL rather
        // than a bare file path.
        String newPath = pathCorrect(path);
        try{
            newPath = DesUtils.getInstance().encrypt(newPath);
        }catch(Exception e){
            // 加密失败时发送未加密的路径
        }
        ActionSender.sendMediaOperate(4098,
                Image.SERVER_CMD_IMAGE_ITEM_OPEN,newPath,
                device.getDeviceIp());
    }

    private String pathCorrect(String path) {  // 本地文件路径转换为本机HTTP服务地址：加http+ip+port
        // A path already starting with "http" is left as is. A relative path that does not start
        // with "/" also passes through unchanged, and a null path throws.
        if(!path.startsWith("http")) {
            if(path.startsWith("/")){
                path = "http://" + HttpLocalIpUtil.getInstance(mContext).getLocalIpAddress() + ":" + WipicoConstant.HTTP_PORT+ path;
            }
        }
        return path;
    }

    public void stop(Device device){
        ActionSender.sendMediaOperate(4098,
                Image.SERVER_CMD_IMAGE_ITEM_STOP,0,
                device.getDeviceIp());
    }

    public void turnLeft(Device device){
        ActionSender.sendMediaOperate(4098,
                Image.SERVER_CMD_IMAGE_ITEM_TURN_LEFT,0,
                device.getDeviceIp());
    }
    public void turnRight(Device device){
        ActionSender.sendMediaOperate(4098,
                Image.SERVER_CMD_IMAGE_ITEM_TURN_RIGHT,0,
                device.getDeviceIp());
    }
    public void zoomIn(Device device){
        ActionSender.sendMediaOperate(4098,
                Image.SERVER_CMD_IMAGE_ITEM_ZOOM_IN,0,
                device.getDeviceIp());
    }
    public void zoomOut(Device device){
        ActionSender.sendMediaOperate(4098,
                Image.SERVER_CMD_IMAGE_ITEM_ZOOM_OUT,0,
                device.getDeviceIp());
    }
    public void transform(Device device, ImageTransform imageTransform){
        // Unlike the other image commands, this one uses its own sub-code 4369 and carries the
        // whole ImageTransform instead of a 0 argument.
        ActionSender.sendImageTransform(4098
                ,4369,
                imageTransform, device.getDeviceIp());
    }
}
