/*
 * Shared constants for the core module: operation type names, the two startup modes with the "-M"
 * command argument for monitor mode, the interval between two requests, and enums for broadcast
 * retransmission choices, release levels and a resend cause.
 */
package sse.ngts.ezstep.core;

/**
 * EzStep业务相关常量
 */

public interface EzSTEPCoreConstant {
 // 操作类型
    public static final String OPERATION_TYPE_NORMAL  = "NORMAL";

    public static final String OPERATION_TYPE_BATCH   = "BATCH";

    public static final String OPERATION_TYPE_COMMAND = "COMMAND";

    public static final String OPERATION_TYPE_AUTO    = "AUTO";

    public static final String OPERATION_TYPE_MGNT    = "MANAGEMENT";

    public static final String OPERATION_TYPE_QUARTZ  = "QUARTZ";
    
    /** 启动类型-普通启动 */
    public static final int EZSTEP_STARTMODE_NORMAL = 1;
    /** 启动类型-监控启动 */
    public static final int EZSTEP_STARTMODE_MONITOR = 2;
    /** 监控启动参数 */
    public static final String EZSTEP_STARTCMD_MONITOR = "-M";
    
    /**两次请求发送的间隔时间*/
    public static final int UNIT_INTERVAL         = 50; 
    
    /** 广播重传方式 */
    public static enum BCastReTransType {
        /** 处理当前交易日所有广播、后续广播 */
        OPTION_BCASTTRANS_ALL,
        /** 处理后续广播 */
        OPTION_BCASTTRANS_CONTINUE,
        /** 不处理广播*/
        OPTION_BCASTTRANS_NO
    };
    
    /**
     * Each level carries a number from 1 to 3; setValue changes that number on the shared enum
     * constant, so the new value is seen everywhere that level is used.
     */
    public static enum RELEASE_LEVEL{
        DEV(1),
        TEST(2),
        PRODUCT(3) ;
        private int value;
        
        RELEASE_LEVEL(int value)
        {
            this.value=value;
        }
        
        public int getValue()
        {
            return this.value;
        }
        
        public void setValue(int value)
        {
            this.value=value;
        }
        
    };
    
    
    public static enum REQ_RESEND_CAUSE{
        ULNK_RECONN,
    }    
}
