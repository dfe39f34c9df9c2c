package sk.tallemex.pos.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;

import helper.WorkingBill;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.pos.PosProcess;
import sk.tallemex.stub.cwatch.CwatchStandIn;
import sk.tallemex.stub.smtp.SmtpStandIn;

/**
 * The event channels the POS starts reach their hosts: a login event (as a shopper or restaurant
 * POS sends it) goes to the event log file, to a listener on the socket superserver and to the
 * CWatch camera server over HTTP; a total void is also mailed through the SMTP server. Money received
 * on account is logged with its amount as taken in.
 */
class ChannelsTest {

	@Test
	void eventsReachEveryChannel(@TempDir Path dir) throws Exception {
		Path events = Files.createDirectories(dir.resolve("events"));
		Files.createDirectories(dir.resolve("configuration"));
		Files.write(dir.resolve("configuration/email_channel.config"), ("<Settings><Enabled>true</Enabled>"
				+ "<Sender>pos@localhost</Sender><Recipient>manager@localhost</Recipient><Smtp><SmtpHost>127.0.0.1</SmtpHost>"
				+ "<SmtpPort>2525</SmtpPort><SmtpAuthorization>false</SmtpAuthorization><EmailCodePage>UTF-8</EmailCodePage>"
				+ "</Smtp></Settings>").getBytes(StandardCharsets.UTF_8));
		try (SmtpStandIn smtp = new SmtpStandIn(2525, false); CwatchStandIn camera = new CwatchStandIn(8089, false)) {
			Process pos = PosProcess.start(dir, setup -> setup
					.replace("<EventLogDirectory></EventLogDirectory>", "<EventLogDirectory>" + events + "</EventLogDirectory>")
					.replace("<PegasCommunicationServer>", "<Camera class=\"helper.setup.CameraCWatch\"><enabled>true</enabled>"
							+ "<ip>127.0.0.1</ip><port>8089</port><login>pos</login><password>secret</password></Camera>"
							+ "<PegasCommunicationServer>"), Cashier.class);
			try {
				assertTrue(camera.awaitEvent("action_name=LOGIN", 180000), PosProcess.output(dir));
				assertTrue(smtp.awaitMessages(1, 30000), PosProcess.output(dir));
				assertTrue(smtp.getMessages().get(0).contains("*** TVOID ***"), smtp.getMessages().get(0));
				String log = new String(Files.readAllBytes(Files.list(events).findFirst().get()), StandardCharsets.UTF_8);
				assertTrue(log.contains("*** LOGIN ***\nADMIN"), log);
				assertTrue(log.contains("*** ROA ***") && !log.contains(")  -"), log);
				String out = PosProcess.output(dir);
				assertTrue(out.contains("SOCKET *** LOGIN ***"), out);
			} finally {
				pos.destroy();
				pos.waitFor();
			}
		}
	}

	/** A camera server that takes the connection but never answers does not hold up the event. */
	@Test
	void silentCameraServerDoesNotHoldTheEvent() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			CwatchChannel channel = new CwatchChannel("127.0.0.1", "" + server.getLocalPort(), "pos", "secret", "1", "POS", "pc", "1");
			Thread send = new Thread(() -> channel.sendText("hello"));
			send.setDaemon(true);
			send.start();
			send.join(20000);
			assertFalse(send.isAlive());
		}
	}

	/**
	 * The POS's first start with a listener on its socket superserver; after the login the user's
	 * login event is sent, money is received on account and a bill is voided.
	 */
	public static class Cashier {
		public static void main(String[] args) throws Exception {
			PosProcess.firstStart(() -> {
				try {
					Socket socket = new Socket("127.0.0.1", ERPSingleton.getConfig().getSuperserverPort());
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					in.readLine();
					OutputStream out = socket.getOutputStream();
					out.write("RUN EVENTLISTENER\n".getBytes(StandardCharsets.UTF_8));
					out.flush();
					new Thread(() -> {
						try {
							for (String line = in.readLine(); line != null; line = in.readLine())
								if (!line.isEmpty())
									System.out.println("SOCKET " + line);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}).start();
					Thread.sleep(1000);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			Channel.login(true, ERPSingleton.getUserAccount().getUser());
			helper.Payment roa = new helper.Payment();
			roa.setPaymentType(helper.PaymentType.getPayments(ERPSingleton.getPos(), true).get(0));
			roa.setAmount(new sk.tallemex.math.Number("50"));
			Channel.addMoneyToDrawer(roa);
			WorkingBill bill = new WorkingBill();
			bill.setUser(ERPSingleton.getUserAccount().getUser());
			Channel.totalVoid(bill);
			System.out.println("VOIDED");
		}
	}
}
