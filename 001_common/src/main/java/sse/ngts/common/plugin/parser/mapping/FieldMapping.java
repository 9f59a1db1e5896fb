/*
 * Single process-wide instance, created when the class loads, that holds the current exchange date
 * and two special-type handlers. The date field is volatile, so a date set on one thread is seen
 * by readers on other threads. The two handler fields can only be set and have no getters in this
 * class.
 */
package sse.ngts.common.plugin.parser.mapping;

import org.apache.log4j.Logger;

/**
 * 字段映射: 保存当前交易日和插件安装的特殊类型处理.
 */
public class FieldMapping {

    private static final Logger log = Logger.getLogger(FieldMapping.class);

    private static final FieldMapping instance = new FieldMapping();

    private volatile String exchangeDate;

    private ToLegacySpecialType toLegacySpecialType;

    private ToValuesSpecialType toValuesSpecialType;

    private FieldMapping() {
    }

    public static FieldMapping getInstance() {
        return instance;
    }

    /**
     * @return 当前交易日, 未设置时为 null
     */
    public String getExchangeDate() {
        return exchangeDate;
    }

    public void setExchangeDate(String exchangeDate) {
        log.info("exchange date: " + exchangeDate);
        this.exchangeDate = exchangeDate;
    }

    public void setToLegacySpecialType(ToLegacySpecialType toLegacySpecialType) {
        this.toLegacySpecialType = toLegacySpecialType;
    }

    public void setToValuesSpecialType(ToValuesSpecialType toValuesSpecialType) {
        this.toValuesSpecialType = toValuesSpecialType;
    }
}
