package sse.ngts.common.plugin.parser.mapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.common.core.biz.IRecord;

/**
 * 转换为字段值时的特殊类型处理. typeMap 把类型名映射到处理代码; 子类可以登记自己的类型
 * (代码不要与本类的代码冲突, 本类使用 1000 以上的代码), 覆盖 getPieceString 先调用
 * getPieceString(..., false), 结果为 null 时再处理自己的类型.
 */
public class ToValuesSpecialType {

    private static final Logger log = Logger.getLogger(ToValuesSpecialType.class);

    /**
     * 当前交易日, 取自 FieldMapping.
     */
    private static final int EXCHANGE_DATE = 1001;

    /**
     * 类型名到处理代码, 类型名区分大小写.
     */
    protected Map<String, Integer> typeMap = new HashMap<String, Integer>();

    public ToValuesSpecialType() {
        typeMap.put("ExchangeDate", EXCHANGE_DATE);
    }

    /**
     * @param specialType 类型名
     * @param paramList 该类型的参数
     * @param record 正在转换的记录
     * @return 该类型的值, 未知类型为 null
     */
    public String getPieceString(String specialType, List<String> paramList, IRecord record) {
        return getPieceString(specialType, paramList, record, true);
    }

    /**
     * 只处理本类登记的类型.
     *
     * @param logUnknown 为 true 时未知类型记错误日志; 子类先调用本方法时传 false
     * @return 该类型的值, 不是本类登记的类型时为 null
     */
    public String getPieceString(String specialType, List<String> paramList, IRecord record, boolean logUnknown) {
        // Names are case-sensitive, so "exchangeDate" is unknown. A null name is simply not found
        // and is treated as unknown.
        Integer type = typeMap.get(specialType);
        if (type != null && type.intValue() == EXCHANGE_DATE) {
            // Null until FieldMapping.setExchangeDate has been called.
            return FieldMapping.getInstance().getExchangeDate();
        }
        if (logUnknown) {
            log.error("Unknown special type: " + specialType);
        }
        return null;
    }
}
