package com.ed.happlyhome.photo.compress;

import com.ed.happlyhome.photo.model.LubanOptions;

/**
 * @Detail：压缩配置; reserveRaw 为 false 时压缩后删除原图
 */
public class CompressConfig {
    private final LubanOptions lubanOptions;
    private boolean reserveRaw = true;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public void enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }
}
