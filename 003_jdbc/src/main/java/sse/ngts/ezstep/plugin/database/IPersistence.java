/*
 * Declares the database operations on the interface tables. The connect and disconnect pairs open
 * and close the connections the other calls use, one per PBU plus the public one, and most reads
 * and writes take the PBU whose connection they use. Entities are passed as the common Entity
 * type. Every method declares Throwable, so callers must catch Throwable, not only Exception.
 */
package sse.ngts.ezstep.plugin.database;

import java.util.Date;
import java.util.List;

import sse.ngts.common.core.model.Entity;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.SubscribedPBU;
import sse.ngts.ezstep.core.model.entity.ReqResp;

/**
 * 接口表的持久化: ReqResp 和 ExecReport 在各 PBU 自己的数据库连接上, PubData 和 ExternalRefData
 * 在公共数据库连接上.
 */
public interface IPersistence {

    /** 打开指定PBU的数据库连接. */
    void connect(PBU pbu) throws Throwable;

    /** 关闭指定PBU的数据库连接. */
    void disconnect(PBU pbu) throws Throwable;

    /** 打开公共数据库连接. */
    void connect() throws Throwable;

    /** 关闭公共数据库连接. */
    void disconnect() throws Throwable;

    List<ReqResp> fetchOrdRecs(PBU pbu, long startSeq, int num, List<String> recStatus) throws Throwable;

    int getExecReportCount(PBU pbu) throws Throwable;

    int getMaxReqNum(PBU pbu) throws Throwable;

    int getMaxLocalRespNum(PBU pbu) throws Throwable;

    /**
     * getMaxSeqNum and getSeqNumList take the same key: the PBU, the subscribed broadcast PBU, the
     * set id, the broadcast type and the shared-stream flag.
     */
    int getMaxSeqNum(PBU pbu, SubscribedPBU bcastPBU, short setId, String bcastType, boolean isSharedStream)
            throws Throwable;

    int getMaxProcedOrdRec(PBU pbu) throws Throwable;

    int getMaxProcedOrdRec(PBU pbu, int minReadyRecNum) throws Throwable;

    int getProcedOrdRecCnt(PBU pbu) throws Throwable;

    int getMinReadyOrdRec(PBU pbu) throws Throwable;

    List<Long> getSeqNumList(PBU pbu, SubscribedPBU bcastPBU, short setId, String bcastType,
            boolean isSharedStream) throws Throwable;

    void insert(PBU pbu, Entity entity) throws Throwable;

    void insert(PBU pbu, List<Entity> entities) throws Throwable;

    /**
     * The overloads with a table argument name the target table; the others leave the table to the
     * implementation.
     */
    void insert(PBU pbu, List<Entity> entities, String table) throws Throwable;

    void insert(PBU pbu, Entity entity, String table) throws Throwable;

    void update(PBU pbu, List<Entity> entities) throws Throwable;

    void update(PBU pbu, Entity entity) throws Throwable;

    Entity query(PBU pbu, Class<? extends Entity> entityClass, long id) throws Throwable;

    int getMaxExecReportId(PBU pbu) throws Throwable;

    int getMaxExecReportId(PBU pbu, String table) throws Throwable;

    /**
     * These two take no PBU, matching the public data tables kept on the shared connection.
     */
    int getMaxPubDataId() throws Throwable;

    int getMaxExternalRefDataId() throws Throwable;

    int countByNotTrdDate(PBU pbu, Class<? extends Entity> entityClass, Date tradeDate) throws Throwable;

    int countByTrdDate(PBU pbu, Class<? extends Entity> entityClass, Date tradeDate) throws Throwable;

    void truncate(PBU pbu, Class<? extends Entity> entityClass) throws Throwable;

    void saveOrUpdate(PBU pbu, Entity entity) throws Throwable;

    List<List<?>> query(PBU pbu, Class<? extends Entity> entityClass, int fromSeq, int toSeq) throws Throwable;

    int count(PBU pbu, Class<? extends Entity> entityClass) throws Throwable;
}
