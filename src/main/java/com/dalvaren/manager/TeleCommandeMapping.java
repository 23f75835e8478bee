package com.dalvaren.manager;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because the selected mapping is persisted through CacheManager.
 */
public interface TeleCommandeMapping extends Serializable
{
	/**
	 * Return codes for testCode and tryReconnection: -1 cannot be tested, 0 fails, 1 works.
	 */
	public static final int ERROR_CODE = -1;
	public static final int INVALID_CODE = 0;
	public static final int VALID_CODE = 1;

	public boolean isApi();


	public String getbButton();
	public String getgButton();
	public String getyButton();
	public String getrButton();

	public String getPad0();
	public String getPad1();
	public String getPad2();
	public String getPad3();
	public String getPad4();
	public String getPad5();
	public String getPad6();
	public String getPad7();
	public String getPad8();
	public String getPad9();
	public String getPadE();
	public String getPadPlusMoins();

	public String getArrowOk();
	public String getArrowUp();
	public String getArrowRight();
	public String getArrowDown();
	public String getArrowLeft();

	public String getPlay();
	public String getPause();
	public String getRecord();
	public String getStop();
	public String getForward();
	public String getBackward();
	public String getReplay();
	public String getSkip();

	public String getInfo();
	public String getTeletext();
	public String getGuide();
	public String getSubtitle();
	public String getExit();
	public String getMenu();
	public String getReturn();
	public String getSource();
	public String getLongClick();
	public String getOptions();

	public String getVolumeMute();
	public String getVolumePlus();
	public String getVolumeMoins();
	public String getChainePlus();
	public String getChaineMoins();

	/**
	 * Maps a digit value to the command string to send.
	 */
	public String getChiffreToCommande(String value);
	public String getOff();
	
	public boolean isSelected();
	public void setSelected(boolean selected);
	public String getDeviceName();
	public void setDeviceName(String deviceName);
	public String getDeviceMarque();
	public void setDeviceMarque(String deviceMarque);
	public String getDevicePopupWording();
	
	/**
	 * 
	 * @return renvoi vrai si ce type de telecommande necessite de rentrer un code avant de tester reellement,
	 * comme pour koolsat ou spectrocable
	 */
	public boolean isCodeNeeded();
		
	public String getCode();
	public void setCodeCourant(String code);
	public String getCommandeUrl();
	public String getBaseUrl();
	public String getChaineUrl();
	
	/**
	 * Test le code passe en parametre
	 * @param code
	 * @param canReload si vrai, peut relancer la detection complete
	 * @return renvoi 0 si ne marche pas, 1 si marche et -1 si peut pas etre test
	 */
	public int testCode(String code, boolean canReload);
	
	public void init(Context ctx);
	
	/**
	 * Called from a background AsyncTask thread, so it may block on the network.
	 */
	public boolean isDetected(Context ctx);

	/**
	 * 
	 * @return renvoi 0 si ne marche pas, 1 si marche et -1 si peut pas etre test
	 */
	public int tryReconnection(Context ctx);
	
	public void resetChannelMapping();
	public List<TeleCommandeMapping> launchDetection();
	
}
