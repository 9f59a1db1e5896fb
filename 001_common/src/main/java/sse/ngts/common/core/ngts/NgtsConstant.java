/*
 * Shared constants for NGTS messaging: request IDs, field lengths, message flag masks, trade type
 * codes, platform codes with their names and environment numbers, and default addresses. Classes
 * reach them by implementing the interface or by qualified static access.
 */
package sse.ngts.common.core.ngts;

/**
 * @brief NGTS Constant Class
 * 
 *
 */
public interface NgtsConstant {
	
	public final static int    CERT_ASM_KEY_LEN   			    = 1024;
	
	/** default port for NGTS default multicast address*/
	public final static int DEFAULT_MD_NET_PORT					= 10005;
	/**
	 * Pairs with DEFAULT_MD_NET_PORT, one port higher.
	 */
	public final static int DEFAULT_UD_NET_PORT					= 10006;
	
	/**
	 * Request IDs are shorts, so any new ID must fit the signed 16-bit range, at most 32767.
	 */
	public final static short RID_NORMAL_ORDER_REQ				= 106;
	public final static short RID_SHORT_ORDER_REQ				= 338; 	
	public final static short RID_LOGOUT						= 114;
	public final static short RID_TRD_CHG_PASSWD				= 115;
	/** 单只证券最新市场信息查询*/
	public final static short RID_INQUIRE_GTS					= 341;
	
	public final static short RID_ATP_INQUIRE_GTS				= 400;
	public final static short RID_REQ_ROB_SYNC					= 401;
	
	/** 重传请求   REQ_ROB_REXMIT_START */	
	public final static short RID_REQ_ROB_REXMIT_START          = 402;
	
	public final static short RID_REQ_SUBSCRIBE_BCAST           = 405;
	public final static short RID_REQ_QUERY_AUTHORIZED_PBU_LIST = 406;
	public final static short RID_REQ_UPDATE_AUTHORIZED_PBU_LIST = 407;


	public static final short PBU_ASKS_FOR_KICK=32;

	

	/** ATP与UP交互时，UP向ATP查询账号授权信息 ATP_QRY_AUTH_INFO */
	public final static short RID_ATP_ACCOUNT_AUTHINFO_REQ      = 422;
	/** ATP查询参与人 ATP_QRY_PBU_INFO */
	public final static short RID_ATP_PBU_AUTHINFO_REQ          = 424;
	
	
	/** 非交易指令msg_id */
	public static final String INSTR_ID_NON_TRADING = "NTROUT"; 
	
	/** 市场编码 */
	public static final int MARKET_ID_LEN = 4;
	
	/** 报文最大长度 */
	public static final int MAX_MESSAGE_LENGTH  = 4096;
	
	/** 适用于回执*/
	public static final String MISS_TYP = "UD";
	
	public static final int PBU_ID_LENGTH = 5;
	
	/**
	 * A final array only fixes the reference, not its contents. Callers must not write into it, or
	 * every user would see the changed bytes.
	 */
	public static final byte[] RCVRD_BCAST_FILLER = {'9', '9', '9'};
	
	/** success*/
	public static final short RTN_COD_SUCCESS = 1;
	/**
	 * Success is coded as 1, not 0, so checks must compare against RTN_COD_SUCCESS rather than
	 * test for zero.
	 */
	public static final short RTN_COD_WRONG_PASSWORD = 10004;
	public static final int SIGN_LEN = 128;	
	
	
	/** 参与人登录名一般由4位参与人代码+2位交易员代码组成*/
	public static final int TRADER_ID_LENGTH = 6;
	
	/** 交易单元别*/
	public static final int TRD_ID_LEN = 3;
	
	/** ATP transport layer: user info */
	public static final int USER_LENGTH =  11;
	
	/** 归并相同报盘线的交易子组，ATP填写 */
	public static final int TRD_SUB_GRP_COD_LEN = 3;
	
	public final static int REFF_LENGTH = 10;
	
	// *************************  ImplicitFlags ********************************/
    public static final short VSBENETMSGREQRESP_FLAG = (short)0x8000; 
    /**
     * Flags sit in the top two bits of a 16-bit value, and this one is 00. The (short) casts make
     * 0x8000 and 0xC000 negative, -32768 and -16384, so widening to int sign-extends them; mask
     * with 0xFFFF when comparing as int.
     */
    public static final short MSBENETMSGREQRESP_FLAG = (short)0x0000;
    public static final short LSBENETMSGREQRESP_FLAG = (short)0xC000;

    /**
     * Splits a 16-bit field into flag and body. Example: 0x8123 & PKG_MSG_FLAG_BIT gives 0x8000
     * (VSBENETMSGREQRESP_FLAG), and 0x8123 & PKG_MSG_BIZ_BIT gives 0x0123.
     */
    public static final short PKG_MSG_FLAG_BIT       = (short)0xC000;  //最高和次高bit位
    public static final short PKG_MSG_BIZ_BIT        = (short)0x3FFF;
    

    /**
     * Lowest bit only, independent of the two flag bits above.
     */
    public static final short PKG_MSG_ARCHFLG_PROCESSING = (short)0x01;    //00000001 

	/**
	 * The stored characters do not always match the mnemonic: BW is 'D', EC is 'E' and ER is 'F'.
	 * Compare against the constants, not the letters.
	 */
	public static final char TRD_TYP_BD_CHAR         = 'B';
	public static final char TRD_TYP_BW_CHAR         = 'D';
	/** TXN_TRD_TYP: EC=固定数量报价 */
	public static final char TRD_TYP_EC_CHAR         = 'E';
	/** TXN_TRD_TYP: ER=询价公告 */
	public static final char TRD_TYP_ER_CHAR         = 'F';
	
	/** TRD_TYP_EC_SZZJ_CHAR: SZZJ=固定收益做市报价 */
	public static final char TRD_TYP_EC_SZZJ_CHAR    = 'e';
	/** TRD_TYP_ER_SZZJ_CHAR: SZZJ做市询价公告 */
	public static final char TRD_TYP_ER_SZZJ_CHAR    = 'f';
	
	
	/** TXN_TRD_TYP: R1 = 普通限价 */
	public static final char TRD_TYP_R1_CHAR         = '1';
	/** 上交所可用 */
	public static final char TRD_TYP_R2_CHAR         = '2';
	/** TXN_TRD_TYP: R3=市价剩余转限价 */
	public static final char TRD_TYP_R3_CHAR         = '3';
	/** 上交所可用 */
	public static final char TRD_TYP_R4_CHAR         = '4';
	
	/**
	 * Buy and sell codes are one-character Strings, unlike the char trade type codes, so compare
	 * them with equals.
	 */
	public static final String BS_COD_SELL = "S";
	public static final String BS_COD_BUY = "B";
	
	public final static int HOST_ERR_CODE = 2000;
	
	
	/** Default Address range */
	public final static short DEFAULT_HROM_ROUT_SET       = 992;
	public final static short DEFAULT_HROM_ROUT_ISIX      = 0;
	
	//Dummy Address range
	public final static short DUMMY_HROM_ROUT_SET       = 0;  

	// System Platword, value is static
	public final static short PLATFORM_BMP  = 0;
	/**
	 * Platform codes run from 0 to 5, and each has a name constant below. No mapping between code
	 * and name is defined here.
	 */
	public final static short PLATFORM_ATP  = 1;
	public final static short PLATFORM_BTP  = 2;
    public final static short PLATFORM_DTP  = 3;
    public final static short PLATFORM_ITP  = 4;
    public final static short PLATFORM_DTPBIZ=5;
	
	public final static String PLATFORM_BMP_STR = "BMP";
	public final static String PLATFORM_ATP_STR = "ATP";
	public final static String PLATFORM_BTP_STR = "BTP";
    public final static String PLATFORM_DTPBIZ_STR="DTPBIZ";
    public final static String PLATFORM_DTP_STR = "DTP";
	public final static String PLATFORM_ITP_STR = "ITP";
	
	
	/** #define MST_Product        "00" */
	public final static String BMP_ENV_NO_PRODUCT      = "00";  
	/**
	 * Two-digit forms of platform codes 0 to 4. DTPBIZ (5) has no entry.
	 */
	public final static String ATP_ENV_NO_PRODUCT      = "01";
	public final static String BTP_ENV_NO_PRODUCT      = "02";
	public final static String DTP_ENV_NO_PRODUCT      = "03";
	public final static String ITP_ENV_NO_PRODUCT      = "04";
	
	/**
	 * The broadcast type field width depends on the platform: 2 for ATP, 1 for BMP.
	 */
	public final static int ATP_BCST_TYPE_LEN = 2;
	public final static int BMP_BCST_TYPE_LEN = 1;

    /**
     * The char literal is stored as a byte, which works because 'C' is within byte range.
     */
    public final static byte TABIDCOD_GTS = 'C';
    public final static int BCAST_BATCH_SIZE=45;
}
