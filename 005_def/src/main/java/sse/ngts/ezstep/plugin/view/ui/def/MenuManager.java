/*
 * Adds the PBU control commands to the main frame's menu bar. It inserts items into the system
 * menu at fixed positions, removes the view menu and adds a "工具" menu. The batch login and logout
 * actions read the checked PBUs from the parent panel's table and ask the user to confirm, listing
 * their member ids. On yes they attach each PBU's current PbuConfig and fire one EID_USER_LOGIN or
 * EID_USER_LOGOUT chain event per PBU. The other actions each open a fresh dialog or panel. Three
 * of the action instances are exposed through getters.
 */
package sse.ngts.ezstep.plugin.view.ui.def;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.UIUtils;
import sse.ngts.common.plugin.view.ui.swing.UIConstant;
import sse.ngts.ezstep.core.EzSTEPCoreConstant;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.config.EzStepConfig;
import sse.ngts.ezstep.core.config.PbuConfigManager;
import sse.ngts.ezstep.core.model.PBU;
import sse.ngts.ezstep.core.model.PbuConfig;
import sse.ngts.ezstep.plugin.view.ui.ViewUtils;

public class MenuManager {
	
	private static final Logger log = Logger.getLogger(MenuManager.class);
	
	/**
	 * Queried only when a menu item is clicked, for the PBU table and its check boxes.
	 */
	private MainPanel parent;
	
	/**
	 * Field initializers run before the constructor body, so every action exists by the time init
	 * builds menu items from them.
	 */
	private Action configEnvNoAction = new ConfigEnvNoAction();
	private Action batchLoginAction  = new BatchLoginAction();
	private Action batchLogoutAction = new BatchLogoutAction();
	private Action forceLogoutAction	 = new ForceLogoutAction();
	private Action dbTruncateAction	 = new DbTruncateAction();
	private Action dbInsertEmptyRecordAction = new DBInsertEmptyRecordAction();
	private Action configQuartzAction = new ConfigQuartzAction();
	
	public MenuManager(MainPanel mainPanel) {
		this.parent = mainPanel;
		init();
	}
		
	private void init() {
		initFileMenu();
		// Removes the frame's view menu entirely. The tool menu is added after that.
		UIManager.getInstance().getFrame().getMenubar().remove(
				UIManager.getInstance().getFrame().getMenubar().getViewMenu());
		initToolMenu();
	}
	
	private void initFileMenu() {
		JMenuItem jMenuItemSelectAll = new JMenuItem("PBU全选(A)");
		jMenuItemSelectAll.setMnemonic('A');
		// ActionEvent.ALT_MASK makes the shortcut Alt+A. The other items follow the same pattern:
		// Alt+Z, Alt+D, Alt+T, Alt+G and Alt+B.
		jMenuItemSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK));
		jMenuItemSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.getPbuTablePanel().changeAllPbuCheckStatus(true);
			}
		});
		
		
		JMenuItem jMenuItemUnSelectAll = new JMenuItem("PBU取消全选(Z)");
		jMenuItemUnSelectAll.setMnemonic('Z');
		jMenuItemUnSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.ALT_MASK));
		jMenuItemUnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.getPbuTablePanel().changeAllPbuCheckStatus(false);
			}
		});
		
		JMenuItem jMenuItemBatchLogin = new JMenuItem(batchLoginAction);
		jMenuItemBatchLogin.setMnemonic('D');
		jMenuItemBatchLogin.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.ALT_MASK));
		
		// This replaces the instance made by the field initializer. Since init runs from the
		// constructor, the menu item and getBatchLogoutAction both end up with this new one.
		batchLogoutAction = new BatchLogoutAction(); 
		JMenuItem jMenuItemBatchLogout = new JMenuItem(batchLogoutAction);
		jMenuItemBatchLogout.setMnemonic('T');
		jMenuItemBatchLogout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.ALT_MASK));
		
		JMenuItem jMenuItemEnvNo = new JMenuItem(configEnvNoAction);
		jMenuItemEnvNo.setMnemonic('G');
		jMenuItemEnvNo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.ALT_MASK));
		
		JMenuItem jBeepItem = new JMenuItem("停止报警(B)");
		jBeepItem.setMnemonic('B');
		jBeepItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.ALT_MASK));
		jBeepItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				UIUtils.stopBeep();
			}
		});
		
		JMenuItem forceLogoutItem = new JMenuItem(forceLogoutAction);
		
		JMenuItem configQuartzItem = new JMenuItem(configQuartzAction);
		
		// The indexes are inserted in ascending order, so each one is the item's final position.
		// Items sit at 0, 1, 3, 4, 6, 8, 10 and 12, with separators at 2, 5, 7, 9, 11 and 13, all
		// ahead of whatever the system menu already held.
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insert(jMenuItemSelectAll		,0);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insert(jMenuItemUnSelectAll		,1);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insertSeparator					(2);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insert(jMenuItemBatchLogin		,3);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insert(jMenuItemBatchLogout	,4);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insertSeparator 				(5);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insert(jMenuItemEnvNo 	    	,6);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insertSeparator					(7);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insert(configQuartzItem			,8);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insertSeparator 				(9);
		// Hiding rather than removing keeps positions 8 and 9 occupied, so the insertions at 10 to
		// 13 still land where intended. getMenuComponent is used for 9 because JMenu.getItem
		// returns null for a separator.
		if ( ! EzStepConfig.getInstance().getSchedule() ) {
			UIManager.getInstance().getFrame().getMenubar().getSystemMenu().getItem(8).setVisible(false);
			UIManager.getInstance().getFrame().getMenubar().getSystemMenu().getMenuComponent(9).setVisible(false);
		}
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insert(jBeepItem			    ,10);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insertSeparator 				(11);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insert(forceLogoutItem 			,12);
		UIManager.getInstance().getFrame().getMenubar().getSystemMenu().insertSeparator 				(13);
		
	}
	
	private void initToolMenu() {
		JMenu toolMenu = new JMenu("工具");
		JMenuItem dbTruncateItem = new JMenuItem(dbTruncateAction);
		JMenuItem dbInsertEmptyRecordItem = new JMenuItem(dbInsertEmptyRecordAction);
		toolMenu.add(dbTruncateItem);
		toolMenu.add(dbInsertEmptyRecordItem);
		// The tool menu's two entries each open a new panel on every click.
		UIManager.getInstance().getFrame().getMenubar().addUserDefinedMenu(toolMenu); 
	}
	
	private class BatchLoginAction extends AbstractAction {
		private static final long serialVersionUID = -373862410536281177L;

		public BatchLoginAction() {
			super("批量启动PBU(D)", UIConstant.ICON_BUTTON_RUN_ALL);
		}

		public void actionPerformed(ActionEvent e) {
			batchLogin();
		}
		
		private void batchLogin() {
			// A null or empty selection skips the confirm box and shows a warning instead.
			List<PBU> checkedPbus = parent.getPbuTablePanel().getAllCheckedPbus();
			if ( checkedPbus != null && checkedPbus.size() > 0 ) {
				String memberIdList = "";
				
				// Joins the member ids with ", ", so ids M1 and M2 become "M1, M2" in the confirm
				// box.
				for ( PBU pbu : checkedPbus ) {
					if ( "".equals(memberIdList) ) 
						memberIdList = memberIdList + pbu.getMemberId();
					else
						memberIdList = memberIdList + ", " + pbu.getMemberId();
				}
				
				if ( memberIdList == "" )
					return;
				int result = 
					JOptionPane.showConfirmDialog(
							UIManager.getInstance().getFrame(),
							"确认要启动以下PBU么？\n" + memberIdList,
							"启动确认",
							JOptionPane.YES_NO_OPTION);
				// "No" or closing the box starts nothing.
				if ( result == JOptionPane.YES_OPTION ) {
					for ( PBU pbu : checkedPbus ) {
						
						// The config is reloaded by PBU name for each PBU, so the event carries
						// the current settings rather than whatever the table row held.
						PbuConfig config = PbuConfigManager.getInstance().getPbuConfig(pbu.getName());
						pbu.setPbuConfig(config);
						
						log.info(pbu.getName()+" manually batch login start....");
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("pbu", pbu);
						map.put("operationType", EzSTEPCoreConstant.OPERATION_TYPE_BATCH);
						// The map carries the PBU, the batch operation type and this action as the
						// trigger. The chain event is keyed by the PBU name.
						map.put("trigger", this);
						Event event = new SimpleEvent(EzSTEPEID.EID_USER_LOGIN, map, pbu.getName(), null);
						ChainServiceImpl.getInstance().getChain().fireEvent(event);
					}
				}
			} else {
				JOptionPane.showMessageDialog(
						UIManager.getInstance().getFrame(), 
						"请在需要启动的PBU前打勾。", "信息", JOptionPane.WARNING_MESSAGE);
			}
		}
		
	}
	
	private class BatchLogoutAction extends AbstractAction {
		private static final long serialVersionUID = -373862410536281177L;

		public BatchLogoutAction() {
			super("批量停止PBU(T)", UIConstant.ICON_BUTTON_STOP);
		}

		public void actionPerformed(ActionEvent e) {
			batchLogout();
		}
		
		private void batchLogout() {
			// Mirrors batchLogin, with the same selection check, id list and confirmation, but
			// fires EID_USER_LOGOUT instead.
			List<PBU> checkedPbus = parent.getPbuTablePanel().getAllCheckedPbus();
			if ( checkedPbus != null && checkedPbus.size() > 0 ) {
				String memberIdList = "";
				for ( PBU pbu : checkedPbus ) {
					if ( "".equals(memberIdList) ) 
						memberIdList = memberIdList + pbu.getMemberId();
					else
						memberIdList = memberIdList + ", " + pbu.getMemberId();
				}
				if ( memberIdList == "" )
					return;
				int result = 
					JOptionPane.showConfirmDialog(
							UIManager.getInstance().getFrame(),
							"确认要停止以下PBU么？\n" + memberIdList,
							"停止确认",
							JOptionPane.YES_NO_OPTION);
				if ( result == JOptionPane.YES_OPTION ) {
					for ( PBU pbu : checkedPbus ) {
						PbuConfig config = PbuConfigManager.getInstance().getPbuConfig(pbu.getName());
						pbu.setPbuConfig(config);
						// Logout passes this text as the event's fourth argument, while login
						// passes null there and writes a log line instead.
						String txt = pbu.getName() + " manually batch logout";
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("pbu", pbu);
						map.put("operationType", EzSTEPCoreConstant.OPERATION_TYPE_BATCH);
						map.put("trigger", this);
						Event event = new SimpleEvent(EzSTEPEID.EID_USER_LOGOUT, map, pbu.getName(), txt);
						ChainServiceImpl.getInstance().getChain().fireEvent(event);
					}
				}
			} else {
				JOptionPane.showMessageDialog(UIManager.getInstance().getFrame(), 
						"请在需要停止的PBU前打勾。", "信息", JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	private class ConfigEnvNoAction extends AbstractAction {
		private static final long serialVersionUID = -373862410536281177L;

		public ConfigEnvNoAction() {
			super("配置环境(G)", UIConstant.ICON_BUTTON_CONFIGURATION);
		}

		public void actionPerformed(ActionEvent e) {
			// A new dialog is created on every click, so its fields are reloaded from EzStepConfig
			// each time.
			EnvNoCfgDlg dlg = new EnvNoCfgDlg();
			dlg.showAsDialog();
			// Runs as soon as showAsDialog returns, refreshing the main frame's background and
			// title.
			ViewUtils.refreshMainFrameBackgroundAndTitle();
		}
	}
	
	private class ForceLogoutAction extends AbstractAction{
		private static final long serialVersionUID = 5459511458437336613L;

		public ForceLogoutAction() {
			super("强制注销PBU", UIConstant.ICON_BUTTON_USER_CONFIG);
		}
		
		public void actionPerformed(ActionEvent e) {
			// A new panel is created on each click, so no state carries over between openings.
			ForceLogoutPanel dialog = new ForceLogoutPanel();
			dialog.showAsDialog();
		} 
	}
	
	private class DbTruncateAction extends AbstractAction{
		private static final long serialVersionUID = 5459511458437336613L;

		public DbTruncateAction() {
			super("清理接口表数据", UIConstant.ICON_BUTTON_TOOL_CLEAR);
		}
		
		public void actionPerformed(ActionEvent e) {
			// A fresh panel is built and shown on every click of the "清理接口表数据" item.
			DBTruncatePanel dialog = new DBTruncatePanel();
			dialog.showAsDialog();
		} 
	}
	
	private class DBInsertEmptyRecordAction extends AbstractAction {
		private static final long serialVersionUID = 5459511458437336613L;

		public DBInsertEmptyRecordAction() {
			super("插入空记录数据", UIConstant.ICON_BUTTON_TOOL_INSERT);
		}
		
		public void actionPerformed(ActionEvent e) {
			// A fresh panel is built and shown on every click of the "插入空记录数据" item.
			DBInsertEmptyRecordPanel dialog = new DBInsertEmptyRecordPanel();
			dialog.showAsDialog();
		}
		
	}
	
	private class ConfigQuartzAction extends AbstractAction {
		private static final long serialVersionUID = -950710857825320239L;

		public ConfigQuartzAction() {
			// Unlike the other actions, this one has no icon. Its menu item is hidden when
			// scheduling is off.
			super("定时任务配置");
		}

		public void actionPerformed(ActionEvent e) {
			// A new dialog is built on every click of the menu item.
			QuartzCfgDlg dlg = new QuartzCfgDlg();
			dlg.showAsDialog();
		}
	}


	/**
	 * Returns the same instance the system menu item uses, so anything built from it runs the same
	 * batch login.
	 */
	public Action getBatchLoginAction() {
		return batchLoginAction;
	}

	public Action getBatchLogoutAction() {
		return batchLogoutAction;
	}
	
	public Action getConfigEnvNoAction() {
		return configEnvNoAction;
	}
	
}
