package sse.ngts.common.plugin.parser.mapping;

import sse.ngts.common.core.biz.IRecord;

/**
 * 主映射: 决定一条记录使用哪个功能的映射.
 */
public abstract class AbstractMainMapping {

    /**
     * @param record 记录
     * @return 该记录的功能键
     */
    public abstract String getFuncKey(IRecord record);
}
