package sse.ngts.common.plugin.parser.mapping;

/**
 * 转换为原有格式时的特殊类型处理. 插件可以继承它安装自己的处理.
 */
public class ToLegacySpecialType {
}
