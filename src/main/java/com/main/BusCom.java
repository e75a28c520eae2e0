package com.main;

import com.common.Constants;
import com.common.DimmingArray;


public class BusCom implements Constants {

	private String baseUrl="garnoria.org.in";
	private String url="192.168.10.1";
	
	private String cid = "";
	private String pid="";
	private String bid="";
	private String uuid="";
	private String userAccessToken="";
	private String cmdUrl = "/slbus/dlmcmd/";
	private String libVersion = "2.1.0";
	

	private String param1="";

	private boolean enabled=false;
	
	private NetworkCommunication cobj;
	
	public BusCom(NetworkCommunication obj)
	{
		cobj = obj;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}


	
	public String getLibVersion(String dummyparam) {
		return "{\"version\":\""+libVersion+"\", \"status\":\"pass\"}";
	}
	
	public String getLibVersion() {
		return "{\"version\":\""+libVersion+"\", \"status\":\"pass\"}";
	}

	public String getCmdURL() {
		return cmdUrl;
	}

	public void setCmdURL(String cmdUrl) {
		this.cmdUrl = cmdUrl;
	}
	
	private boolean isEnabled() {
		return enabled;
	}


	public String getUserAccessToken() {
		return userAccessToken;
	}

	public void setUserAccessToken(String userAccessToken) {
		this.userAccessToken = userAccessToken;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	

	public void setParam1(String par1) {
		this.param1 = par1;
	}

	
	// Converts a "NN%" string to a level in the range 0..254
	private static String percentToLevel(String sPer)
	{
		int nVal = 0;
		double dPer = 0.0f;
		try
		{
			// Text after '%' is ignored ("50%x" gives 127); null, no '%', a bad number or out of
			// range all return "".
			if(sPer.length()>0 && sPer.contains("%"))
			{
				String []sVal = sPer.split("\\%");
				nVal = Integer.parseInt(sVal[0]);
				if(nVal>=0  && nVal <=100)
				{
					// Scales 0..100 onto 0..254 and rounds: 50% gives 127, 33% gives 84 (83.82).
					dPer = (double) (nVal) * 254 / 100;
					return ""+(int) Math.round(dPer);
					
				}
				else
					return "";
			}
			else
				return "";

	 	}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
	}
	
	// Looks up the dimming value for a "NN%" string
	private static String percentToDimmingValue(String sPer)
	{
		int nVal = 0;
		try
		{
			if(sPer.length()>0 && sPer.contains("%"))
			{
				String []sVal = sPer.split("\\%");
				nVal = Integer.parseInt(sVal[0]);
				if(nVal>=0  && nVal <=100)
				{
					// Indexes the table directly by percent, so dimmingLevels needs 101 entries; a
					// shorter table throws and yields "".
					return DimmingArray.dimmingLevels[nVal]+"";
				}
				else
					return "";
			}
			else
				return "";

	 	}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
	}
	
	// Packs the decimal digits into 4-bit nibbles, last digit in the highest nibble
	private static int decimalToHex(String decNo)
	{
		int n = Integer.parseInt(decNo);
		int result = 0;
		while(n != 0)
		{
			// Digits come out reversed, one per nibble: "123" gives 0x321 (801) and "120" gives
			// 0x021; "0" gives 0.
			result = (result << 4) + n % 10;
			n = n/10;
		}
		return result;
	}
	
	
	private static String validateIntInRange(String sVal, int low, int high)
	{
		try
		{
			if(sVal.length()>0)
			{
				int nVal = Integer.parseInt(sVal);
				// Bounds are inclusive and the input string is returned unchanged, not
				// reformatted.
				if(nVal>=low  && nVal <=high)
					return sVal;
				else
					return "";
			}
			else
				return "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}


	private static String validateFourDigitNumber(String sVal, int low, int high)
	{
		try
		{
			// Requires exactly four characters, so "0042" passes, while "-123" fails the range
			// check.
			if(sVal.length()==4)
			{
				int nVal = Integer.parseInt(sVal);
				if(nVal>=0  && nVal <=9999) 
					return sVal;
				else
					return "";
			}
			else
				return "";

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	

	// Maps 0-9, A-Z, a-z, '-' and ' ' to the 6-bit values 0..63
	private static int[] decodeSixBitValues(String encodedVal)
	{
		int sixBits[] = new int[encodedVal.length()];
		for(int j=0;j<encodedVal.length();j++){
			int data = encodedVal.charAt(j);
			// A character of 47 or below other than '-' and ' ' leaves its slot at 0, the same as
			// '0'.
			if(data > 96){
				data -= 61;
				sixBits[j]= data;
			}
			else if(data > 64){
				data -= 55;
				sixBits[j]= data;
			}
			else if(data > 47){
				data -= 48;
				sixBits[j]= data;
			}
			else if(data == 45){
				sixBits[j]= 62;
			}
			else if(data == 32){
				sixBits[j]= 63;
			}
		}
		return sixBits;
	}
	
	// Maps the first eight 6-bit values back to their characters
	private static String encodeSixBitValues(int sixBits[])
	{
		String encodedText="";
		// Reads exactly eight values, so a shorter array throws; values above 63 add no character.
		for(int i=0;i<8;i++)
		{
			if(sixBits[i] < 10){
				encodedText += (char) (sixBits[i]+48);
			}
			else if(sixBits[i] < 36){
				encodedText += (char) (sixBits[i]+55);
			}
			else if(sixBits[i] < 62){
				encodedText += (char) (sixBits[i]+61);
			}
			else if(sixBits[i] == 62){
				encodedText += '-';
			}
			else if(sixBits[i] == 63){
				encodedText += ' ';
			}
		}
		return encodedText;
	}
}
