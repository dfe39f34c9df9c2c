package ui.controller;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import sk.tallemex.pos.data.dao.Users;

/**
 * Programmer mode: a new user made in the user list and detail, given the administrator role, then
 * logging in by its code; by name, first with the empty password, then a new one set.
 */
class UsersRolesTest {

	@Test
	void newUserWithRoleLogsInByCode() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			POSUserListController list = new POSUserListController(((controller.shopper.CashController) pos.cash).getFrame());
			CompletableFuture<Boolean> listShown = CompletableFuture.supplyAsync(list::runDialog);
			pos.await(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof view.shopper.SelectionDialog && w.isShowing()));
			assertEquals(2, list.getSize());                                   // placeholder and ADMIN
			Users placeholder = (Users) list.getElementAt(0);
			assertTrue(placeholder.isNew());

			POSUserDetailController detail = list.getUserDetailController();
			CompletableFuture<Void> edited = CompletableFuture.runAsync(() -> list.userSelected(placeholder));
			pos.await(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof view.shopper.EntityDetailDialog && w.isShowing()));
			javax.swing.SwingUtilities.invokeAndWait(() -> {
				java.awt.Container shown = java.util.Arrays.stream(java.awt.Window.getWindows())
						.filter(w -> w instanceof view.shopper.EntityDetailDialog && w.isShowing()).findFirst().get();
				// a key typed on the shopper screen, whose keyboard gives some of the dialog's moves no key
				shown.dispatchEvent(new java.awt.event.KeyEvent(shown, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_J, 'J'));
				// the roles' page shows the one role
				sk.tallemex.pos.PosProcess.find(shown, javax.swing.AbstractButton.class, localization.Localization.getString("dialog.entity_detail_dialog.next")).doClick();
				detail.setValueAt(0, Boolean.TRUE, 0, 0);                      // active
				detail.setValueAt(0, "7", 1, 0);                               // user code
				detail.setValueAt(0, "Jana", 2, 0);                            // name on the receipt
				detail.setValueAt(0, "7777", 3, 0);                            // keypad login code
				detail.setValueAt(1, Boolean.TRUE, 0, 0);                      // role: the only one, the administrator's
				detail.submitInvoke();
			});
			edited.get();
			javax.swing.SwingUtilities.invokeAndWait(list::submitInvoke);
			assertTrue(listShown.get());

			assertEquals(3, list.getSize());                                   // new placeholder, Jana, ADMIN
			assertEquals(2, ((Number) pos.value("select count(*) from user_codes.users")).intValue());
			assertEquals(1, ((Number) pos.value("select count(*) from user_codes.users u join user_codes.rel_user_userrole r on r.user_id = u.id where u.login_code = '7777'")).intValue());

			// rights the role detail (finishing without payment) and the back office (selling over the limit) give the role
			sk.tallemex.pos.data.dao.UserRole role = sk.tallemex.pos.data.dao.UserRole.open(((Number) pos.value(
					"select r.user_role_id from user_codes.rel_user_userrole r join user_codes.users u on r.user_id = u.id where u.login_code = '7777'")).longValue());
			role.setCanFinishRegistrationWithoutPayment(true);
			role.setCanSellOverLimit(true);
			role.save();

			helper.UserAccount jana = new helper.UserAccount();
			jana.loginByCode(ERPSingleton.getPos(), "7778");
			assertFalse(jana.isLogged());
			jana.loginByCode(ERPSingleton.getPos(), "7777");
			assertTrue(jana.isLogged());
			assertTrue(jana.canAddCash());
			assertTrue(jana.canFinishRegistrationWithoutPayment());
			assertTrue(jana.canSellOverLimit());

			// by user code and password (the standard screen's login): a new user has the empty one and must change it
			int posNumber = ERPSingleton.getPos().getPosNumber();
			jana.login(posNumber, "7", "7777");
			assertFalse(jana.isLogged());
			jana.login(posNumber, "7", "");
			assertTrue(jana.isLogged());
			assertTrue(jana.isNeedToChangePassword());
			jana.setNewPassword("", "tajne");
			jana.login(posNumber, "7", "tajne");
			assertTrue(jana.isLogged());
			assertFalse(jana.isNeedToChangePassword());

			// users who log in by user code and password alone: their keypad login codes are left empty
			for (String code : new String[] { "8", "9" }) {
				Users user = new Users();
				user.setPosId(ERPSingleton.getPos().getId());
				user.setUserCode(code);
				user.setName("User " + code);
				user.setLoginCode("");
				user.save();
			}
			assertEquals(2, ((Number) pos.value("select count(*) from user_codes.users where login_code = ''")).intValue());
		}
	}

	/** The touch keyboard of the user detail (and the other shopper dialogs): with Caps and Shift off, a key comes without Shift. */
	@Test
	void touchKeyboardWithShiftOffSendsNoShift() throws Throwable {
		java.util.List<Integer> modifiers = new java.util.ArrayList<>();
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			sk.tallemex.pos.keyboard.ui.KeyboardPanel keyboard = new sk.tallemex.pos.keyboard.ui.KeyboardPanel(frame);
			frame.add(keyboard);
			frame.addKeyListener(new java.awt.event.KeyAdapter() {
				@Override
				public void keyPressed(java.awt.event.KeyEvent e) {
					modifiers.add(e.getModifiersEx());
				}
			});
			frame.pack();
			frame.setVisible(true);
			keyboard.setCapsLock(false);
			sk.tallemex.pos.PosProcess.find(keyboard, javax.swing.AbstractButton.class, "Enter").doClick();
			frame.dispose();
		});
		assertEquals(java.util.List.of(0), modifiers);
	}
}
