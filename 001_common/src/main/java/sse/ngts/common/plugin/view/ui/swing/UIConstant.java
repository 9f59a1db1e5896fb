/*
 * Loads the icons once, when the class is first used, from the images folder beside this class on
 * the class path. The path starts with "/", so getResource reads it from the class-path root
 * instead of relative to this package.
 */
package sse.ngts.common.plugin.view.ui.swing;

import javax.swing.ImageIcon;

/**
 * 界面常量：图标。图标文件在本包的images目录下。
 */
public class UIConstant {

    private static final String IMAGE_PATH = "/sse/ngts/common/plugin/view/ui/swing/images/";

    public static final ImageIcon ICON_BUTTON_PRINT = loadIcon("button_print.png");
    public static final ImageIcon ICON_BUTTON_DELETE = loadIcon("button_delete.png");
    public static final ImageIcon ICON_BUTTON_RUN_ALL = loadIcon("button_run_all.png");
    public static final ImageIcon ICON_BUTTON_STOP = loadIcon("button_stop.png");
    public static final ImageIcon ICON_BUTTON_CONFIGURATION = loadIcon("button_configuration.png");
    public static final ImageIcon ICON_BUTTON_USER_CONFIG = loadIcon("button_user_config.png");
    public static final ImageIcon ICON_BUTTON_TOOL_CLEAR = loadIcon("button_tool_clear.png");
    public static final ImageIcon ICON_BUTTON_TOOL_INSERT = loadIcon("button_tool_insert.png");

    /**
     * 状态灯
     */
    public static final ImageIcon ICON_UNKNOWN = loadIcon("lamp_unknown.png");
    public static final ImageIcon ICON_GREEN = loadIcon("lamp_green.png");
    public static final ImageIcon ICON_RED = loadIcon("lamp_red.png");
    public static final ImageIcon ICON_YELLOW = loadIcon("lamp_yellow.png");

    private UIConstant() {
    }

    private static ImageIcon loadIcon(String fileName) {
        // getResource returns null for a missing file, and passing null here makes ImageIcon
        // throw, which fails initialization of the whole class.
        return new ImageIcon(UIConstant.class.getResource(IMAGE_PATH + fileName));
    }
}
