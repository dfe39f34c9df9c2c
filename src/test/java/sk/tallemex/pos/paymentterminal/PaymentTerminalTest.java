/*
 * Runs one card-payment scenario for each of three terminal types. Each test opens a CardTerminal
 * on its own COM port inside the temporary folder, writes that type's Setup to its file under
 * configuration/, and hands the class name to pay. pay starts a shopper POS, loads the terminal
 * class by name as start-up does, and pays one sold item twice: first with the terminal set to
 * decline, then set to approve. After each test the configuration files are deleted, so no type's
 * settings carry into the next test.
 */
package sk.tallemex.pos.paymentterminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.stub.paymentterminal.AxaProTerminal;
import sk.tallemex.stub.paymentterminal.CardTerminal;
import sk.tallemex.stub.paymentterminal.Ecr2Terminal;
import sk.tallemex.stub.paymentterminal.VerifoneTerminal;

/**
 * The payment terminals verifone, verifone.ecr2 and axa.pro on terminal stand-ins, loaded as the
 * POS loads them: on the shopper screen a card payment (a payment type that uses the terminal) that
 * the bank declines leaves the bill open; an approved one pays the bill.
 */
class PaymentTerminalTest {

	@TempDir
	File tmp;

	/**
	 * Runs after every test, failed ones too. The two terminal types in the same family share
	 * verifone.config, so two deletions cover all three tests.
	 */
	@AfterEach
	void removeSettings() throws Exception {
		Files.deleteIfExists(Paths.get("configuration", "verifone.config"));
		Files.deleteIfExists(Paths.get("configuration", "axa_pro.config"));
	}

	@Test
	void verifone() throws Throwable {
		// The CardTerminal is closed by try-with-resources after pay returns or throws, so the COM
		// port name is free for a later test.
		try (VerifoneTerminal terminal = new VerifoneTerminal(tmp, "COM31")) {
			sk.tallemex.pos.paymentterminal.verifone.Setup setup = new sk.tallemex.pos.paymentterminal.verifone.Setup();
			setup.setComPort("COM31");
			save("verifone.config", setup::save);
			// The expected amount is the 1.50 bill in the form this terminal type receives it,
			// "150" here, compared with the last amount the terminal recorded.
			pay(terminal, "sk.tallemex.pos.paymentterminal.verifone.PaymentTerminal", "150");
		}
	}

	@Test
	void verifoneEcr2() throws Throwable {
		try (Ecr2Terminal terminal = new Ecr2Terminal(tmp, "COM32")) {
			sk.tallemex.pos.paymentterminal.verifone.ecr2.Setup setup = new sk.tallemex.pos.paymentterminal.verifone.ecr2.Setup();
			setup.setComPort("COM32");
			save("verifone.config", setup::save);
			pay(terminal, "sk.tallemex.pos.paymentterminal.verifone.ecr2.PaymentTerminal", "1.50");
		}
	}

	@Test
	void axaPro() throws Throwable {
		try (AxaProTerminal terminal = new AxaProTerminal(tmp, "COM33")) {
			sk.tallemex.pos.paymentterminal.axa.pro.Setup setup = new sk.tallemex.pos.paymentterminal.axa.pro.Setup();
			setup.setComPort("COM33");
			save("axa_pro.config", setup::save);
			pay(terminal, "sk.tallemex.pos.paymentterminal.axa.pro.PaymentTerminal", "150.00");
		}
	}

	/**
	 * Creates configuration/ first because FileOutputStream does not create folders. The Setup's
	 * save method writes into the stream, and the stream is closed even when save throws.
	 */
	private static void save(String name, java.util.function.Consumer<FileOutputStream> setup) throws Exception {
		new File("configuration").mkdirs();
		try (FileOutputStream out = new FileOutputStream("configuration/" + name)) {
			setup.accept(out);
		}
	}

	/**
	 * Loads the terminal as start-up does, sells one item and pays it with the card payment type,
	 * declined first, then approved.
	 */
	private static void pay(CardTerminal terminal, String type, String amount) throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			// Marks the payment type with media key index 1 as one that uses the payment terminal.
			// Command 60000 is then given that same index 1 as its argument.
			pos.update("UPDATE user_codes.payment_type SET use_payment_terminal='1' WHERE media_key_index=1");
			pos.cash.hashCommodityList();
			ERPSingleton.getConfig().setPaymentTerminal(type);
			// The class is looked up by the name just stored in the configuration and built with
			// its public no-argument constructor, the way start-up creates the terminal. The cast
			// fails if the class does not implement PaymentTerminal.
			PaymentTerminal paymentTerminal = (PaymentTerminal) Class.forName(ERPSingleton.getConfig().getPaymentTerminal()).getDeclaredConstructor().newInstance();
			ERPSingleton.setPaymentTerminal(paymentTerminal);
			try {
				pos.type("1");
				pos.command(10001);
				pos.command(10008);

				// With the terminal set to decline, the payment must reach the terminal at least
				// once. The bill must stay open with its one item and no payment, and no row may
				// be written to record.bill.
				terminal.setApprove(false);
				pos.command(60000, 1, null);
				// The number of amounts recorded so far is kept, so the approved run can be
				// checked for exactly one further request.
				int asked = terminal.getAmounts().size();
				assertTrue(asked > 0);
				assertEquals(1, pos.cash.getBill().getItemCount());
				assertEquals(0, pos.cash.getBill().getPaymentCount());
				assertEquals(0, ((Number) pos.value("SELECT COUNT(*) FROM record.bill")).intValue());

				// The approved payment closes the bill, and the bill row is written
				// asynchronously, so the test polls for it before asserting. The amount at index
				// asked is the one sent for this second attempt.
				terminal.setApprove(true);
				pos.command(60000, 1, null);
				pos.await(() -> ((Number) pos.value("SELECT COUNT(*) FROM record.bill")).intValue() == 1);
				assertEquals(1, ((Number) pos.value("SELECT COUNT(*) FROM record.bill")).intValue());
				assertEquals(asked + 1, terminal.getAmounts().size());
				assertEquals(amount, terminal.getAmounts().get(asked));
			} finally {
				// Runs even when an assertion fails, so the terminal is disposed and the singleton
				// is cleared before the fixture closes and before the next test sets its own
				// terminal.
				paymentTerminal.dispose();
				ERPSingleton.setPaymentTerminal(null);
			}
		}
	}
}
