/*
 * Reports POS events to a CWatch service as HTTP GET requests. The constructor encodes the server
 * address, credentials and terminal identity into a base URL once. Each handled event then appends
 * its own query parameters through getUrlLink and sends the request through sendUrlLink. start and
 * stop register and unregister the channel in the shared event list. run does nothing, so the
 * requests execute synchronously on whichever thread broadcasts the event, inside the list lock.
 * The open-paragon, close-paragon, preparagon and shipper events are accepted but send nothing.
 */
package sk.tallemex.pos.event;

import general.ERPSingleton;

import helper.Payment;
import helper.WorkingBill;
import helper.WorkingBillItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.tallemex.pos.data.dao.Users;

public class CwatchChannel extends Channel {

	/**
	 * Builds the base address of the CWatch POS terminal service.
	 */
	public CwatchChannel(String serverIp, String serverPort, String login, String pass, String cash_id, String cash_name,
		String computer, String system_id) {
		StringBuilder sb = new StringBuilder();
		// ISO-8859-1 is a charset every Java platform must support, so this catch is not expected
		// to run in practice.
		try {
			sb.append("http://");
			sb.append(serverIp);
			sb.append(":");
			sb.append(serverPort + "");
			sb.append("/cgi-bin/alarm/POS_terminal.cgi");
			sb.append("?login=");
			// URLEncoder.encode rejects a null string, so every constructor argument except the IP
			// and port must be non-null.
			sb.append(URLEncoder.encode(login, "ISO-8859-1"));
			sb.append("&pass=");
			sb.append(URLEncoder.encode(pass, "ISO-8859-1"));
			sb.append("&cash_id=");
			sb.append(URLEncoder.encode(cash_id, "ISO-8859-1"));
			sb.append("&cash_name=");
			sb.append(URLEncoder.encode(cash_name, "ISO-8859-1"));
			sb.append("&computer=");
			sb.append(URLEncoder.encode(computer, "ISO-8859-1"));
			sb.append("&system_id=");
			sb.append(URLEncoder.encode(system_id, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		this.urlLink = sb.toString();
	}

	public void run() {
	}

	public void start() {
		synchronized (ERPSingleton.eventChannels) {
			ERPSingleton.eventChannels.add(this);
		}

	}

	public void stop() {
		synchronized (ERPSingleton.eventChannels) {
			ERPSingleton.eventChannels.remove(this);
		}
	}

	protected void sendTotalVoid(WorkingBill bill) {
		StringBuilder data = new StringBuilder();
		// Each item's event text goes on its own line. A bill with no items sends an empty
		// action_items value.
		for (int j = 0; j < bill.getItemCount(); j++) {
			WorkingBillItem item = bill.getAt(j);
			data.append(item.getEventText());
			data.append("\n");
		}

		// No user is passed to this hook, so the operator is reported as "unknown".
		String urlLink =
			getUrlLink(System.currentTimeMillis(), "unknown", "TOTAL VOID", data.toString());

		sendUrlLink(urlLink);
	}

	protected void sendAddMoneyToDrawer(Payment payment) {
		StringBuilder data = new StringBuilder();
		data.append(payment.getPaymentType().getName());
		data.append("(");
		data.append(payment.getPaymentType().getCurrency().getCurrencyCode());
		data.append(")  ");
		data.append(payment.getAmount());

		String urlLink;
		// The sign of the amount chooses the action. For example, -50 gives PAID OUT, while 0 or
		// 50 gives RECEIVE ON ACCOUNT.
		if (payment.getAmount().compareTo(sk.tallemex.math.Number.ZERO) < 0) {
			// PAID OUT
			urlLink =
				getUrlLink(System.currentTimeMillis(), "unknown", "PAID OUT", data.toString());
		} else {
			// RECEIVE ON ACCOUNT
			urlLink =
				getUrlLink(System.currentTimeMillis(), "unknown", "RECEIVE ON ACCOUNT",
					data.toString());

		}
		sendUrlLink(urlLink);
	}

	protected void sendBillItem(WorkingBill bill, WorkingBillItem billItem) {
		// SALE of a WorkingBillItem
		String urlLink =
			getUrlLink(System.currentTimeMillis(), "unknown", "SALE", billItem.getEventText());
		sendUrlLink(urlLink);
	}

	protected void sendLogin(boolean login, Users u) {
		String urlLink;
		if (login) {
			// The user's name serves as both operator and action item; only the action name tells
			// login from logout.
			urlLink = getUrlLink(System.currentTimeMillis(), u.getName(), "LOGIN", u.getName());
		} else {
			urlLink = getUrlLink(System.currentTimeMillis(), u.getName(), "LOGOUT", u.getName());
		}
		sendUrlLink(urlLink);
	}

	protected void sendText(String text) {
		String urlLink = getUrlLink(System.currentTimeMillis(), "unknown", "TEXT", text);
		sendUrlLink(urlLink);
	}

	/**
	 * Starts from a copy of the base URL, so the stored urlLink is never changed. It adds a
	 * 14-digit yyyyMMddHHmmss timestamp, the operator, the action and its items, and a fixed
	 * table_name of "unknown".
	 */
	private String getUrlLink(long time, String operator, String actionName, String actionItem) {
		StringBuilder sb = new StringBuilder(urlLink);
		try {
			// SimpleDateFormat is not thread-safe. Calls arriving through the Channel broadcasts
			// are serialized by the event-list lock.
			String strTime = sdf.format(new Date(System.currentTimeMillis()));
			sb.append("&time=");
			sb.append(URLEncoder.encode(strTime, "ISO-8859-1"));
			sb.append("&operator=");
			sb.append(URLEncoder.encode(operator, "ISO-8859-1"));
			sb.append("&action_name=");
			sb.append(URLEncoder.encode(actionName, "ISO-8859-1"));
			sb.append("&action_items=");
			sb.append(URLEncoder.encode(actionItem, "ISO-8859-1"));
			sb.append("&table_name=");
			sb.append(URLEncoder.encode("unknown", "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	private void sendUrlLink(String urlLink) {
		// the password is masked before logging
		System.out.println("cWatch: " + urlLink.replaceAll("([?&]pass=)[^&]*", "$1***"));
		try {

			URL url = new URL(urlLink);
			URLConnection connection = url.openConnection();
			// A server that accepts but does not answer must not hold the event lock for ever.
			connection.setConnectTimeout(5000);
			// Both limits are 5000 ms. A timeout raises SocketTimeoutException, an IOException
			// caught below, so the event is simply dropped.
			connection.setReadTimeout(5000);
			BufferedReader in =
				new BufferedReader(new InputStreamReader(connection.getInputStream()));
			try {

				String inputLine;

				// The whole response body is read and echoed to standard output line by line.
				while ((inputLine = in.readLine()) != null) {
					System.out.println(inputLine);
				}

			} finally {
				// Closing in finally releases the connection's stream even when reading a line
				// fails.
				in.close();
			}

		} catch (MalformedURLException e) {
			// Errors are printed and swallowed, so the broadcast continues with the next channel.
			// There is no retry.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and the next three hooks are empty, so these events never reach CWatch.
	 */
	protected void sendOpenParagon(WorkingBill bill) {
	}

	protected void sendCloseParagon(WorkingBill bill) {
	}

	protected void sendPrintPreparagon(WorkingBill bill) {
	}

	protected void sendPrintShipper(WorkingBill bill) {
	}

	/**
	 * This holds the base request URL, including the encoded password, which each event URL
	 * extends.
	 */
	private String urlLink;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
}
