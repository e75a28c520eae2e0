package com.main;

import com.common.Constants;

// Static helpers that turn light and sensor type codes into their display names.
public class BusCom implements Constants {
	
	private String pendingText = "";
	
	private String ipAddress = "192.168.10.1";
	
	private static String lightTypeName(int type, int light_variant, int multi_type){
		String tName = "";
		boolean RGBW_RGB = true;
		if(-1 == type) {
			tName = "ANR"; //Addressed But Not Replied (ANR)
			return tName;
		} else if(0 == type) {
			// A plain type 0 is renamed by its variant: 0 gives SL-SW, 1 SL-PLUG, 4 SL-FAN, any
			// other SL-DSW.
			if(-1 == light_variant) {
				// The ANR check has already passed, so this -1 falls to the default and yields
				// "SL-UN", not "ANR".
				type = -1;
			} else if(0 == light_variant) {
				type = 100;
			} else if(1 == light_variant) {
				type = 107;
			} else if(4 == light_variant) {
				type = 102;
			} else {
				type = 101;
			}
		} else if(8 == type) {
			// Only for type 8 does multi_type matter: 2 gives SL-WCT, anything else SL-RGBC.
			if(2 == multi_type) {
				RGBW_RGB = false;
			}
			type = 8;
		}
		switch (type) {
		case(100):
			tName = "SL-SW";
			break;
		case(101):
			tName = "SL-DSW";
			break;
		case(102):
			tName = "SL-FAN";
			break;
		case(103):
			tName = "SL-CMC";
			break;
		case(104):
			tName = "SL-DLC";
			break;
		case(105):
			tName = "SL-IRB";
			break;
		case(106):
			tName = "SL-AIRC";
			break;
		case(107):
			tName = "SL-PLUG";
			break;
		case(108):
			tName = "SL-WLC";
			break;
		case(8):
			if(RGBW_RGB) {
				tName = "SL-RGBC";
			} else {
				tName = "SL-WCT";
			}
			break;
		case(6):
			tName = "SL-LEDM";
			break;
		case(255):
			tName = "SL-MULTI";
			break;
		default:
			tName = "SL-UN";
		}
		
    	return tName;
	}
	
	private static String sensorTypeName (int type){
		String tName = "";
		switch (type) {
		case(-1):
		// For sensors 255 also means ANR, whereas a light of type 255 is "SL-MULTI".
		case(255):
			tName = "ANR"; //Addressed But Not Replied (ANR)
			break;
		case(0):
			tName = "SEN-GEN";
			break;
		case(1):
			tName = "SEN-SWITCH";
			break;
		case(2):
			tName = "SEN-ROTARY";
			break;
		case(3):
			tName = "SEN-OCC";
			break;
		case(4):
			tName = "SEN-LS";
			break;
		case(6):
			tName = "SEN-TS";
			break;
		case(7):
			tName = "SEN-HS";
			break;
		case(8):
			tName = "SEN-FS";
			break;
		case(9):
			tName = "SEN-PS";
			break;
		case(10):
			tName = "SEN-DOOR";
			break;
		case(11):
			tName = "SEN-WS";
			break;
		case(12):
			tName = "SEN-GAS";
			break;
		default:
			tName = "SEN-UN";
		}
    	return tName;
	}
	
}
