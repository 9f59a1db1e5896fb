/*
 * Exercises DBTruncatePanel and DBInsertEmptyRecordPanel against the database set up by
 * DefTestSupport. Their message and confirmation dialogs are replaced by overrides that record the
 * messages and return a fixed answer. setUp loads the two PBUs and connects the shared
 * JDBCPersistence once for each PBU and once without one; the tests use a null PBU to reach the
 * public tables. Each test counts rows before and after calling perform and checks the recorded
 * messages.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import sse.ngts.common.core.model.Entity;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.entity.ExecReport;
import sse.ngts.ezstep.core.model.entity.ExternalRefData;
import sse.ngts.ezstep.core.model.entity.PubData;
import sse.ngts.ezstep.core.model.entity.ReqResp;
import sse.ngts.ezstep.plugin.database.jdbc.JDBCPersistence;

/**
 * The truncate and insert-empty-record dialogs against the in-memory H2 database.
 */
public class DBToolPanelsTest {

	private static PBU pbu1;
	private static PBU pbu2;
	private static JDBCPersistence db;

	/**
	 * A fresh list for each test, since JUnit creates a new instance for every test method. The
	 * indexes in the assertions count only the messages of one test.
	 */
	private final List<String> messages = new ArrayList<String>();

	@BeforeClass
	public static void setUp() throws Throwable {
		DefTestSupport.loadPbus();
		pbu1 = PbuConfigManager.getInstance().getPbu(DefTestSupport.PBU1);
		pbu2 = PbuConfigManager.getInstance().getPbu(DefTestSupport.PBU2);
		db = JDBCPersistence.getInstance();
		// All three connections are made before any test runs, because the tests write to PBU1's
		// tables, PBU2's tables and the public tables.
		db.connect(pbu1);
		db.connect(pbu2);
		db.connect();
	}

	/**
	 * confirmed fixes the answer of the confirm override, which lets one test check both the
	 * refused path and the accepted path.
	 */
	private DBTruncatePanel truncatePanel(final boolean confirmed) {
		DBTruncatePanel panel = new DBTruncatePanel() {
			protected void showMessage(String message, String title, int messageType) {
				messages.add(message);
			}

			protected boolean confirm(String message, String title) {
				return confirmed;
			}
		};
		panel.jComboBoxPbu.setSelectedItem(DefTestSupport.PBU1);
		// ReqResp, ExecReport and PubData are ticked. ExternalRefData is left unticked so the test
		// can show that it stays untouched.
		panel.jCheckBoxReqResp.setSelected(true);
		panel.jCheckBoxExecReport.setSelected(true);
		panel.jCheckBoxPubData.setSelected(true);
		return panel;
	}

	private DBInsertEmptyRecordPanel insertPanel(String reqNum) {
		DBInsertEmptyRecordPanel panel = new DBInsertEmptyRecordPanel() {
			protected void showMessage(String message, String title, int messageType) {
				messages.add(message);
			}
		};
		panel.jComboBoxPbu.setSelectedItem(DefTestSupport.PBU2);
		panel.jTextFieldReqNum.setText(reqNum);
		return panel;
	}

	private static void insert(PBU pbu, Entity entity, long id) throws Throwable {
		entity.setId(id);
		db.insert(pbu, entity);
	}

	@Test
	public void truncateEmptiesOnlyTheTickedTablesAfterConfirmation() throws Throwable {
		insert(pbu1, new ReqResp(), 101);
		insert(pbu1, new ExecReport(), 101);
		// A null PBU targets the public tables configured under [PubTable].
		insert(null, new PubData(), 101);
		insert(null, new ExternalRefData(), 101);
		// PBU2's ReqResp count and the ExternalRefData count are taken beforehand, because other
		// tests may already have written rows there. Both counts must be unchanged afterwards.
		int reqResp2 = db.count(pbu2, ReqResp.class);
		int externalRefData = db.count(null, ExternalRefData.class);

		// The assertions rely on perform(2) reaching doOk, since every other id returns true
		// without checks. A refused confirmation returns false and leaves PBU1's row in place.
		assertFalse(truncatePanel(false).perform(2));
		assertEquals(1, db.count(pbu1, ReqResp.class));

		assertTrue(truncatePanel(true).perform(2));
		assertEquals(0, db.count(pbu1, ReqResp.class));
		assertEquals(0, db.count(pbu1, ExecReport.class));
		assertEquals(0, db.count(null, PubData.class));
		assertEquals(externalRefData, db.count(null, ExternalRefData.class));
		assertEquals(reqResp2, db.count(pbu2, ReqResp.class));
		// The message names the emptied tables by the table names configured in DefTestSupport.
		assertEquals("已清空：REQRESP1, EXECREPORT1, PUBDATA", messages.get(0));
	}

	@Test
	public void insertEmptyRecordWritesTheReqnumOnceOnly() throws Throwable {
		int before = db.count(pbu2, ReqResp.class);
		assertTrue(insertPanel("7").perform(2));
		assertEquals(before + 1, db.count(pbu2, ReqResp.class));
		// The new record's id equals the entered reqnum, 7.
		assertEquals(7, db.query(pbu2, ReqResp.class, 7).getId());

		// The same reqnum again is refused by the primary key and reported.
		assertFalse(insertPanel("7").perform(2));
		assertEquals(before + 1, db.count(pbu2, ReqResp.class));
		// The failure is at index 1 because the successful insert also recorded a message.
		assertTrue(messages.get(1).startsWith("插入空记录失败"));
	}

	@Test
	public void badReqnumWritesNothing() throws Throwable {
		int before = db.count(pbu2, ReqResp.class);
		// "x1" and "0" are both refused, each with one message. The last assertion shows that zero
		// is rejected as not positive.
		assertFalse(insertPanel("x1").perform(2));
		assertFalse(insertPanel("0").perform(2));
		assertEquals(before, db.count(pbu2, ReqResp.class));
		assertEquals(2, messages.size());
		assertEquals("记录号必须为正整数", messages.get(1));
	}
}
