/*
 * Supplies the SMTP host, port, credentials and security mode for SmtpClient.
 */
package com.quanoren.ensemble.util.smtp;

public interface SmtpSettings {
	String getSmtpHost();
	int getSmtpPort();
	String getUser();
	String getPassword();
	public SmtpClient.Security getSecurity();
	
}
