/*
 * Looks up a drawable resource id by name in the app's own package, returning 0 for null, empty or
 * unknown names.
 */
package com.ed.happlyhome.utils;

import android.content.Context;

/**
 * @Detail：按名字取 drawable 资源 id (房间/场景图标以名字保存在服务器), 找不到返回 0
 */
public class GetResourcesUtils {
    public static int getDrawable(Context context, String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
