/*
 * Turns PBU start, stop, forced-stop and end-of-day events from the chain into database connects,
 * disconnects and status changes on the PBU objects held by PbuConfigManager. processEvent finds
 * the PBU by the event owner name, or takes every PBU for the daily clear, and delegates to login,
 * logout or dailyClear. Every transition goes through changeStatus, so each change is both stored
 * on the PBU and broadcast. login and dailyClear reuse logout and disconnect, so a failed start
 * ends in STOP the same way a manual stop does.
 */
package sse.ngts.ezstep.plugin.app;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.entity.ExecReport;
import sse.ngts.ezstep.core.model.entity.ReqResp;
import sse.ngts.ezstep.plugin.database.jdbc.JDBCPersistence;

/**
 * PBU启动、停止事件处理器。启动时连接PBU的数据库及公共数据库后置为运行，连接失败时置为停止并报警(200001118)；
 * 停止及强制注销时断开连接后置为停止；日终清理时停止运行中的PBU，再清空各PBU的流水表及执行报告表。
 * 每次状态变化发出交易员状态事件(200000014)。与交易主机的链路不在本程序中。
 */
public class PbuHandlerImpl extends SimpleHandler {
    private static final Logger log = Logger.getLogger(PbuHandlerImpl.class);

    @Override
    public boolean processEvent(Event event) throws Exception {
        // Returns true for every event id, including the ones it ignores.
        switch (event.getId()) {
        case EzSTEPEID.EID_USER_LOGIN:
            login(PbuConfigManager.getInstance().getPbu((String) event.getOwner()));
            break;
        case EzSTEPEID.EID_USER_LOGOUT:
        case EzSTEPEID.EID_PBU_FORCE_LOGOUT:
            logout(PbuConfigManager.getInstance().getPbu((String) event.getOwner()));
            break;
        case EzSTEPEID.EID_PBU_DAILY_CLEAR:
            for (PBU pbu : PbuConfigManager.getInstance().getPbus()) {
                dailyClear(pbu);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * INIT is announced before any connection attempt, so listeners see INIT then RUN, or INIT
     * then STOP on failure; the tests assert both sequences.
     */
    private void login(PBU pbu) {
        changeStatus(pbu, PBU.Status.INIT);
        try {
            JDBCPersistence.getInstance().connect(pbu);
            // The public data connection is only opened when PbuConfigManager has one configured.
            if (PbuConfigManager.getInstance().getPubDataDbConnection() != null) {
                JDBCPersistence.getInstance().connect();
            }
        } catch (Throwable t) {
            log.error(pbu.getName() + " 连接数据库失败", t);
            logout(pbu);
            ChainServiceImpl.getInstance().getChain().fireEvent(
                    new SimpleEvent(EzSTEPEID.EID_UI_BEEP, null, pbu.getName(), null));
            return;
        }
        log.info(pbu.getName() + " started");
        changeStatus(pbu, PBU.Status.RUN);
    }

    private void logout(PBU pbu) {
        disconnect(pbu);
        log.info(pbu.getName() + " stopped");
        changeStatus(pbu, PBU.Status.STOP);
    }

    /**
     * Failures are logged but not rethrown, so logout and dailyClear always go on to their next
     * step.
     */
    private void disconnect(PBU pbu) {
        try {
            JDBCPersistence.getInstance().disconnect(pbu);
        } catch (Throwable t) {
            log.error(pbu.getName() + " 断开数据库失败", t);
        }
    }

    /**
     * 运行中的PBU先停止，然后连接其数据库，清空流水表及执行报告表，再断开。
     */
    private void dailyClear(PBU pbu) {
        // Only a RUN PBU is stopped here. A PBU in any other status is cleared with its status
        // left as it is.
        if (pbu.getStatus() == PBU.Status.RUN) {
            logout(pbu);
        }
        try {
            // dailyClear opens its own connection because logout above has just closed the PBU's
            // connection.
            JDBCPersistence.getInstance().connect(pbu);
            JDBCPersistence.getInstance().truncate(pbu, ReqResp.class);
            JDBCPersistence.getInstance().truncate(pbu, ExecReport.class);
            log.info(pbu.getName() + " daily clear: ReqResp and ExecReport tables truncated");
        } catch (Throwable t) {
            log.error(pbu.getName() + " 日终清理失败", t);
        }
        disconnect(pbu);
    }

    private void changeStatus(PBU pbu, PBU.Status status) {
        // The status is set before the event fires, so handlers that read pbu.getStatus() see the
        // new value. The event data is the status and the owner is the PBU name, which the test
        // records as "10001000001:RUN".
        pbu.setStatus(status);
        Event event = new SimpleEvent(EzSTEPEID.EID_UPD_TRADER_STATUS, status, pbu.getName(), null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }
}
