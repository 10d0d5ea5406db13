/*
 * Runs as a patch-update plugin that hooks the pre-install, post-install, pre-revert and
 * post-revert phases, each calling the base-class step first. Post-install writes a mail-settings
 * file from the SMTP table and administrator contacts, rotates a cache number in ServerParams, and
 * creates default web-server and HTTP-method JSON files for builds below a threshold. For older
 * builds it also scans library folders for .zip files, which it copies to a quarantine folder,
 * deletes and records in logs/SSID_PPM.props. Pre-revert runs the tray icon executable and deletes
 * the generated files. Post-revert restores time zones and the updatesLastModifiedAt parameter
 * from JSON and values held in system properties. The phases share state only through system
 * properties such as server.home and through database tables.
 */
package com.adventnet.dconpremise.patchupdate.plugins;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.framework.patchupdate.DCUpdateManagerConstants;
import com.adventnet.framework.patchupdate.PPMUpdateDBUtil;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.framework.patchupdate.plugins.UpdateManagerModulePluginBase;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.ppm.FWUtilsDuringInstall;
import com.me.devicemanagement.framework.server.util.ppm.FWUtilsDuringRevert;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Install steps go into handlePostInstall and their undo steps into handlePreRevert. Both use the
 * same build-number thresholds, so a file created for a build below 101213101 is also deleted for
 * that build.
 */
public class ServerHandlerPlugin extends UpdateManagerModulePluginBase {
	
	public static final String SAN_CERT_APPLICABLE = "SAN_CERT_APPLICABLE";
	/**
	 * Keys of the web-server configuration JSON. Each key maps to a nested object that holds an
	 * "enable" flag and a "value".
	 */
	private static final String NGINX_CLIENT_BODY_TIMEOUT = "nginx_client_body_timeout";
	private static final String NGINX_CLIENT_HEADER_TIMEOUT = "nginx_client_header_timeout";
	private static final String NGINX_SEND_TIMEOUT = "nginx_send_timeout";
	private static final String APACHE_TIMEOUT = "apache_timeout";
	private static final String NGINX_KEEPALIVE_TIMEOUT = "nginx_keepalive_timeout";
	private static final String APACHE_REQUESTREADTIMEOUT_BODY = "apache_RequestReadTimeout_body";
	private static final String APACHE_LIMITREQUEST_LINE = "apache_LimitRequestline";
	private static final String APACHE_LIMITREQUESTFIELDSIZE = "apache_LimitRequestFieldsize";
	private static final String NGINX_LARGE_CLIENT_HEADER_BUFFERS = "nginx_large_client_header_buffers";
	private static final String NGINX_CLIENT_BODY_BUFFER_SIZE = "nginx_client_body_buffer_size";
	private static final String ENABLE = "enable";
	private static final String VALUE = "value";
	private static final String FALSE = "false";
	private static final String TRUE = "true";
	/**
	 * Default values written into the web-server configuration when it is first created. Only the
	 * keepalive entry (55) is written as enabled; every other entry starts disabled.
	 */
	private static final Integer NGINX_CLIENT_BODY_TIMEOUT_VALUE = 10;
	private static final Integer NGINX_CLIENT_HEADER_TIMEOUT_VALUE = 10;
	private static final Integer NGINX_SEND_TIMEOUT_VALUE = 10;
	private static final Integer APACHE_TIMEOUT_VALUE = 10;
	private static final Integer NGINX_KEEPALIVE_TIMEOUT_VALUE = 55;
	private static final Integer APACHE_REQUESTREADTIMEOUT_BODY_VALUE = 20;
	private static final Integer APACHE_LIMITREQUEST_LINE_VALUE = 512;
	private static final Integer APACHE_LIMITREQUESTFIELDSIZE_VALUE = 1024;
	private static final Integer NGINX_LARGE_CLIENT_HEADER_BUFFERS_VALUE = 1;
	private static final Integer NGINX_CLIENT_BODY_BUFFER_SIZE_VALUE = 1; 
	/**
	 * Resolved once, when the class loads, from the server.home property. If that property is
	 * unset at that moment, the path begins with the text "null".
	 */
	public static final String WEBSERVER_CONFIGURATIONS_FILE = System.getProperty("server.home") + File.separator+"conf" + File.separator+"User-conf"+File.separator+"webserver_configurations.json";
	
	public ServerHandlerPlugin() {
		// The logger field comes from the base class and is replaced here, so messages from every
		// phase are logged under this class's name.
		logger = Logger.getLogger(ServerHandlerPlugin.class.getName());
		logger.log(Level.INFO, "Inside constructor of ServerHandlerPlugin");
	}

	/**
	 * Overrides the method in UpdateManagerModulePluginBase
	 */
	@Override
	public void handlePreInstall(Properties props, int currentBuildNumber, int ppmBuildNumber) throws Exception {
		// The base-class step runs before this class logs anything, in this phase and in the other
		// three overrides.
		super.handlePreInstall(props, currentBuildNumber, ppmBuildNumber);
		logger.log(Level.INFO,"Entering into handlePreInstall() of ServerHandlerPlugin");
	}

	/**
	 * Runs the given tray icon executable from the server bin folder with the given option.
	 */
	private void executeCommandForExe(String exeName, String option)
	{
		// The executable is looked up in server.home/bin, and the process is started with bin as
		// its working directory.
		String binDir = System.getProperty("server.home")+File.separator+"bin";
		String trayIconFileStr = binDir+File.separator+exeName;
		// A missing executable only logs a warning. If exeName is null, the path ends in "null",
		// the check fails and this branch is skipped.
		if(new File(trayIconFileStr).exists())
		{
			File filepath = new File(binDir);
			List<String> command = new ArrayList<String>();
			try
			{
				command.add(trayIconFileStr);
				command.add(option);
				ProcessBuilder processBuilder = new ProcessBuilder(command);
				processBuilder.directory(filepath);
				// start() launches the process without waiting for it or reading its exit code.
				// The message on the line after the catch is logged even if starting the process
				// threw.
				processBuilder.start();
				logger.log(Level.INFO, "COMMAND: {0}", processBuilder.command());
			}
			catch (Exception e) 
			{
				logger.log(Level.INFO,"Exception in process starts : "+e);
			}
			logger.log(Level.INFO,"TrayIcon command executed.");
		}
		else
		{
			logger.log(Level.WARNING,"TrayIcon file {0} does not exist!!",trayIconFileStr);
		}
	}

	/**
	 * Overrides the method in UpdateManagerModulePluginBase
	 */
	@Override
	public void handlePostRevert(Properties props, int currentBuildNumber, int ppmBuildNumber) throws Exception{
		super.handlePostRevert(props, currentBuildNumber, ppmBuildNumber);
		logger.log(Level.INFO, "Entering into handlePostRevert() of ServerHandlerPlugin");
		
		// Time zones are restored first. That method rethrows its failures, so if it fails, the
		// updatesLastModifiedAt restore below never runs and the exception leaves this method.
		revertExistsTimeZoneIds();
		
		// The restore runs only when a saved value exists and revertDBChangesCalled is not "true"
		// (a missing property counts as "false").
		if((System.getProperty("updatesLastModifiedAt.revert.needed") != null) && !(Boolean.parseBoolean(System.getProperty("revertDBChangesCalled", "false")))) {
			// The saved value is written back into UpdateParams. The update method then stores the
			// value it replaced into the same property.
			updateDCUpdatesJsonLastDownloadParam(System.getProperty("updatesLastModifiedAt.revert.needed"));
		}
	} 

	/**
	 * Overrides the method in UpdateManagerModulePluginBase
	 */
	@Override
	public void handlePostInstall(Properties props, int currentBuildNumber, int ppmBuildNumber) throws Exception{
		super.handlePostInstall(props, currentBuildNumber, ppmBuildNumber);
		logger.log(Level.INFO, "Entering into handlePostInstall() of ServerHandlerPlugin");
		String mailSettings = System.getProperty("server.home") + File.separator + DCUpdateManagerConstants.MAIL_SETTINGS_CONF_FILE;
		File mailSettingsFile = new File(mailSettings);
		// The file is written only when it is absent, so mail settings from an earlier install are
		// never overwritten here.
		if(!mailSettingsFile.exists()) {
			writeMailSettingsForServerStartupFailureNotification(); //Creating mail setting file which will be used if system could not loaded due to any error/exception.
		}
		
		String serverHome = System.getProperty("server.home");
		String migrationConfFile = serverHome + File.separator + "conf"
				+ File.separator + "server-migrate.conf";
		File migrationFile = new File(migrationConfFile);
		// The presence of server-migrate.conf is enough to reset ConfigureNewServerasOld to
		// "false"; the file's content is not read.
		if (migrationFile.exists()) {
			PPMUpdateDBUtil.UpdateParams("ConfigureNewServerasOld", "false");
		}
		// Runs on every post-install, whatever the build number, so each install leaves a new
		// cache number in ServerParams.
		updateCacheNumber();
		
		try {
			String customUserEntriesConfPath = serverHome + File.separator + "conf" + File.separator + "User-conf" + File.separator + "customUserEntries.conf";
			File customUserEntriesConfFile = new File(customUserEntriesConfPath);
			// Created only when absent. The call receives a comma-separated list of characters and
			// a single-quote character.
			if (!customUserEntriesConfFile.exists()){
				FWUtilsDuringInstall duringInstall = new FWUtilsDuringInstall();
				duringInstall.createCustomUserEntries("+,@,=,\",-", "\'");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception while creating customUserEntries.conf", ex);
		}
		
		 try {
			logger.log(Level.INFO,"Closing DC 64 Bit Recommendation Alert Message");
			// Looks up the alert's content id by message name. If no id is found, the whole check
			// is skipped.
			Long msgContentId = (Long) DBUtil.getValueFromDB("MsgContent", "MSG_NAME", "MIGRATE_DC_TO_64_BIT", "MSG_CONTENT_ID");
			if (msgContentId != null) {
				Boolean isOpen = (Boolean) DBUtil.getValueFromDB("MsgToGlobalStatus", "MSG_CONTENT_ID", msgContentId, "MSG_STATUS");
				// A missing status row is treated the same as an open alert.
				if (isOpen == null || isOpen) {
					String homeDir = System.getProperty("server.home");
					String osArchFile = homeDir + File.separator + "conf" + File.separator + "serverOsArch.props";
					String osArchitecture = "";
					String dcArchitecture = "";
					if (new File(osArchFile).exists()) {
						Properties serverOsArchPro = FileAccessUtil.readProperties(osArchFile);
						osArchitecture = serverOsArchPro.getProperty("os.arch.bit");
						dcArchitecture = serverOsArchPro.getProperty("server.arch.bit");
						// The alert is hidden only when both the OS and the server are recorded as
						// 64-bit. If either property is missing, trim() throws, and the outer
						// catch logs a warning.
						if (osArchitecture.trim().equalsIgnoreCase("64-bit") && dcArchitecture.trim().equalsIgnoreCase("64-bit")) {
							boolean hideMessage = MessageProvider.getInstance().hideMessage("MIGRATE_DC_TO_64_BIT");
							logger.log(Level.INFO, "Closing DC 64 Bit Recommendation Alert Message : " + hideMessage);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while checking alert message for DC 64 bit migration", e);
		}
		try {
			// Only upgrades from builds before 101213101 create the file, and an existing file is
			// left untouched.
			if (currentBuildNumber < 101213101) {
				File serverConfFile = new File(WEBSERVER_CONFIGURATIONS_FILE);
				if(!serverConfFile.exists()){
					// Each setting is added as a map that holds "enable" and "value", so the
					// written JSON nests one object per setting key.
					JSONObject jsonObject = new JSONObject ();
					HashMap nginx_client_body_timeout = new HashMap();
					nginx_client_body_timeout.put(ENABLE, FALSE);
					nginx_client_body_timeout.put(VALUE, NGINX_CLIENT_BODY_TIMEOUT_VALUE);
					jsonObject.put(NGINX_CLIENT_BODY_TIMEOUT, nginx_client_body_timeout);
					
					HashMap nginx_client_header_timeout = new HashMap();
					nginx_client_header_timeout.put(ENABLE, FALSE);
					nginx_client_header_timeout.put(VALUE, NGINX_CLIENT_HEADER_TIMEOUT_VALUE);
					jsonObject.put(NGINX_CLIENT_HEADER_TIMEOUT, nginx_client_header_timeout);
					
					HashMap nginx_keepalive_timeout = new HashMap();
					nginx_keepalive_timeout.put(ENABLE, TRUE);
					nginx_keepalive_timeout.put(VALUE, NGINX_KEEPALIVE_TIMEOUT_VALUE);
					jsonObject.put(NGINX_KEEPALIVE_TIMEOUT, nginx_keepalive_timeout);
					
					HashMap nginx_send_timeout = new HashMap();
					nginx_send_timeout.put(ENABLE, FALSE);
					nginx_send_timeout.put(VALUE, NGINX_SEND_TIMEOUT_VALUE);
					jsonObject.put(NGINX_SEND_TIMEOUT, nginx_send_timeout);
					
					HashMap nginx_client_body_buffer_size = new HashMap();
					nginx_client_body_buffer_size.put(ENABLE, FALSE);
					nginx_client_body_buffer_size.put(VALUE, NGINX_CLIENT_BODY_BUFFER_SIZE_VALUE);
					jsonObject.put(NGINX_CLIENT_BODY_BUFFER_SIZE, nginx_client_body_buffer_size);
					
					HashMap nginx_large_client_header_buffers = new HashMap();
					nginx_large_client_header_buffers.put(ENABLE, FALSE);
					nginx_large_client_header_buffers.put(VALUE, NGINX_LARGE_CLIENT_HEADER_BUFFERS_VALUE);
					jsonObject.put(NGINX_LARGE_CLIENT_HEADER_BUFFERS, nginx_large_client_header_buffers);
					
					HashMap apache_timeout = new HashMap();
					apache_timeout.put(ENABLE, FALSE);
					apache_timeout.put(VALUE, APACHE_TIMEOUT_VALUE);
					jsonObject.put(APACHE_TIMEOUT, apache_timeout);
					
					HashMap apache_RequestReadTimeout_body = new HashMap();
					apache_RequestReadTimeout_body.put(ENABLE, FALSE);
					apache_RequestReadTimeout_body.put(VALUE, APACHE_REQUESTREADTIMEOUT_BODY_VALUE);
					jsonObject.put(APACHE_REQUESTREADTIMEOUT_BODY, apache_RequestReadTimeout_body);
					
					HashMap apache_LimitRequestline = new HashMap();
					apache_LimitRequestline.put(ENABLE, FALSE);
					apache_LimitRequestline.put(VALUE, APACHE_LIMITREQUEST_LINE_VALUE);
					jsonObject.put(APACHE_LIMITREQUEST_LINE, apache_LimitRequestline);
					
					HashMap apache_LimitRequestFieldsize = new HashMap();
					apache_LimitRequestFieldsize.put(ENABLE, FALSE);
					apache_LimitRequestFieldsize.put(VALUE, APACHE_LIMITREQUESTFIELDSIZE_VALUE);
					jsonObject.put(APACHE_LIMITREQUESTFIELDSIZE, apache_LimitRequestFieldsize);
					
					FWUtilsDuringInstall duringInstall = new FWUtilsDuringInstall();
					duringInstall.createWebServerConfigurationFile(jsonObject);
				} 
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception while creating server_security.conf", ex);
		}	
		// Same threshold as the web-server file. handlePreRevert deletes this file under the same
		// condition.
		if(currentBuildNumber < 101213101){
			try {
				File websettingsDelayPatch = new File(serverHome + File.separator + "conf" + File.separator + "User-Conf"+File.separator+"dynamic_websettings_regenerator_1.json");
				JSONObject httpMethods = new JSONObject();
				JSONObject methodsProps = new JSONObject();
				methodsProps.put("allowed.http.method", "GET|PUT|POST");
				methodsProps.put("disabled.http.method", "HEAD|TRACE");
				// overwriteTimeStamp is three calendar months after now, in the default time zone.
				// For example, a run on 15 January stores a stamp for 15 April.
				httpMethods.put("overwriting_period", "90-Days");
				Date currentTime = new Date();
				httpMethods.put("currentTimeStamp",currentTime.getTime());
				Calendar afterTime = Calendar.getInstance(TimeZone.getDefault());
				afterTime.add(Calendar.MONTH, 3);
				httpMethods.put("overwriteTimeStamp",afterTime.getTimeInMillis());
				httpMethods.put("overwriteprops", methodsProps);
				//if the old file already exists, delete it first, then write the new file
				if (!websettingsDelayPatch.exists() || (websettingsDelayPatch.delete())) 						
				{
					PPMUpdateUtil.writeJSONFile(httpMethods, websettingsDelayPatch);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING,"Exception while writing the date in the dynamic_websettings_regenerator file!");
			}	
		}

		// This threshold (101213407) is separate from the one above, so a build between the two
		// gets the zip scan without the config files.
		if (currentBuildNumber < 101213407) {
			moveZipFilesFromClassPath();
			// Delete web_backup.xml if it exists in WEB-INF folder
			logger.log(Level.INFO, "Going to cleanup web_backup.xml...!");
			String webInfDir = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "WEB-INF";
			Path webXmlBackup = Paths.get(webInfDir + File.separator + "web_backup.xml");
			// Files.delete is not wrapped in a try here, so a failed delete propagates out of
			// handlePostInstall.
			if (Files.exists(webXmlBackup)) {
				Files.delete(webXmlBackup);
				logger.log(Level.INFO, "web_backup.xml deletion completed...");
			}
		}
	}

	/**
	 * Loads all of UpdateParams and finds the updatesLastModifiedAt row. A null value deletes the
	 * row; any other value replaces its PARAM_VALUE. The change is saved in one DataAccess.update.
	 * Nothing changes when the row's current value is null. Failures are logged as warnings and
	 * not rethrown.
	 */
	public void updateDCUpdatesJsonLastDownloadParam(String value){
		logger.log(Level.INFO,"Entering into updateDCUpdatesJsonLastDownloadParam() of ServerHandlerPlugin with param value : "+ value);
		try {
			String paramName = "updatesLastModifiedAt";
			DataObject updParamsDO = DataAccess.get("UpdateParams", (Criteria) null);
			if (updParamsDO != null && !updParamsDO.isEmpty()) {
				Row row = updParamsDO.getRow("UpdateParams", new Criteria(Column.getColumn("UpdateParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL, false));
				if (row.get("PARAM_VALUE") != null) {
				String existsIFModifiedSince = row.get("PARAM_VALUE").toString();
					if(value == null) {
						updParamsDO.deleteRow(row);
						logger.log(Level.INFO,"existsIFModifiedSince row will be deleted.");
					}
					else {
						row.set("PARAM_VALUE", value);
						updParamsDO.updateRow(row);
						logger.log(Level.INFO,"existsIFModifiedSince value will be updated.");
					}
					DataAccess.update(updParamsDO);
					logger.log(Level.INFO,"existsIFModifiedSince : " + existsIFModifiedSince);
					// Stores the value that was just replaced, so the system property always holds
					// the value from before the latest change.
					System.setProperty("updatesLastModifiedAt.revert.needed",existsIFModifiedSince);
				}
			}
		} catch(Exception ex) {
			logger.log(Level.WARNING,"Exception occurred while update dcupdates.json if-modified-since : ",ex);
		}	
	}	
	
	/**
	 * Overrides the method in UpdateManagerModulePluginBase
	 */
	@Override
	public void handlePreRevert(Properties props, int currentBuildNumber, int ppmBuildNumber) throws Exception{
		super.handlePreRevert(props, currentBuildNumber, ppmBuildNumber);
		logger.log(Level.INFO,"Entering into handlePreRevert() of ServerHandlerPlugin");
		
		// The executable name comes from the trayIconExeName system property and is started with
		// the option "-i".
		String exeName = System.getProperty("trayIconExeName");
		executeCommandForExe(exeName, "-i");
		
		// Mirrors the post-install creation condition. A failed delete is logged and does not stop
		// the revert.
		if (currentBuildNumber < 101213101) {
			try {
				FWUtilsDuringRevert duringRevert = new FWUtilsDuringRevert();
				duringRevert.deleteWebServerConfigurationFile();
			} catch (Exception ex) {
				logger.log(Level.SEVERE,"Exception while deleting WebServerConfigurationFile", ex);
			}
		}
		
		String serverHome = System.getProperty("server.home");
		if (currentBuildNumber < 101213101) {
			//Deleting dynamic_websettings_regenerator_1.json file
			boolean status = Boolean.FALSE;
			try {
				// Same path as the one written in handlePostInstall. status stays false when the
				// file does not exist.
				File websettingsDelayPatch = new File(serverHome + File.separator + "conf" + File.separator + "User-Conf"+File.separator+"dynamic_websettings_regenerator_1.json");
				if(websettingsDelayPatch.exists()) {
					status = websettingsDelayPatch.delete();
				}
				logger.log(Level.INFO,"Web settings delay patch file deleted status : "+status);
			} catch (Exception e) {
				logger.log(Level.WARNING,"Exception while deleting the web settings delay patch file!");
			}
		}
	}
	
	
	/**
	 * Writes the SMTP settings and receiver addresses to the mail settings file used for server startup failure notification.
	 */
	private void writeMailSettingsForServerStartupFailureNotification(){
		// Reads the first SmtpConfiguration row and turns it into properties. Host, port and
		// password are encrypted with CryptoUtil; user name and sender details are written as
		// stored. The file is written only if at least one property was collected. Every failure
		// is caught and logged, so post-install continues.
		logger.log(Level.INFO,"Invoking writeSMTPConfigurationDetail");
		Properties prop = null;
		FileOutputStream out = null;
		try{
			DataObject dataObject = SyMUtil.getPersistence().get("SmtpConfiguration", (Criteria) null);
			// When the table is empty, prop stays null and no file is written.
			if(!dataObject.isEmpty()){
				prop = new Properties();
				Row smtpRow = dataObject.getFirstRow("SmtpConfiguration");
				if(smtpRow != null){
					String host = CryptoUtil.encrypt(smtpRow.get("SERVERNAME").toString());
					String port = CryptoUtil.encrypt(smtpRow.get("PORT").toString());
					String senderName = smtpRow.get("SENDER_NAME").toString();
					String senderAddress = smtpRow.get("SENDER_ADDRESS").toString();
					// needAuthentication is "true" only when both USERNAME and PASSWORD are
					// non-null. If either is missing, no credentials are written.
					if(smtpRow.get("USERNAME") != null && smtpRow.get("PASSWORD") != null) {
					String userName = smtpRow.get("USERNAME").toString();
					String encPassword = CryptoUtil.encrypt(smtpRow.get("PASSWORD").toString());
				
					prop.put("smtpUserName", userName);
					prop.put("smtpPassword", encPassword);
					prop.put("needAuthentication",TRUE);
					}
					else {
						prop.put("needAuthentication",FALSE);
					}
					String isTLSEnabled= smtpRow.get("IS_TLS_ENABLED").toString();
					String isSMTPSEnabled = smtpRow.get("IS_SMTPS_ENABLED").toString();
					
					prop.put("smtpHost", host);
					prop.put("smtpPort", port);
					prop.put("senderName", senderName);
					prop.put("senderAddress", senderAddress);
					prop.put("tlsEnabled", isTLSEnabled);
					prop.put("smtpsEnabled", isSMTPSEnabled);
				}
				// Element 0 holds the comma-separated receiver addresses and element 1 the
				// alert-enabled flag. A null result leaves both keys out.
				String[] receiverAddrInfo = getEmailAddress();
                if(receiverAddrInfo != null) {
                	prop.setProperty("receiverAddress", receiverAddrInfo[0]);
                	prop.setProperty("isEmailAlertEnabled", receiverAddrInfo[1]);
                }
				if(prop != null && !prop.isEmpty()){
					String mailConfig = System.getProperty("server.home") + File.separator + DCUpdateManagerConstants.MAIL_SETTINGS_CONF_FILE;
					File mailSettingsFile = new File(mailConfig);
					// mkdir creates only the last folder, so a missing grandparent folder makes
					// creating the file fail and throw.
					if(! mailSettingsFile.getParentFile().exists()){
						logger.log(Level.INFO,"Folder not available : " + mailSettingsFile.getParentFile().exists());
						logger.log(Level.INFO,"Is Folder Created : " + mailSettingsFile.getParentFile().mkdir());
					}
					if(!mailSettingsFile.exists()) {
						mailSettingsFile.createNewFile();				
					}
					// FileOutputStream truncates the file, so its content is exactly the collected
					// properties.
					out = new FileOutputStream(mailConfig);
					Properties tmp=new Properties();
					tmp.putAll(prop);
					tmp.store(out, null);
					out.close();
				}
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occurred while writing smtp configuration..",e);
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (Exception e) {
					logger.log(Level.INFO,"Exception while closing sream ..",e);
				}
			}
		}
	}
	
	/**
	 * Uses the EMailAddr row configured for "ServerStartupFailure" when one exists. Otherwise it
	 * gathers up to three administrator addresses and sets the flag to true. Failures in that
	 * fallback are logged, and whatever was gathered is returned. Any other failure returns null.
	 */
	private String[] getEmailAddress() {
	Boolean isEnabled = Boolean.TRUE;
	String emailIDS="";
	Connection conn = null;
	try {
		DataObject mailDObj = com.me.devicemanagement.onpremise.server.util.SyMUtil.getEmailAddDO("ServerStartupFailure");
		if(!mailDObj.isEmpty()) {
			Row row = mailDObj.getRow("EMailAddr");
			// The configured row supplies both the flag and the address list exactly as stored.
			isEnabled = (Boolean)row.get("SEND_MAIL");
			emailIDS=(String) row.get("EMAIL_ADDR");
		}
		else {
		RelationalAPI relapi = RelationalAPI.getInstance();	
			DataSet ds =null;
			try {
				// Selects contact-info ids of every login mapped to the "Administrator" role,
				// through the chain user, login, role mapping, role.
				SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaUserContactInfo"));
				selectQuery.addSelectColumn(new Column("AaaUserContactInfo", "CONTACTINFO_ID"));
			    	selectQuery.addJoin(new Join("AaaUserContactInfo", "AaaLogin", new String[] {"USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
			    	selectQuery.addJoin(new Join("AaaLogin", "UsersRoleMapping", new String[] {"LOGIN_ID" }, new String[] { "LOGIN_ID" }, Join.INNER_JOIN));
			    	selectQuery.addJoin(new Join("UsersRoleMapping", "UMRole", new String[] {"UM_ROLE_ID" }, new String[] { "UM_ROLE_ID" }, Join.INNER_JOIN));
			    	selectQuery.setCriteria(new Criteria(new Column("UMRole", "UM_ROLE_NAME"),"Administrator", QueryConstants.EQUAL));

				conn = relapi.getConnection();
				ds = relapi.executeQuery(selectQuery, conn);
				ArrayList<Long> userContactInfoID = new ArrayList<Long>();
				while(ds.next()){
					userContactInfoID.add(Long.parseLong(ds.getAsString("CONTACTINFO_ID")));
				}
				Criteria criteria = new Criteria(new Column("AaaContactInfo", "CONTACTINFO_ID"), userContactInfoID.toArray(new Long[userContactInfoID.size()]), QueryConstants.IN);
				DataObject userContactInfo=DataAccess.get("AaaContactInfo", criteria);
				int count=0;
				if(!userContactInfo.isEmpty()){
					Iterator iterator=userContactInfo.getRows("AaaContactInfo");
					while(iterator.hasNext() && count<3){
						Row row=(Row)iterator.next();
						String mailID=(String)row.get("EMAILID");
						mailID=mailID.trim();
						// Empty entries are skipped. Duplicates are detected with a substring test
						// on the accumulated string, so an address contained in one already added
						// is also skipped.
						if(!(mailID.equals("")) && !(emailIDS.contains(mailID))) {
						    emailIDS+=mailID+",";
						    count++;
							}
						}
					}
				ds.close();
			} catch(Exception ex) {
				logger.log(Level.SEVERE,"Exception occurred..",ex);
			} finally{
				if(ds!=null){
				ds.close();
			    }
		    }
		}
		return new String[]{emailIDS,String.valueOf(isEnabled)};
	    }
		
	catch (Exception exp) {
		logger.log(Level.WARNING,"Exception while getting email-address for server failure notification page",exp);
	     return null;
	}
	finally{
		// The connection is opened only in the fallback path and is closed here, whichever path
		// returned.
		if(conn!=null){
		try {
				conn.close();
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception while closing the connection..",e);
			}
		  }
	    }
    }
	
	/**
	 * Each system property holds a JSON object mapping a row id to a time zone id. User profiles
	 * are restored before customers. Both blocks rethrow, so a failure in the first means
	 * customers are not processed.
	 */
	private void revertExistsTimeZoneIds() throws Exception {
		try {
			logger.log(Level.INFO,"Inside the DCPostInstallDBHandler.revertExistsTimeZoneIds().AAAUserProfile Table ...!");
			if(System.getProperty("exists.existsUserIdVSTimeZone.json") != null) {
				org.json.simple.JSONObject existsUserIdVSTimeZone = (org.json.simple.JSONObject) (new JSONParser()).parse(System.getProperty("exists.existsUserIdVSTimeZone.json"));
				revertExistsTimeZoneIds(existsUserIdVSTimeZone, "AaaUserProfile", "TIMEZONE", "USER_ID");
				logger.log(Level.INFO,"User time zones reverted.");
			}
		} catch(Exception e) {
			logger.log(Level.WARNING,"Exception occurred while revertExistsUserTimeZoneIds : ", e);
			throw e;
		}
		try {
			logger.log(Level.INFO,"Inside the DCPostInstallDBHandler.revertExistsTimeZoneIds().CustomerInfo Table ...!");
			if(System.getProperty("exists.existsCustomerIdVSTimeZone.json") != null) {
				org.json.simple.JSONObject existsCustomerIdVSTimeZone = (org.json.simple.JSONObject) (new JSONParser()).parse(System.getProperty("exists.existsCustomerIdVSTimeZone.json"));
				revertExistsTimeZoneIds(existsCustomerIdVSTimeZone, "CustomerInfo", "TIMEZONE", "CUSTOMER_ID");
				logger.log(Level.INFO,"Customer time zones reverted.");
			}
		} catch(Exception e) {
			logger.log(Level.WARNING,"Exception occurred while revertExistsCustomerTimeZoneIds : ", e);
			throw e;
		}
	}
	
	/**
	 * Loads the id and time zone columns of every row in the table. It overwrites the time zone of
	 * each row whose id, as a string, is a key in the map, and saves all changes in one update.
	 * For example, a row with USER_ID 301 matches the key "301".
	 */
	private void revertExistsTimeZoneIds(org.json.simple.JSONObject existsIdVSTimeZone, 
			String tableName, String timeZoneColumnName, String pkColumnName) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
		selectQuery.addSelectColumn(Column.getColumn(tableName, pkColumnName));
		selectQuery.addSelectColumn(Column.getColumn(tableName, timeZoneColumnName));
		
		DataObject dataObject = DataAccess.get(selectQuery);
		if(!dataObject.isEmpty()) {
			Iterator rows = dataObject.getRows(tableName);
			while(rows.hasNext()) {
				Row row = (Row)rows.next();
				String rowId = row.get(pkColumnName).toString();
				if(existsIdVSTimeZone.containsKey(rowId)) {
					String existsTimezoneId = existsIdVSTimeZone.get(rowId).toString();
					row.set(timeZoneColumnName, existsTimezoneId);
					dataObject.updateRow(row);
				}
			}
		}
		// Called even when nothing matched; only rows marked by updateRow carry changes.
		DataAccess.update(dataObject);
	}
	
	/**
	 * When a cachenumber row exists, it draws values from 0 to 19 until one differs from the
	 * stored value and is not "1". Otherwise it inserts the row with "0". Failures are logged at
	 * INFO and ignored.
	 */
	private void updateCacheNumber() {
		try {
			SecureRandom instanceStrong = new SecureRandom();	
			instanceStrong.nextInt();
			DataObject dataObject = DataAccess.get("ServerParams",
					new Criteria(Column.getColumn("ServerParams", "PARAM_NAME"), "cachenumber", QueryConstants.EQUAL));
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("ServerParams");
				String newCacheNumber = String.valueOf(new SecureRandom().nextInt(20));
				String oldCacheNumber = String.valueOf(row.get("PARAM_VALUE"));
				// For example, old value "7": a draw of 7 retries, a draw of 1 retries, and a draw
				// of 12 is stored.
				while (newCacheNumber.equals(oldCacheNumber) || newCacheNumber.equals("1")) //No I18N (this is for not getting same cache number)
				{	
					SecureRandom instanceStrongNew = new SecureRandom();
					newCacheNumber = String.valueOf(instanceStrongNew.nextInt(20));
				}
				row.set("PARAM_VALUE", newCacheNumber);
				dataObject.updateRow(row);
				DataAccess.update(dataObject);
			} else {
				Row row = new Row("ServerParams");
				row.set("PARAM_NAME", "cachenumber");
				row.set("PARAM_VALUE", "0");
				dataObject.addRow(row);
				dataObject = DataAccess.add(dataObject);
			}
		} catch (Exception ex) {
			//Ignorable exception
			logger.log(Level.INFO,"Exception while updating cache number", ex);
		}
	}
	
	/**
	 * Reads the last startup time, then checks every folder listed in classpath.conf plus two
	 * WEB-INF lib folders for .zip files. Each zip is copied to a quarantine folder, deleted and
	 * recorded. The tracking JSON is saved under the key RCEF in logs/SSID_PPM.props from the
	 * finally block, so something is written even if the scan fails.
	 */
	private void moveZipFilesFromClassPath()
	{
		JSONObject trackingJson = new JSONObject();
		try
		{
			try 
			{
				long lastServerStartedTime = 0L;
				try
				{
					String paramValue = null;
					DataObject serverParamsDO = DataAccess.get("ServerParams", (Criteria) null);
					Criteria criteria = new Criteria(Column.getColumn("ServerParams", "PARAM_NAME"), "last_server_startup_time_DB", QueryConstants.EQUAL, false);
					Row serverParamRow = serverParamsDO.getRow("ServerParams", criteria);
					if(serverParamRow != null)
					{
						paramValue = (String) serverParamRow.get("PARAM_VALUE");
						// When no row exists or parsing fails, the time stays 0, so no file can be
						// marked "active" below.
						lastServerStartedTime = Long.parseLong(paramValue);
						trackingJson.put("lastStartedTime", lastServerStartedTime);
					}
					else
					{
						trackingJson.put("lastStartedTime", "NA-Unavailable");
					}
				}
				catch(Exception exception)
				{
					logger.log(Level.INFO,"Exception while getting server last started time", exception);
					// The failure reason is kept in the JSON as "NA-" followed by the exception
					// message.
					trackingJson.put("lastStartedTime", "NA-"+exception.getMessage());
				}

				logger.log(Level.INFO, "Going to check and move .zip files into quarantine folder...!");
				int zipFileCount = 0;
				int deletedCount = 0;
				int attemptedCount = 0;
				int quarantineCount = 0;

				try 
				{
					File quarantineFolder = new File(System.getProperty("server.home") + File.separator + "quarantine");
					if(!quarantineFolder.exists())
					{
						// The result of mkdirs is not checked; the exists() test before each copy
						// skips quarantine if the folder could not be made.
						quarantineFolder.mkdirs();
					}

					JSONArray compromisingFilesTrackingJSONArray = new JSONArray();
					// Values in classpath.conf are folder paths relative to server.home. The two
					// added keys are scanned in the same loop.
					Properties libFoldersProps = FileAccessUtil.readProperties(System.getProperty("server.home") + File.separator + "conf" + File.separator +"classpath.conf");
					libFoldersProps.put("webInf.lib", "webapps/DesktopCentral/bsp/WEB-INF/lib");
					libFoldersProps.put("bsp.webInf.lib", "webapps/DesktopCentral/WEB-INF/lib");
					Iterator libFoldersPropsIt = libFoldersProps.keySet().iterator();
					while (libFoldersPropsIt.hasNext()) 
					{
						String key = (String) libFoldersPropsIt.next();
						String pathString = System.getProperty("server.home") + File.separator + libFoldersProps.getProperty(key);
						File pathFile = new File(pathString);
						// list() returns null for a missing or unreadable folder, which is then
						// skipped.
						String[] jars = pathFile.list();
						if (jars != null) 
						{
							for (int i = 0; i < jars.length; i++) 
							{
								String jarPath = jars[i];
								JSONObject compromisingFilesTrackingJSON = new JSONObject();
								try 
								{
									File jar = new File(pathFile, jarPath);
									if ((!jar.isDirectory()) && (jar.getName().endsWith(".zip"))) 
									{
										zipFileCount++;
										BasicFileAttributes attributes = Files.readAttributes(Paths.get(jar.toURI()), BasicFileAttributes.class);
										long lastModifiedTime = attributes.lastModifiedTime().toMillis();
										long creationTime = attributes.creationTime().toMillis();
										// "active" is set when any zip was created before the
										// recorded server start time. It is never reset by later
										// files.
										if(lastServerStartedTime > creationTime)
										{
											trackingJson.put("attackStatus", "active");
										}
										
										compromisingFilesTrackingJSON.put("filePath", jar.getCanonicalPath().replace(new File(System.getProperty("server.home")).getCanonicalPath(), ""));
										compromisingFilesTrackingJSON.put("lasModifiedTime", lastModifiedTime);
										compromisingFilesTrackingJSON.put("createdTime", creationTime);

										if(quarantineFolder.exists())
										{
											try
											{
												// The copy target is the file name with "quarantine"
												// appended. Files.copy throws if that target already
												// exists, and then the file is recorded as not
												// moved.
												Files.copy(Paths.get(jar.toURI()), Paths.get(quarantineFolder.toString() + File.separator + jar.getName() + "quarantine"));
												quarantineCount++;
												compromisingFilesTrackingJSON.put("movedForQuarantine", true);
											}
											catch (Exception exception) 
											{
												logger.log(Level.INFO,"Exception while moving file to quarantine", exception);
												compromisingFilesTrackingJSON.put("movedForQuarantine", "false");
											}
										}

										// Deletion is tried whether or not the copy succeeded. A
										// failed delete falls back to deleteOnExit and counts as
										// attempted rather than deleted.
										if (jar.delete()) 
										{
											deletedCount++;
											compromisingFilesTrackingJSON.put("deleteStatus", "deleted");
										} 
										else 
										{
											jar.deleteOnExit();
											attemptedCount++;
											compromisingFilesTrackingJSON.put("deleteStatus", "attempted");
										}
									}
								} 
								catch(Exception exception) 
								{
									logger.log(Level.INFO,"Exception while analysing compromising file", exception);
									// On failure the entry is recorded by folder name plus entry
									// name, since the canonical path may not have been computed.
									compromisingFilesTrackingJSON.put("filePath", pathFile.getName()+File.separator+jarPath);
									compromisingFilesTrackingJSON.put("fileAnalyseFailed", "true");
								}

								// Entries that are not zip files leave their JSON empty and are
								// not added.
								if(compromisingFilesTrackingJSON.length() > 0)
								{
									compromisingFilesTrackingJSONArray.put(compromisingFilesTrackingJSON);
								}
							}
						}
					}

					if(compromisingFilesTrackingJSONArray.length()>0)
					{
						trackingJson.put("compromisingFileDetails", compromisingFilesTrackingJSONArray);
					}
				} 
				catch (Exception exception) 
				{
					logger.log(Level.INFO,"Exception while analysing compromising files", exception);
					trackingJson.put("compromisingFileDetails", "NA");
				}

				// "tried" means zips were found but none was created before the last start.
				if(!trackingJson.has("attackStatus") && zipFileCount > 0)
				{
					trackingJson.put("attackStatus", "tried");
				}

				trackingJson.put("zipFileCount", zipFileCount);
				trackingJson.put("deletedCount", deletedCount);
				trackingJson.put("attemptedCount", attemptedCount);
				trackingJson.put("quarantineCount", quarantineCount);

				// With zips present but none deleted, the status is "notDeleted". With 3 zips
				// and 1 deleted, it is "partiallyDeleted". With no zips, presentStatus is false.
				if(zipFileCount > 0)
				{
					trackingJson.put("presentStatus", true);
					if(deletedCount > 0)
					{
						if(zipFileCount == deletedCount)
						{
							trackingJson.put("deleteStatus", "fullyDeleted");
						}
						else if(zipFileCount-deletedCount > 0)
						{
							trackingJson.put("deleteStatus", "partiallyDeleted");
						}
						else
						{
							trackingJson.put("deleteStatus", "notDeleted");
						}
					}
					else
					{
						trackingJson.put("deleteStatus", "notDeleted");
					}
				}
				else
				{
					trackingJson.put("presentStatus", false);
				}
			} 
			catch (Exception exception) 
			{
				logger.log(Level.INFO,"Exception while taking metracking data for state id issue", exception);
			}	
		}
		finally
		{
			// Runs even when the scan threw, so the file always reflects whatever trackingJson
			// holds at that point.
			Properties writeProps = new Properties();
			OutputStream osm = null;
			String ssidProps = System.getProperty("server.home") + File.separator + "logs" + File.separator + "SSID_PPM.props";
			try 
			{
				writeProps.put("RCEF", trackingJson.toString());
				try {
					File logsFolder = new File(ssidProps).getParentFile();
					if (!logsFolder.exists()){
						logsFolder.mkdirs();
					}
					// Each run overwrites SSID_PPM.props, keeping only the latest tracking result.
					osm = new FileOutputStream(ssidProps);
					writeProps.store(osm, null);
				} catch (IOException ioe) {
					logger.log(Level.WARNING, "Exception occurred while writing file SSID_PPM", ioe);
				} finally {
					if (osm != null) {
						osm.close();
					}
				}
			} 
			catch (Exception ex) 
			{
				logger.log(Level.WARNING, "Caught exception while storing properties in SSID_PPM : ", ex);
			}
		}
	}
}
