package sse.ngts.common.plugin.config;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;

/**
 * 参数设置对话框中的一个配置页. 页可以有子页, 组成参数设置树.
 */
public interface IConfig {

    /**
     * @return 子配置页, null 或空表示叶子页
     */
    public List<IConfig> getChildren();

    /**
     * @return 选中该页时显示在对话框右侧的组件
     */
    public Component getComponent();

    /**
     * @return 显示在参数设置树上的名称
     */
    public String getName();

    /**
     * @return 参数设置树上的图标, 可以为 null
     */
    public Icon getIcon();

    /**
     * 应用修改.
     *
     * @return 应用成功返回 true
     */
    public boolean handleApply();

    /**
     * 放弃修改.
     */
    public void handleCancel();

    /**
     * 恢复默认值.
     */
    public void handleDefault();

    /**
     * 确定修改.
     *
     * @return 成功返回 true, 对话框随后关闭
     */
    public boolean handleOk();

    /**
     * 重新显示当前配置.
     */
    public void refresh();
}
