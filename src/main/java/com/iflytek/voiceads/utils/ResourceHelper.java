/*
 * Looks up an app resource id by name through reflection over the host package's generated R
 * class, and returns 0 when the class, the type or the field cannot be found.
 */
package com.iflytek.voiceads.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 资源文件R辅助类
 *
 */
public class ResourceHelper {
    /**
     * 获取资源文件的id
     *
     * @param cxt        Context 上下文
     * @param resType:   R的类型，例如drawable、layout
     * @param resName    资源文件名
     * @return 资源文件的id
     */
    public static int getResourceId(Context cxt, String resType, String resName) {
        int resid = 0;
        String packageName = cxt.getPackageName();
        Class<?> classRes = null;
        try {
            classRes = Class.forName(packageName + ".R");
            Class<?>[] rClasses = classRes.getClasses();
            Class<?> curClass = null;
            for (int i = 0; i < rClasses.length; i++) {
                String className = rClasses[i].getName();
                // Nested class names look like pkg.R$drawable, so the part after the dollar sign
                // is compared with resType.
                String rs[] = className.split("\\$");
                if (rs[1].equals(resType)) {
                    curClass = rClasses[i];
                    break;
                }
            }
            if (curClass != null) {
                Field field = curClass.getField(resName);
                // A missing R class or a failed field lookup is swallowed by the catch, which
                // leaves resid at 0.
                resid = field.getInt(curClass);
            }
        } catch (ClassNotFoundException | IllegalArgumentException | SecurityException | IllegalAccessException |
                NoSuchFieldException e) {
        }
        return resid;
    }
}
