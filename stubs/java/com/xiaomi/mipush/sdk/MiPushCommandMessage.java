// Stand-in for MiPush's MiPushCommandMessage (not served by any registry): command name and result.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private String command;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}";
    }
}
