/*
 * Distinct int constants, one per permission group, of the kind XPermissionUtils takes as
 * requestCode to match a permission result to its request.
 */
package com.zendedor.tweb.utils.permission;

/**
 * 权限标识码
 **/
public class PermissionCode {

    public static final int READ_PHONE_STATE = 1; //获取设备信息
    public static final int EXTERNAL_STORAGE = 2; //访问SD卡
    public static final int WRITE_EXTERNAL_STORAGE = 3; //读写SD卡
    public static final int CAMERA = 4; //相机权限
    public static final int RECORD = 5; //录音权限
    public static final int CAMERA_FACE = 6; //人脸识别相机权限

}
