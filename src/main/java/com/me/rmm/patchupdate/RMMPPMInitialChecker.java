/*
 * Checks a patch before it is installed. install first loads license details, then copies patch
 * properties into system properties, then runs a compatibility check that may stop the JVM, and
 * finally hands over to the parent installer. The check compares build numbers from product
 * properties, the patch's product.conf and the monitoring component. It stores them in the passed
 * Properties for RMMPPMUpdateUtil.checkForRMMCompatibility and picks a warning from the returned
 * statuses. showWarningMessage shows that warning in UI mode and ends the process with System.exit
 * when asked to, or when the user cancels. The server.home property set in install must exist
 * before the check builds its product.conf path.
 */
package com.me.rmm.patchupdate;

import com.adventnet.desktopcentral.patchupdate.DCPPMInitialChecker;
import com.adventnet.framework.patchupdate.PPMMessageLoader;
import com.adventnet.framework.patchupdate.PPMUpdateUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.rmm.util.RmmUtil;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

public class RMMPPMInitialChecker extends DCPPMInitialChecker {
	private Logger logger = Logger.getLogger(RMMPPMInitialChecker.class.getName());
	private boolean isExecutedAlready =false;
	
	/**
	 * check for any conditions before apply ppm
	 */
	@Override
	public int install(Properties pr) {
		logger.log(Level.INFO, " RMMPPMInitialChecker : install() Begins with the props : "+pr);

		
		try{
			// If this fails, the whole JVM stops with exit status 0, so neither the compatibility
			// check nor super.install runs.
			PPMUpdateUtil.loadLicenseDetailsToJSONFile(pr);
		}catch (Exception e) {
			logger.log(Level.WARNING, "Exception while loading the license json "+e);
			// only if the exception occurs we need to block the application of the patch.
			System.exit(0);
		}
		try{
			// System.setProperty throws NullPointerException on a null value, so a missing key
			// among these jumps to the catch below, which skips the compatibility check while
			// super.install still runs.
			System.setProperty("mode", pr.getProperty("mode"));
			System.setProperty("trayIconExeName", pr.getProperty("trayIconExeName"));
			System.setProperty("patch_version", pr.getProperty("patchversion"));
			System.setProperty("context", pr.getProperty("context"));
			String homeDir=pr.getProperty("home");
			System.setProperty("server.home",homeDir);
			
			
			// The check blocks by calling System.exit inside showWarningMessage; the method itself
			// returns false on each of its paths.
			boolean isRestricted = restrictToApplyPPMBasedOnRMMCompatibility(pr);
			if(isRestricted) {
				logger.log(Level.INFO, "Do not allow to apply PPM "+isRestricted);
				System.exit(0);
			}
			
			// These are read after the check and expose the existing build numbers as system
			// properties.
			String buildnumber = PPMUpdateUtil.getProductProperty("rmm_buildnumber");
			System.setProperty("rmmBuildNumber", buildnumber);
			String fwBuildnumber = PPMUpdateUtil.getProductProperty("rmm_fw_buildnumber");
			System.setProperty("rmmFwBuildNumber", fwBuildnumber);
			logger.log(Level.INFO, "Existing  RMM BuildNumber : "+buildnumber);
		}catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred while setting ppm start time ",ex);
		}
		
		// Reached whenever no exit happened, including after the caught exceptions above.
		return super.install(pr);
	}
	
	
	/**
	 * Checks the compatibility of currently applying DC build patch and Application version
	 */
	protected boolean restrictToApplyPPMBasedOnRMMCompatibility(Properties pr) {
		try{
			logger.log(Level.INFO, " RMMPPMInitialChecker : restrictToApplyPPMBasedOnRMMCompatibility() Begins with the props : "+pr);

			int applyingBuildNumber = PPMUpdateUtil.getLatestBuildNumberFromPPM(pr);
			
			String warningMessage ="";
			String productDisplayName = PPMMessageLoader.getInstance().getValueFromGenProps("displayname");
			String warningHeading = PPMMessageLoader.getInstance().getValue("dc.ppm.product_warning",new Object[] { productDisplayName });
			PersistenceInitializer.loadPersistenceConfigurations();
			// Depends on server.home set by install; the build numbers in this product.conf are
			// treated as the incoming ones.
			String ppmDir = System.getProperty("server.home") + File.separator + "Patch" + File.separator + "tmp";
			String productConf = ppmDir + File.separator + "product.conf";
			Properties props = StartupUtil.getProperties(productConf);
			String buildNumberFromPPMStr = props.getProperty("buildnumber");
			String rmmExistingBuildNumber = RMMPPMUpdateUtil.getProductProperty("rmm_fw_buildnumber");
			String rmmBuildNumberFromPPMStr = props.getProperty("rmm_fw_buildnumber");
			String existingBuildNumber = PPMUpdateUtil.getProductProperty("buildnumber");
			
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value, which
			// lands in the catch and lets the install go ahead.
			Integer rmmServerExistingBuildNumber =  Integer.parseInt(PPMUpdateUtil.getProductProperty("rmm_buildnumber"));
			String rmmServerBuildNumberFromPPMStr =  RMMPPMUpdateUtil.getProductPropertyFromPatch(pr,"rmm_buildnumber");
			logger.log(Level.INFO, "RMM Build number from patch :: "+rmmServerBuildNumberFromPPMStr);
			Integer rmmServerBuildNumberFromPPM =  Integer.parseInt(rmmServerBuildNumberFromPPMStr);
			
			// pr is passed to checkForRMMCompatibility next; Properties.setProperty rejects null
			// values, so a missing build number ends the check through the catch.
			pr.setProperty("isDC","true");
			pr.setProperty("existingRMMBuildNumber",rmmExistingBuildNumber);
			pr.setProperty("latestRMMBuildNumber",rmmBuildNumberFromPPMStr);
			pr.setProperty("existingBuildNumber",existingBuildNumber);
			pr.setProperty("latestBuildNumber",buildNumberFromPPMStr);
			
			String opmanagerRmmFwBuildnumber = RMMPPMUpdateUtil.getProductProperty("opmanager_rmm_fw_buildnumber");
			// Falls back to the monitoring component when the property is null or empty.
			if(opmanagerRmmFwBuildnumber == null || opmanagerRmmFwBuildnumber.isEmpty()) {
				
				logger.log(Level.WARNING,"opmanager_rmm_fw_buildnumber is empty. Reading from monitoring component");
				opmanagerRmmFwBuildnumber= RmmUtil.getProductPropertyFromMonitoring("rmm_fw_buildnumber");
				
			}
			
			pr.setProperty("existingRMMBuildNoOfOtherProduct",opmanagerRmmFwBuildnumber);

			// The downgrade check runs before the condition-based override, e.g. existing 1200 and
			// patch 1100 show the warning and, with isNeedToExitProcess true, exit.
			if(rmmServerBuildNumberFromPPM < rmmServerExistingBuildNumber){
				
                PPMUpdateUtil.addToTrackingHistory(1,String.valueOf(applyingBuildNumber));
                warningMessage= PPMMessageLoader.getInstance().getValue("dc.ppm.patch_not_compatible",new Object[] { String.valueOf(rmmServerExistingBuildNumber),String.valueOf(rmmServerBuildNumberFromPPM)});
                showWarningMessage(warningMessage,warningHeading,false,true,true);
        }
			
			Map updateStatusMap = RMMPPMUpdateUtil.getInstance().checkForRMMCompatibility(pr);
			
			int applicableStatus = Integer.parseInt(updateStatusMap.get("ppmStatus").toString());
			int compatibleStatus = Integer.parseInt(updateStatusMap.get("compatibleStatus").toString());

			// A true result skips the status-based warnings below, but not the downgrade check
			// above.
			boolean isConditionBasedAllowToApplyPPM = PPMUpdateUtil.conditionBasedAllowToApplyPPM(applyingBuildNumber);
			logger.log(Level.INFO, "Is condition based allow to apply ppm "+isConditionBasedAllowToApplyPPM);
			// if isConditionBasedAllowToApplyPPM is true allow ppm to install
			if(isConditionBasedAllowToApplyPPM){
				return false;
			}
			// applicableStatus 2 is tested before compatibleStatus, and this warning always ends
			// the process.
			if(applicableStatus == 2){
					
				PPMUpdateUtil.addToTrackingHistory(1,String.valueOf(applyingBuildNumber));
				warningMessage=PPMMessageLoader.getInstance().getValue("rmm.ppm.latest_ppm_available");
				showWarningMessage(warningMessage,warningHeading,false,true,true);

			}else if(compatibleStatus == 2){
				logger.log(Level.INFO," Shown warning to update compatible version of monitoring module :");
				warningMessage= PPMMessageLoader.getInstance().getValue("rmm.ppm.rmm_version_incompatible",new Object[] {RMMPPMUpdateUtil.getProductLink(), String.valueOf(rmmServerBuildNumberFromPPM)});
				// An option dialog with no forced exit: in UI mode the user can agree and continue
				// or cancel, and outside UI mode nothing is shown and the install continues.
				showWarningMessage(warningMessage,warningHeading,true,false,true);
				
			}else if(applicableStatus == 1){
				logger.log(Level.INFO," Allow the customer to apply ppm.");
			}else if(applicableStatus == 0) {
				logger.log(Level.INFO," " +
						"Unable to proceed with this data, so we can proceed the customer to apply PPM. ");
				// An unrecognised status is recorded with tracking code 2 against the existing
				// build, and the install proceeds.
				PPMUpdateUtil.addToTrackingHistory(2,String.valueOf(existingBuildNumber));				
			}
		}
		catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occurred while setting ppm start time ",ex);
            }
			return false;
		}
	
	/**
	 * Reads rmm_buildnumber from the patch properties, the same call the compatibility check uses.
	 */
	@Deprecated
	public String getLatestRMMVersionFromPPM(Properties patchProps) {
	    return RMMPPMUpdateUtil.getProductPropertyFromPatch(patchProps,"rmm_buildnumber");
	}
	
	/**
	 * isOptionMessage chooses an Agree/Cancel dialog over a plain message; isNeedToExitProcess
	 * ends the process after the display, or with no display outside UI mode.
	 */
	public void showWarningMessage(String warningMessage, String warningHeading, boolean isOptionMessage, boolean isNeedToExitProcess,boolean isAgreeMsg) {
		logger.log(Level.INFO, " Shown Message : "+warningMessage);
		if(PPMUpdateUtil.isUIMode()) {
			if(!isOptionMessage) {
				JEditorPane ep = PPMUpdateUtil.getEditorPaneForHTML(warningMessage);
				JOptionPane.showMessageDialog(UpdateManagerUtil.getParent(), ep, warningHeading, JOptionPane.WARNING_MESSAGE);
			} else {
				int returnVal=1;
				Object[] options = {PPMMessageLoader.getInstance().getValue("Cancel"),PPMMessageLoader.getInstance().getValue("dc.ppm.privacypolicy.Agree_and_Continue")};
				JEditorPane ep = PPMUpdateUtil.getEditorPaneForHTML(warningMessage);
				// showOptionDialog returns the chosen index: 1 is Agree and Continue, 0 is Cancel,
				// and closing the window returns -1, which falls into the Cancel branch; Cancel is
				// the default button.
				returnVal = JOptionPane.showOptionDialog(null, ep,
						warningHeading,
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
						null,options,options[0]);
				if(returnVal == 1){
					logger.log(Level.WARNING,"User has selected: 'Agree and Continue' to install this build. Going to continue the ppm installation...");
				}else{
					logger.log(Level.WARNING,"User has selected: 'Cancel' to install this build. Going to cancel the ppm installation...");
					PPMUpdateUtil.showDCTrayIcon(true);
					System.exit(0);
				}
			}
		}
		// Checked after any dialog, so a plain message is shown first and then the process ends;
		// this also holds outside UI mode.
		if(isNeedToExitProcess){
			System.exit(0);
		}
	}
}
