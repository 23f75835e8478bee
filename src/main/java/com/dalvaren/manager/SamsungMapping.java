/*
 * Maps remote-control buttons to key-code strings for one configured address. The codes live in
 * static, non-final fields, so they are shared by every instance. setIRMode swaps the whole table
 * between values read from a JSON raw resource and a built-in table. The getters read those fields
 * at call time, so they return whatever the last mode switch loaded. init builds a key-code sender
 * on a background thread, and getSender exposes it.
 */
package com.dalvaren.manager;

import android.content.Context;
import android.util.Log;

import com.dalvaren.fragment.ReglageFragment;
import com.dalvaren.lib.CDSeriesKeyCodeSender;
import com.dalvaren.lib.Sender;
import com.dalvaren.lib.SenderFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungMapping implements TeleCommandeMapping
{
	private static final long serialVersionUID = -4372979343385438487L;
	/**
	 * These initial values are the same ones setDataAPI writes back.
	 */
	public static String BTN_POWER_OFF = "2";
	public static String BTN_1 = "4";
	public static String BTN_2 = "5";
	public static String BTN_3 = "6";
	public static String BTN_4 = "8";
	public static String BTN_5 = "9";
	public static String BTN_6 = "10";
	public static String BTN_7 = "12";
	public static String BTN_8 = "13";
	public static String BTN_9 = "14";
	public static String BTN_0 = "17";
	public static String BTN_VOLUME_UP = "7";
	public static String BTN_VOLUME_DOWN = "11";
	// For next and previous channel
	public static String BTN_CHANNEL_UP = "18";
	public static String BTN_CHANNEL_DOWN = "16";
	public static String BTN_MUTE = "15";

	public static String BTN_SOURCE = "1";
	// Jog Panel
	public static String BTN_INFO = "31";
	public static String BTN_TOOLS = "75";
	public static String BTN_GUIDE = "79";
	public static String BTN_RETURN = "88";
	public static String BTN_MENU = "26";
	public static String BTN_ENTER = "104";
	public static String BTN_UP = "96";
	public static String BTN_DOWN = "97";
	public static String BTN_LEFT = "101";
	public static String BTN_RIGHT = "98";
	public static String BTN_EXIT = "45";
	// COLOR BUTTON
	public static String BTN_RED = "108";
	public static String BTN_GREEN = "20";
	public static String BTN_YELLOW = "21";
	public static String BTN_BLUE = "22";

	// OTHER BUTTON
	public static String BTN_FORWARD = "69";
	public static String BTN_PAUSE = "74";
	public static String BTN_BACKWARD = "72";
	public static String BTN_RECORD = "73";
	public static String BTN_PLAY = "71";
	public static String BTN_STOP = "70";
	public static String BTN_MEDIA = "140";
	/**
	 * Looks the resource up by name and type in the application's own package, and returns -1 only
	 * when the lookup throws.
	 */
	public static int getResourceId(String pVariableName, String pResourcename, Context c) {
        try {
            return c.getResources().getIdentifier(pVariableName, pResourcename, c.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
	
	
	private String name;
	private String baseUrl;
	private boolean isSelected=false;
	private boolean isIRMode=false;
    /**
     * Transient, so it is not serialized with the mapping; only init's background thread assigns
     * it.
     */
    private transient Sender mSender;
	/**
	 * A TreeMap keeps the channel keys in sorted order.
	 */
	private Map<String, String> mapping=new TreeMap<String, String>();

	public SamsungMapping()
	{

	}

	public SamsungMapping(String name, String baseUrl)
	{
		this.name = name;
		this.baseUrl = baseUrl;		
	}

	public String getDeviceName()
	{
		return name;
	}

	/**
	 * Does nothing, so the device name stays as the constructor set it.
	 */
	public void setDeviceName(String deviceName)
	{

	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public String getCommandeUrl()
	{
		return baseUrl;
	}

	public String getChaineUrl()
	{
		return null;
	}

	public String getLongClick()
	{
		return null;
	}

	public String getCode()
	{
		return null;
	}

	public String getChainePlus()
	{
		// Concatenating with an empty string returns the current static value, so the result
		// follows the last call to setDataIR or setDataAPI.
		return BTN_CHANNEL_UP+"";
	}

	public String getChaineMoins()
	{
		return BTN_CHANNEL_DOWN+"";
	}

	public String getVolumePlus()
	{
		return BTN_VOLUME_UP+"";
	}

	public String getVolumeMoins()
	{
		return BTN_VOLUME_DOWN+"";
	}

	public String getVolumeMute()
	{
		return BTN_MUTE+"";
	}

	public String getPlay()
	{
		return BTN_PLAY+"";
	}

	public String getPause()
	{
		return BTN_PAUSE+"";
	}

	public String getOff()
	{
		return BTN_POWER_OFF+"";
	}

	public String getMenu()
	{
		return BTN_MENU+"";
	}

	/**
	 * Returns the BTN_MEDIA code, not BTN_GUIDE.
	 */
	public String getGuide()
	{
		return BTN_MEDIA+"";
	}

	public String getExit()
	{
		return BTN_EXIT+"";
	}

	public String getReturn()
	{
		return BTN_RETURN+"";
	}

	public String getInfo()
	{
		return BTN_INFO+"";
	}

	public String getArrowUp()
	{
		return BTN_UP+"";
	}

	public String getArrowRight()
	{
		return BTN_RIGHT+"";
	}

	public String getArrowLeft()
	{
		return BTN_LEFT+"";
	}

	public String getArrowDown()
	{
		return BTN_DOWN+"";
	}

	public String getArrowOk()
	{
		return BTN_ENTER+"";
	}

	public String getrButton()
	{
		return BTN_RED+"";
	}

	public String getgButton()
	{
		return BTN_GREEN+"";
	}

	public String getyButton()
	{
		return BTN_YELLOW+"";
	}

	public String getbButton()
	{
		return BTN_BLUE+"";
	}

	/**
	 * An empty string is returned here, while some other getters return null, so callers see two
	 * different "no code" values.
	 */
	public String getReplay()
	{
		return "";
	}

	public String getSkip()
	{
		return "";
	}

	public String getRecord()
	{		
		return BTN_RECORD+"";
	}

	public String getBackward()
	{
		return BTN_BACKWARD+"";
	}

	public String getForward()
	{
		return BTN_FORWARD+"";
	}

	public String getStop()
	{
		return BTN_STOP+"";
	}

	public String getPad1()
	{
		return BTN_1+"";
	}

	public String getPad2()
	{
		return BTN_2+"";
	}

	public String getPad3()
	{
		return BTN_3+"";
	}

	public String getPad4()
	{
		return BTN_4+"";
	}

	public String getPad5()
	{
		return BTN_5+"";
	}

	public String getPad6()
	{
		return BTN_6+"";
	}

	public String getPad7()
	{
		return BTN_7+"";
	}

	public String getPad8()
	{
		return BTN_8+"";
	}

	public String getPad9()
	{
		return BTN_9+"";
	}

	public String getPadPlusMoins()
	{
		return null;
	}

	public String getPad0()
	{
		return BTN_0+"";
	}

	public String getPadE()
	{
		return null;
	}

	public String getSubtitle()
	{
		return "";
	}

	public String getTeletext()
	{
		return "";
	}

	/**
	 * Maps a single-digit string to its pad code, and any other input, including null or
	 * multi-digit text, falls through to BTN_0. For example, "7" yields BTN_7, which is "12" with
	 * the built-in table.
	 */
	public String getChiffreToCommande(String chaineCode)
	{
		return "0".equals(chaineCode)?BTN_0+"":"1".equals(chaineCode)?BTN_1+"":"2".equals(chaineCode)?BTN_2+"":"3".equals(chaineCode)?BTN_3+"":"4".equals(chaineCode)?BTN_4+"":"5".equals(chaineCode)?BTN_5+"":"6".equals(chaineCode)?BTN_6+"":"7".equals(chaineCode)?BTN_7+"":"8".equals(chaineCode)?BTN_8+"":"9".equals(chaineCode)?BTN_9+"":BTN_0+"";
	}

	public void setCodeCourant(String code)
	{

	}

	@Override
	public boolean isApi()
	{
		return false;
	}


	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected){
		this.isSelected=isSelected;
	}
	
	/**
	 * Counts the device as present when a TCP connection to baseUrl on CDSeriesKeyCodeSender.PORT
	 * opens. The connect blocks the calling thread, and any failure is printed and yields false.
	 */
	public boolean isDetected(Context ctx){
		boolean result=false;
		try {
			Socket socket=new Socket(this.baseUrl, CDSeriesKeyCodeSender.PORT);
			socket.close();
			result=true;
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return result;
	}
	
	
	@Override
  public void init(Context ctx) {
		// mSender is assigned on this thread, so getSender can return null or the previous sender
		// until the thread finishes.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Releases any earlier sender first, so calling init again does not leave two
				// senders initialized.
				if(mSender!=null)
					mSender.uninitialize();
				mSender=null;
				mSender = SenderFactory.createKeyCodeSender(ctx, SenderFactory.TYPE.CDSERIES, baseUrl);

				try
				{
					mSender.initialize();
				} catch (Exception e)
				{
					// After a failed initialize, the sender is uninitialized but mSender still
					// refers to it.
					mSender.uninitialize();
					e.printStackTrace();
				}
			}
		}).start();
    }
	
	
	@Override
	  public boolean isCodeNeeded() {
	    return false;
	  }

	  @Override
	  public List<TeleCommandeMapping> launchDetection() {
	    return null;
	  }

	public Map<String, String> getChannelMapping()
	{
		return mapping;
	}

	public void setChannelMapping(Map<String, String> mapping)
	{
		// Keeps the caller's map itself, so later changes the caller makes to that map show up
		// here.
		this.mapping=mapping;
	}

	public void resetChannelMapping()
	{
		this.mapping=new TreeMap<String, String>();
	}


	@Override
	public String getDeviceMarque()
	{
		return "Samsung";
	}


	public void setDeviceMarque(String deviceMarque)
	{

	}

	@Override
	public int testCode(String codeTest,boolean setSelectedIfValid)
	{
		return 0;
	}

	@Override
	public int tryReconnection(Context ctx)
	{
		return 0;
	}

	@Override
	public String getDevicePopupWording()
	{
		return null;
	}
	
	
	/**
	 * The flag is stored first, then the shared code table is reloaded for the chosen mode.
	 */
	public void setIRMode(boolean isIRMode,Context c){
		this.isIRMode=isIRMode;
		
		if(isIRMode){
			setDataIR(c);
		}else{
			setDataAPI();
		}
			
	}
	
	public boolean isIRMode(){
		return isIRMode;
	}

	
	/**
	 * Copies the raw resource into memory chunk by chunk until read reports end of stream, then
	 * parses it as one JSON object. Any I/O or JSON error returns null, and the stream is closed
	 * in every case.
	 */
	public JSONObject getJSONConfig(Context c, int id)
  {
  	InputStream is = c.getResources().openRawResource(id);
  	JSONObject jsonLocal=null;
  	try {
    byte[] buffer = new byte[is.available()];
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    int bytesRead;
    while((bytesRead = is.read(buffer)) != -1)
    {
        output.write(buffer, 0, bytesRead);
    }

    byte[] bytes = output.toByteArray();
     // new String(bytes) decodes with the platform default charset.
     jsonLocal = new JSONObject(new String(bytes));
                
  } catch (IOException e) {
      e.printStackTrace();
  } catch (JSONException e) {          
      e.printStackTrace();
  }finally{
  	closeStream(is);
  }
  return jsonLocal;
  }
	
    /**
     * A failed close is only logged, so it never masks the caller's result.
     */
    private void closeStream(Closeable stream)
    {
      if(stream!=null)
        try
        {
          stream.close();
        }catch(IOException e)
        {
          Log.e("DATAMANAGER", "Message : IOException " + e.getMessage());
        }
    }

    public boolean setDataIR(Context c){
    	boolean result=false;
    	// The default configuration is "samsung1", and the preference replaces it only when it is
    	// exactly "samsung2" or "samsung3".
    	String config="samsung1";
    	 String configPref=TeleCommandeManager.getInstance(c).getPrefs(ReglageFragment.PREF_NAME, "ir");
    	 if(configPref.equals("samsung2") || configPref.equals("samsung3"))
    		 config=configPref;
    	// Returns false and leaves every code unchanged when the lookup reports -1 or the JSON
    	// fails to load.
    	int idConfig=getResourceId(config,"raw",c);
    	if(idConfig!=-1){
    	JSONObject jConfig=getJSONConfig(c,idConfig);
    	if(jConfig!=null){
    	
    	// optString returns an empty string for a missing key, so any key absent from the file
    	// blanks that button's code.
    	BTN_POWER_OFF =jConfig.optString("power");
    			BTN_1 =jConfig.optString("num1");
    			BTN_2 =jConfig.optString("num2");
    			BTN_3 =jConfig.optString("num3");
    			BTN_4 =jConfig.optString("num4");
    			BTN_5 =jConfig.optString("num5");
    			BTN_6 =jConfig.optString("num6");
    			BTN_7 =jConfig.optString("num7");
    			BTN_8 =jConfig.optString("num8");
    			BTN_9 =jConfig.optString("num9");
    			BTN_0 =jConfig.optString("num0");
    			BTN_VOLUME_UP =jConfig.optString("volUp");
    			BTN_VOLUME_DOWN =jConfig.optString("volDown");
    			// For next and previous channel
    			BTN_CHANNEL_UP =jConfig.optString("chanUp");
    			BTN_CHANNEL_DOWN =jConfig.optString("chanDown");
    			BTN_MUTE =jConfig.optString("mute");

    			BTN_SOURCE =jConfig.optString("tvav");
    			// Jog Panel
    			BTN_INFO =jConfig.optString("info");
    			// BTN_TOOLS and BTN_MENU both come from "menu", and BTN_RETURN and BTN_EXIT both
    			// come from "exit". BTN_GUIDE is not read, so it keeps its previous value.
    			BTN_TOOLS =jConfig.optString("menu");//75
    			BTN_RETURN =jConfig.optString("exit");//88
    			BTN_MENU =jConfig.optString("menu");
    			BTN_ENTER =jConfig.optString("ok");
    			BTN_UP =jConfig.optString("up");
    			BTN_DOWN =jConfig.optString("down");
    			BTN_LEFT =jConfig.optString("left");
    			BTN_RIGHT =jConfig.optString("right");
    			BTN_EXIT =jConfig.optString("exit");
    			// COLOR BUTTON
    			BTN_RED =jConfig.optString("red");
    			BTN_GREEN =jConfig.optString("green");
    			BTN_YELLOW =jConfig.optString("yellow");
    			BTN_BLUE =jConfig.optString("blue");

    			// OTHER BUTTON
    			BTN_MEDIA =jConfig.optString("guide");
    			BTN_FORWARD =jConfig.optString("fastforward");//69
    			BTN_BACKWARD =jConfig.optString("back");//72
    			BTN_RECORD =jConfig.optString("record");//73
    			BTN_PAUSE =jConfig.optString("pause");//74
    			BTN_PLAY =jConfig.optString("play");//71
    			BTN_STOP =jConfig.optString("stop");//70
    			result=true;
    	}
    	}
    	
    	return result;
    }
    
    
    /**
     * Writes back the built-in codes, which also undoes any blanks or duplicates left by
     * setDataIR.
     */
    public void setDataAPI(){
			BTN_POWER_OFF = "2";
			BTN_1 = "4";
			BTN_2 = "5";
			BTN_3 = "6";
			BTN_4 = "8";
			BTN_5 = "9";
			BTN_6 = "10";
			BTN_7 = "12";
			BTN_8 = "13";
			BTN_9 = "14";
			BTN_0 = "17";
			BTN_VOLUME_UP = "7";
			BTN_VOLUME_DOWN = "11";
			// For next and previous channel
			BTN_CHANNEL_UP = "18";
			BTN_CHANNEL_DOWN = "16";
			BTN_MUTE = "15";

			BTN_SOURCE = "1";
			// Jog Panel
			BTN_INFO = "31";
			BTN_TOOLS = "75";
			BTN_GUIDE = "79";
			BTN_RETURN = "88";
			BTN_MENU = "26";
			BTN_ENTER = "104";
			BTN_UP = "96";
			BTN_DOWN = "97";
			BTN_LEFT = "101";
			BTN_RIGHT = "98";
			BTN_EXIT = "45";
			// COLOR BUTTON
			BTN_RED = "108";
			BTN_GREEN = "20";
			BTN_YELLOW = "21";
			BTN_BLUE = "22";

			// OTHER BUTTON
			BTN_FORWARD = "69";
			BTN_PAUSE = "74";
			BTN_BACKWARD = "72";
			BTN_RECORD = "73";
			BTN_PLAY = "71";
			BTN_STOP = "70";
			BTN_MEDIA = "140";
    }


	@Override
	public String getSource()
	{
		return BTN_SOURCE+"";
	}


	@Override
	public String getOptions()
	{
		// In IR mode BTN_TOOLS holds the "menu" code, so this returns the same value as getMenu.
		return BTN_TOOLS+"";
	}
	
  /**
   * Stays null until init's thread has assigned a sender.
   */
  public Sender getSender()
  {
    return mSender;
  }
	
    
}
