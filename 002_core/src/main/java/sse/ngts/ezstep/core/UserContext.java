/*
 * Per-run state held by EnvMgr: the platform number, the startup mode (normal unless set
 * otherwise) and a warning level; convertPlatform turns a configured platform name into that
 * number.
 */
package sse.ngts.ezstep.core;

public class UserContext {

    // 当前环境号
    private int platform;
    // 启动模式
    private int startupMode = EzSTEPCoreConstant.EZSTEP_STARTMODE_NORMAL;
    
    // WarningLevel
    private int warningLevel;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getStartupMode() {
        return startupMode;
    }

    public void setStartupMode(int startupMode) {
        this.startupMode = startupMode;
    }

    /**
     * Matching ignores case, so "btp" gives 2 and "BMP" gives 0; null or any other name, such as
     * "XTP", throws IllegalArgumentException, because equalsIgnoreCase returns false for null.
     */
    public static int convertPlatform(String platform) {
        if ("ATP".equalsIgnoreCase(platform)) {
            return 1;
        } else if ("BTP".equalsIgnoreCase(platform)) {
            return 2;
        } else if ("DTP".equalsIgnoreCase(platform)) {
            return 3;
        } else if ("BMP".equalsIgnoreCase(platform)) {
            return 0;
        } else if ("ITP".equalsIgnoreCase(platform)) {
            return 4;
        } else {
            throw new IllegalArgumentException("The platform type is not supported : " + platform);
        }
    }

    public int getWarningLevel() {
        return warningLevel;
    }

    public void setWarningLevel(int warningLevel) {
        this.warningLevel = warningLevel;
    }
}
