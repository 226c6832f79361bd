package com.quanoren.ensemble.util.smtp;

import com.google.common.base.Strings;
import com.google.common.collect.Queues;
import com.quanoren.ensemble.logging.HdsLogger;
import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;

/**
 * Client for sending emails<br>
 * This client can be initialized with the user-defined settings
 * (SMTP server, server port, user and password).<br>
 * If user was selected, then the password
 * will be used for authentication on the SMTP server.<br>
 * Authentication process depends on the selected security type
 */
public class SmtpClient {

	private final static Logger log = HdsLogger.getLogger();

	private final static String PROTOCOL_SMTP = "smtp";
	private final static String PROTOCOL_SMTPS = "smtps";
	private static MailSSLSocketFactory SSL_SOCKET_FACTORY;
	
	public enum Security
	{
		NONE,
		STARTTLS,
		SSL;
	}
	
	static {
		try {
			SSL_SOCKET_FACTORY = new MailSSLSocketFactory();
		} catch (GeneralSecurityException ignore) {
			
		}
	}

	private final Object SENDMESSAGE_LOCK = new Object();
	private final Object CREATEQUEUE_LOCK = new Object();
	private final Session SMTP_SESSION;

	private QueueProcessor queueProcessor;
	private Thread queueThread;
	private final SmtpSettings settings;
	
	public SmtpClient(SmtpSettings settings)
	{
		SMTP_SESSION = javax.mail.Session.getInstance(new Properties());
		this.settings = settings;
	}
	
	/**
	 * Sends a new email with the explicitly set settings.
	 * Authentication process depends on the selected security type.
	 * @param server - the SMTP host name for sending the message
	 * @param port - the number of a SMTP TCP port to connect to.
	 * The default SMTP port (number 25) is used if <code>port</code> is not positive.
	 * @param user - the SMTP user name for authentication
	 * @param password - the SMTP user password
	 * @param security - the security type for authentication process (<code>NONE</code>, <code>STARTTLS</code> or <code>SSL</code>)
	 * @param msg - the message to send
	 * @throws MessagingException
	 */
	private void sendMessage(final String server, final int port, final String user,
									 final String password, final Security security, final MimeMessage msg)
		throws MessagingException
	{
		if (server == null || server.trim().length() == 0) {
			throw new MessagingException("Unable to send email. SMTP server is not specified.");
		}
		if (msg == null) {
			throw new MessagingException("Unable to send email. MimeMessage is not specified.");
		}
		log.debug("Sending email message from {} to {}. Subject: {}",
				Arrays.toString(msg.getFrom()),
				Arrays.toString(msg.getRecipients(Message.RecipientType.TO)),
				msg.getSubject());

		String smtpServer = server;
		String smtpUser = Strings.emptyToNull(user);
		String smtpPassword = Strings.emptyToNull(password);
		int smtpPort = port > 0 ? port : 25;

		String smtpTimeout = String.valueOf(TimeUnit.MINUTES.toMillis(5));
		String protocol = PROTOCOL_SMTP;
		synchronized (SENDMESSAGE_LOCK) {
			SMTP_SESSION.getProperties().clear();
			
			switch (security) {
			case SSL:
				protocol = PROTOCOL_SMTPS;
				SMTP_SESSION.getProperties().setProperty("mail.smtps.connectiontimeout", smtpTimeout);
				SMTP_SESSION.getProperties().setProperty("mail.smtps.timeout", smtpTimeout);
				
				SMTP_SESSION.getProperties().put("mail.smtps.ssl.socketFactory", SSL_SOCKET_FACTORY);
				SMTP_SESSION.getProperties().setProperty("mail.smtps.ssl.checkserveridentity", Boolean.TRUE.toString());
				break;
			case STARTTLS:
				SMTP_SESSION.getProperties().setProperty("mail.smtp.connectiontimeout", smtpTimeout);
				SMTP_SESSION.getProperties().setProperty("mail.smtp.timeout", smtpTimeout);
				
				SMTP_SESSION.getProperties().setProperty("mail.smtp.starttls.enable", Boolean.TRUE.toString());
				SMTP_SESSION.getProperties().put("mail.smtp.ssl.socketFactory", SSL_SOCKET_FACTORY);
				SMTP_SESSION.getProperties().setProperty("mail.smtp.ssl.checkserveridentity", Boolean.TRUE.toString());
				break;
			default:
				SMTP_SESSION.getProperties().setProperty("mail.smtp.connectiontimeout", smtpTimeout);
				SMTP_SESSION.getProperties().setProperty("mail.smtp.timeout", smtpTimeout);
				break;
			}
			
			Transport tr;
			
			ClassLoader threadClassLoader = Thread.currentThread().getContextClassLoader();
			
			try {
				Thread.currentThread().setContextClassLoader(SmtpClient.class.getClassLoader());
				tr = SMTP_SESSION.getTransport(protocol);
			} finally {
				Thread.currentThread().setContextClassLoader(threadClassLoader);
			}
			try {
				tr.connect(smtpServer, smtpPort, smtpUser, smtpPassword);
				tr.sendMessage(msg, msg.getAllRecipients());
				log.debug("Successfully sent email message from {} to {}. Subject: {}",
						Arrays.toString(msg.getFrom()),
								Arrays.toString(msg.getRecipients(Message.RecipientType.TO)),
								msg.getSubject());

			} finally {
				tr.close();
			}
		}
	}

	/**
	 * Sends a new email with the default client settings.
	 * Authentication process depends on the explicitly set security type.
	 * @param msg - the message to send
	 * @throws MessagingException
	 */
	public void sendMessage(final MimeMessage msg)
		throws MessagingException
	{
		sendMessage(settings.getSmtpHost(), settings.getSmtpPort(), settings.getUser(), settings.getPassword(), settings.getSecurity(), msg);
	}



	/**
	 * Sends a new email with the default SMTP server.
	 * If user was selected, then the password will be used.
	 * Authentication process depends on the explicitly set security type.
	 * @param from - sender address
	 * @param to - recipient address
	 * @param subject - the message subject
	 * @param body - the body of the email
	 * @throws MessagingException
	 */
	public void sendMessage(final String from, final String to, final String subject, final String body)
		throws MessagingException
	{
		sendMessage(from, to, subject, body, false);
	}

	/**
	 * Sends a new email with the default SMTP server
	 * Authentication process depends on the explicitly set security type.
	 * If user was selected, then the password will be used.
	 * @param from - sender address
	 * @param to - recipient address
	 * @param subject - the message subject
	 * @param body - the body of the email
	 * @param isHTML - indicates whether passed text should be treated as HTML
	 * @throws MessagingException
	 */
	public void sendMessage(final String from, final String to, final String subject, String body, boolean isHTML)
		throws MessagingException
	{
		MimeMessage msg = createMimeMessage(from, to, subject, body, isHTML);
		sendMessage(settings.getSmtpHost(), settings.getSmtpPort(), settings.getUser(), settings.getPassword(), settings.getSecurity(), msg);
	}



	/**
	 * Adds a new email to the sending queue.<br>
	 * The default SMTP server will be used (if defined).
	 * If user was selected, then the password will be used.
	 * Method <code>sendMessage()</code> will be called for
	 * all email messages from the outgoing queue.
	 * @param from - sender address
	 * @param to - recipient address
	 * @param subject - the message subject
	 * @param body - the body of the email
	 * @throws MessagingException
	 */
	public void queueMessage(final String from, final String to, final String subject, final String body)
		throws MessagingException
	{
		log.debug("Queueing email message from {} to {}. Subject: {}", from, to, subject);
		final QueueProcessor processor;
		synchronized (CREATEQUEUE_LOCK) {
			if (queueProcessor == null) {
				queueProcessor = new QueueProcessor();
				Thread thread = new Thread(queueProcessor);
				queueThread = thread;
				thread.start();
			}
			processor = queueProcessor;
		}
		MimeMessage msg = createMimeMessage(from, to, subject, body, false);
		if (!processor.queue(msg)) {
			log.warn("Unable to queue an email message. Queue size is {}", processor.getCurrentQueueSize());
			processor.increaseFailureCount();
			throw new MessagingException("Unable to queue an email message. Queue is full");
		}
	}

	private class QueueProcessor implements Runnable {
		private volatile BlockingQueue<MimeMessage> queue = Queues.newLinkedBlockingQueue(1000);
		private volatile boolean isSending = false;
		private int failureCounter = 0;
		private long lastFailureReported = 0;

		@Override
		public void run() {
			try {
				MimeMessage message;
				while (true) {
					isSending = false;
					message = queue.take();
					isSending = true;
					try {
						sendMessage(message);
					} catch (MessagingException me) {
						log.warn("Failed to send email", me);
						increaseFailureCount();
						Thread.sleep(TimeUnit.SECONDS.toMillis(30));
					}
					if (failureCounter > 0) {
						long currentTimeMillis = System.currentTimeMillis();
						if (currentTimeMillis > lastFailureReported + TimeUnit.DAYS.toMillis(1)) {
							lastFailureReported = currentTimeMillis;
							failureCounter = 0;
						}
					}
				}
			} catch (InterruptedException ignore) {
				// close() stopped this worker; the next queued message starts a new one
			}
		}

		public int getCurrentQueueSize() {
			return queue.size();
		}

		public boolean isSending() {
			return isSending;
		}

		public void clearQueue() {
			queue.clear();
		}

		public boolean queue(MimeMessage msg) {
			return queue.offer(msg);
		}

		private void increaseFailureCount() {
			failureCounter++;
		}
	}

	/**
	 * Waits for queued emails to be sent. Blocks until all emails from the queue are sent
	 * or <code>seconds</code> time elapses.
	 * @param seconds - the amount of time to wait in seconds
	 */
	public void close(long seconds) {
		final QueueProcessor processor = queueProcessor;
		if (processor == null) {
			return; //no queue was created
		}
		for (int i = 0; i < seconds; i++) {  // wait for queue complete
			if (processor.getCurrentQueueSize() == 0 && !processor.isSending()) {
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		synchronized (CREATEQUEUE_LOCK) {
			if (queueThread != null) {
				queueThread.interrupt();
				queueThread = null;
			}
			queueProcessor = null;
		}
	}







	private MimeMessage createMimeMessage(String from, String to, String subject, String body, boolean isHTML) throws MessagingException {
		if (from == null || from.trim().length() == 0) {
			throw new MessagingException("Unable to create a MimeMessage. Sender is not specified.");
		}
		if (to == null || to.trim().length() == 0) {
			throw new MessagingException("Unable to create a MimeMessage. Recipient is not specified.");
		}
		subject = Strings.nullToEmpty(subject);
		body = Strings.nullToEmpty(body);

		MimeMessage msg = new MimeMessage(SMTP_SESSION);

		msg.setFrom(new InternetAddress(from));
		String[] recipients = to.split(",");
		if (recipients.length > 1) {
			msg.setRecipients(Message.RecipientType.TO, recipients[0]);
			for (int i = 1; i < recipients.length; i++) {
				msg.addRecipients(Message.RecipientType.TO, recipients[i]);
			}
		} else {
			msg.setRecipients(Message.RecipientType.TO, to);
		}
		msg.setSubject(subject);
		if (isHTML) {
			msg.setContent(body, "text/html");
		} else {
			msg.setText(body);
		}
		msg.setSentDate(new Date());
		msg.saveChanges();

		return msg;
	}

}
