/*
 * Collects the app's numeric codes and settings in one interface: DALI-style command and query
 * bytes, bit masks for feature and status bytes, device type codes, memory offsets, version limits
 * and server addresses. Values are grouped by command family, and many families reuse the same
 * byte values, so a value has meaning only together with the family it is sent or read with. Every
 * field is implicitly public static final. All of them are compile-time constants except
 * BACKUP_DIRECTORY, which is built from the external storage path when the interface is first
 * initialised.
 */
package in.org.garnoria.buscom.main;

import android.os.Environment;

public interface Constants {

	// Local Connection
	public static final String LOCAL_HTTP_OR_HTTPS = "http:/";
	// BO url
	public static final String SERVER_URL = "https://slcontrol.example";
	public static final String REGISTER_SERVER_URL = "https://customers.example";
	
	/**
	 * Declared without final, yet interface fields are always final, so this cannot be reassigned.
	 * As ints, -1 and OLD_DALI_NODE_ABSENT (255) differ; a byte 0xFF gives -1 when sign-extended
	 * and 255 when masked with 0xFF, so which constant matches depends on how the address was
	 * read.
	 */
	public static int DALI_NODE_ABSENT = -1; // DALI Node Address for Missing Node
	public static int OLD_DALI_NODE_ABSENT = 0xFF;
	/**
	 * MIN_MAIN 35 lies below MAX_MAIN 62, and MIN_SUB lies below MAX_SUB; all four are longs.
	 */
	public static final long DEVICE_VERSION_MAX_MAIN = 62;
	public static final long DEVICE_VERSION_MAX_SUB = 20201231;
	public static final long DEVICE_VERSION_MIN_MAIN = 35;
	public static final long DEVICE_VERSION_MIN_SUB = 20190601;
	
	public static final int NODE8_TYPE_WCT = 2;
	
	/**
	 * Milliseconds. How long CommonDialogUtils's progress dialog waits before it shows its title,
	 * message and close option.
	 */
	public static final long POP_UP_SHOW_WAIT_TIME = 4000;
	
	/**
	 * 0xFF here equals OLD_DALI_NODE_ABSENT, IR_QR_EXT_VER, RELEASE_NODE_ADDRESS,
	 * DALICMD102_QR_EXTD_VERSION_NO and DALICMD106_QR_EXT_VER, so the value alone does not tell
	 * which of these is meant.
	 */
	public static final int MULTI_FUNCTIONAL_DEVICE = 0xFF;
	
	public static final int DALI_PACKET_SPLIT_SIZE = 24;
	// Directory	
	public static final String BACKUP_DIRECTORY = Environment.getExternalStorageDirectory()+ "/SmartLivingConfigurator";
	
	public static final int IR_QR_EXT_VER = 0xFF;
	
	/**
	 * The WIFIMESH values are single bits from 0x08 to 0x80 in one byte, so they combine with OR
	 * and are tested with AND; for example 0x80 | 0x40 = 0xC0 has SUPPORTED and ENABLED set, and
	 * 0xC0 & WIFIMESH_MODE is 0.
	 */
	public static final int WIFIMESH_ENABLED = 0x40;
	public static final int WIFIMESH_ENABLE_AUTO_LINK = 0x08;
	public static final int WIFIMESH_ENABLE_HIDDEN_SSID = 0x10;
	public static final int WIFIMESH_MODE = 0x20;
	public static final int WIFIMESH_SUPPORTED = 0x80;
	

	/**
	 * The two reply flags differ only in the top bit 0x80; OR-ing either into a byte whose top bit
	 * is clear, such as 0x05, gives 0x85 or leaves 0x05.
	 */
	public static final int Flag_Reply_Expected = 0x80;
	public static final int Flag_Reply_Unexpected = 0x00;
	
	public static final int COLOUR_TEMPERATURE_TC = 0x02;
	
	// Generic Commands
    public static final int DALICMD_EN_DAPC_SEQ = 0x09;
    public static final int DALICMD_EN_WR_MEM = 0x81;
    
    /**
     * The sixteen store codes are 0x40 plus the scene number, so scene 10 is 0x40 + 10 = 0x4A.
     */
    public static final int DALICMD_STR_DTR2SCENE0 = 0x40;
    public static final int DALICMD_STR_DTR2SCENE1 = 0x41;
    public static final int DALICMD_STR_DTR2SCENE2 = 0x42;
    public static final int DALICMD_STR_DTR2SCENE3 = 0x43;
    public static final int DALICMD_STR_DTR2SCENE4 = 0x44;
    public static final int DALICMD_STR_DTR2SCENE5 = 0x45;
    public static final int DALICMD_STR_DTR2SCENE6 = 0x46;
    public static final int DALICMD_STR_DTR2SCENE7 = 0x47;
    public static final int DALICMD_STR_DTR2SCENE8 = 0x48;
    public static final int DALICMD_STR_DTR2SCENE9 = 0x49;
    public static final int DALICMD_STR_DTR2SCENE10 = 0x4A;
    public static final int DALICMD_STR_DTR2SCENE11 = 0x4B;
    public static final int DALICMD_STR_DTR2SCENE12 = 0x4C;
    public static final int DALICMD_STR_DTR2SCENE13 = 0x4D;
    public static final int DALICMD_STR_DTR2SCENE14 = 0x4E;
    public static final int DALICMD_STR_DTR2SCENE15 = 0x4F;
    
    public static final int DALICMD_REM_SCENE = 0x50;
    
    /**
     * Group g is 0x60 + g, so group 13 is 0x6D; the values 0x64 to 0x6B are also used by the SL_
     * type codes below.
     */
    public static final int DALICMD_ADD_TOGROUP0 = 0x60;
    public static final int DALICMD_ADD_TOGROUP1 = 0x61;
    public static final int DALICMD_ADD_TOGROUP2 = 0x62;
    public static final int DALICMD_ADD_TOGROUP3 = 0x63;
    public static final int DALICMD_ADD_TOGROUP4 = 0x64;
    public static final int DALICMD_ADD_TOGROUP5 = 0x65;
    public static final int DALICMD_ADD_TOGROUP6 = 0x66;
    public static final int DALICMD_ADD_TOGROUP7 = 0x67;
    public static final int DALICMD_ADD_TOGROUP8 = 0x68;
    public static final int DALICMD_ADD_TOGROUP9 = 0x69;
    public static final int DALICMD_ADD_TOGROUP10 = 0x6A;
    public static final int DALICMD_ADD_TOGROUP11 = 0x6B;
    public static final int DALICMD_ADD_TOGROUP12 = 0x6C;
    public static final int DALICMD_ADD_TOGROUP13 = 0x6D;
    public static final int DALICMD_ADD_TOGROUP14 = 0x6E;
    public static final int DALICMD_ADD_TOGROUP15 = 0x6F;
    
    public static final int DALICMD_REM_FMGROUP = 0x70;
    
    public static final int DALICMD_RESET = 0x20;
    
    public static final int DALICMD_STR_DTR2SADDR = 0x80;
    
    /**
     * The queries run without gaps from 0x90 to 0x9D and from 0xA0 to 0xA7; 0x9E, 0x9F and 0xA8 to
     * 0xAF have no name here.
     */
    public static final int DALICMD_QR_STATUS = 0x90;
    public static final int DALICMD_QR_CTRL_GEAR = 0x91;
    public static final int DALICMD_QR_LAMP_FAILURE = 0x92;
    public static final int DALICMD_QR_LAMP_PON = 0x93;
    public static final int DALICMD_QR_LIMIT_ERR = 0x94;
    public static final int DALICMD_QR_RESET_STT = 0x95;
    public static final int DALICMD_QR_MISSING_SADR = 0x96;
    public static final int DALICMD_QR_VERSION = 0x97;
    public static final int DALICMD_QR_DTR = 0x98;
    public static final int DALICMD_QR_DEVTYPE = 0x99;
    public static final int DALICMD_QR_PHYMINLVL = 0x9A;
    public static final int DALICMD_QR_PFAIL = 0x9B;
    public static final int DALICMD_QR_DTR1 = 0x9C;
    public static final int DALICMD_QR_DTR2 = 0x9D;
    
    public static final int DALICMD_QR_ACTUAL_LVL = 0xa0;
    public static final int DALICMD_QR_MAXLVL = 0xa1;
    public static final int DALICMD_QR_MINLVL = 0xa2;
    public static final int DALICMD_QR_PONLVL = 0xa3;
    public static final int DALICMD_QR_SFAILVL = 0xa4;
    public static final int DALICMD_QR_FADE = 0xa5;
    public static final int DALICMD_QR_MEMLVL = 0xa6;
    public static final int DALICMD_QR_DEVCFG = 0xa7;
    public static final int DALICMD_QR_SCENELVL = 0xb0;
    public static final int DALICMD_QR_GROUPS0_7 = 0xc0;
    public static final int DALICMD_QR_GROUPS8_15 = 0xc1;
    public static final int DALICMD_QR_RANDARDH = 0xc2;
    public static final int DALICMD_QR_RANDADRM = 0xc3;
    public static final int DALICMD_QR_RANDADRL = 0xc4;
    /**
     * 0xC5 also equals Node_DTR2 and DALISPLCMD103_DIRECT_WR_MEM.
     */
    public static final int DALICMD_RD_MEM_LOC = 0xc5;
    
    /**
     * The generic set codes put max before min (0x05, 0x06), while DALICMD103_SET_MINLVL 0x6B and
     * DALICMD103_SET_MAXLVL 0x6C are in the opposite order, so one family cannot be mapped onto
     * the other by a fixed offset.
     */
    public static final int DALICMD_SET_MAXLVL = 0x05;
    public static final int DALICMD_SET_MINLVL = 0x06;
    
    public static final int DALICMD_DEMO_BLINK = 0x23;
    public static final int DALICMD_DEMO_CCT = 0x24;
    public static final int DALICMD_DEMO_CMIX = 0x25;
    
    /**
     * The store codes 0x2A to 0x2F are contiguous; DALICMD_STR_DTR2MEMLVL (0x30) is listed after
     * DALICMD_STR_DTR2DEVCFG (0x31) although its value is lower.
     */
    public static final int DALICMD_STR_ACRPOW2DTR = 0x21;
    public static final int DALICMD_STR_DTR2MAXLVL = 0x2a;
    public static final int DALICMD_STR_DTR2MINLVL = 0x2b;
    public static final int DALICMD_STR_DTR2SFAILVL = 0x2c;
    public static final int DALICMD_STR_DTR2PONLVL = 0x2d;
    public static final int DALICMD_STR_DTR2FTIME = 0x2e;
    public static final int DALICMD_STR_DTR2FRATE = 0x2f;
    public static final int DALICMD_STR_DTR2DEVCFG = 0x31;
    public static final int DALICMD_STR_DTR2MEMLVL = 0x30; 
    
    public static final int COLOUR_TEMPERATURE_TC_WARMEST = 0x82;
    public static final int COLOUR_TEMPERATURE_TC_COOLEST = 0x80;
    
    /**
     * The IR codes form two blocks, 0xE0 to 0xE8 for the non-query codes and 0xF0 to 0xF3 for
     * queries; IR_Run_CodeSeq (0xE4) sits between the learn and store codes, and
     * IR_Store_KEYCODE_STS (0xE5) equals SLCMD104_RESET_PW and DALICMD106_STR_DTR2FAV.
     */
    public static final int IR_Start_Learn = 0xe0;
    public static final int IR_Stop_Learn = 0xe1;
    public static final int IR_Test_Learned = 0xe2;
    public static final int IR_Store_Learned = 0xe3;
    
    public static final int IR_Store_KEYCODE_STS = 0xe5;
    public static final int IR_Store_KEYSEQ_Val = 0xe6;
    public static final int IR_Store_CODE_NAME = 0xe7;
    
    public static final int IR_Run_CodeSeq = 0xe4;
    public static final int IR_Run_IRCODE = 0xe8;
    
    public static final int IR_QR_Learned = 0xf0;
    public static final int IR_QR_KEYCODE_STS = 0xf1;
    public static final int IR_QR_KEYSEQ = 0xf2;
    public static final int IR_QR_IRCODE_NAME = 0xf3;         
    

    /**
     * The SL_ type codes from 0x64 (switch) to 0x6B (plug) run without gaps and equal
     * DALICMD_ADD_TOGROUP4 to DALICMD_ADD_TOGROUP11; SL_SCHEDULAR and SL_IR_Cntrl sit apart at
     * 0xC8 and 0xC9.
     */
    public static final int SL_FAN_Cntrl = 0x66;
    public static final int SL_Dimmable_Switch = 0x65;
    public static final int SL_Switch = 0x64;
	public static final int SL_Curtain_Motor_Cntrl = 0x67;
	public static final int SL_Door_Latch_Cntrl = 0x68;
	
	public static final int SL_AC = 0x6A;
	public static final int SL_IR_Blaster = 0x69;
	public static final int SL_PLUG = 0x6B;
	
	public static final int SL_IR_Cntrl = 0xC9;
	public static final int SL_SCHEDULAR = 0xC8;
    
	/**
	 * Time_Short is one third of Time_Default, 40 against 120.
	 */
	public static final int Time_Short = 40;
	public static final int Time_Default = 120;
	
	public static final int SLCMD104_RESET_PW = 0xE5;
	
	public static final int RESET_SUCCESS = 0xAA;
	
	/**
	 * 0x3C fills the one gap in the DALICMD103 query run between DALICMD103_QR_RADDR_L (0x3B) and
	 * DALICMD103_QR_APP_CTRL (0x3D).
	 */
	public static final int DALICMD103_READ_MEM_LOC = 0x3C;
    
    /**
     * Each controller offset is the matching node offset plus 0x0A: description 0x0F to 0x19,
     * build 0x1F to 0x29, version 0x39 to 0x43. In both layouts build follows description by 0x10,
     * and version follows build by 0x1A.
     */
    public static final int PSM_MEMORY_BANK0 = 0x00;
    public static final int PSM_MEMORY_BANK2 = 0x02;
    public static final int PSM_CONTROLLER_DESCRIPTION_DETAIL_LOC = 0x19;
    public static final int PSM_NODE_DESCRIPTION_DETAIL_LOC = 0x0F;
    public static final int PSM_CONTROLLER_BUILD_DETAIL_LOC = 0x29;
    public static final int PSM_NODE_BUILD_DETAIL_LOC = 0x1F;
	public static final int PSM_CONTROLLER_VERSION_DETAIL_LOC = 0x43;
	public static final int PSM_NODE_VERSION_DETAIL_LOC = 0x39;
	/**
	 * The name and location offsets are 0x20 apart, with location at 0xB8 before name at 0xD8, and
	 * they carry no controller or node prefix.
	 */
	public static final int PSM_NAME_DETAIL_LOC = 0xD8;
    public static final int PSM_LOCATION_DETAIL_LOC = 0xB8;
    
    public static final int RELEASE_NODE_ADDRESS = 0xFF;
	
	public static final int DALISPLCMD103_TERMINATE = 0x00;
	public static final int DALISPLCMD103_INITIALISE = 0x01;
	public static final int DALISPLCMD103_WR_MEM_LOC = 0x20;
	public static final int DALISPLCMD103_WR_N0_REPLY = 0x21;
	
	
	
	/**
	 * DTRn is 0x30 + n, so DTR2 is 0x32.
	 */
	public static final int DALISPLCMD103_DTR0 = 0x30;
	public static final int DALISPLCMD103_DTR1 = 0x31;
	public static final int DALISPLCMD103_DTR2 = 0x32;
	
	/**
	 * 0xC7 equals Node_Write_Memory_Location and 0xC5 equals Node_DTR2, so the same byte names
	 * different commands in these two families.
	 */
	public static final int DALISPLCMD103_DTR1_DTR0 = 0xc7;
	public static final int DALISPLCMD103_DTR2_DTR1 = 0xc9;
	public static final int DALISPLCMD103_DIRECT_WR_MEM = 0xC5;
	
    // DALI NODE
    public static final int Node_Terminate = 0xA1;
    /**
     * Every Node_ value is odd (0xA1, 0xA3, 0xA5, 0xC1, 0xC3, 0xC5, 0xC7 and 0x55), and the DTR
     * values step 0xA3, 0xC3, 0xC5.
     */
    public static final int Node_Enable_Device_Type = 0xC1;
    public static final int Node_Initialize = 0xA5;
    public static final int Node_DTR = 0xA3;
    public static final int Node_DTR1 = 0xC3;
    public static final int Node_DTR2 = 0xC5;
    public static final int Node_Write_Memory_Location = 0xC7;
    public static final int Node_Write_Unlock = 0x55; 
    
    // Node QR Commands
    
    public static final int Node_QR_Scene0 = 0xb0;
    /**
     * Node_QR_Scene0 above is 0xB0 and each next scene adds 1, up to 0xBF for scene 15; 0xB0 also
     * equals DALICMD_QR_SCENELVL.
     */
    public static final int Node_QR_Scene1 = 0xb1;
    public static final int Node_QR_Scene2 = 0xb2;
    public static final int Node_QR_Scene3 = 0xb3;
    public static final int Node_QR_Scene4 = 0xb4;
    public static final int Node_QR_Scene5  = 0xb5;
    public static final int Node_QR_Scene6 = 0xb6;
    public static final int Node_QR_Scene7 = 0xb7;
    public static final int Node_QR_Scene8  = 0xb8;
    public static final int Node_QR_Scene9 = 0xb9;
    public static final int Node_QR_Scene10 = 0xba;
    public static final int Node_QR_Scene11 = 0xbb;
    public static final int Node_QR_Scene12 = 0xbc;
    public static final int Node_QR_Scene13 = 0xbd;
    public static final int Node_QR_Scene14 = 0xbe;
    public static final int Node_QR_Scene15 = 0xbf;
    
    
    // DALI CMD103
    
	public static final int DALICMD103_IDENTIFY_DEV = 0x00;
	public static final int DALICMD103_RST_PC_SEEN = 0x01;
	public static final int DALICMD103_RST = 0x10;
	public static final int DALICMD103_RST_MEM_BANK = 0x11;
	public static final int DALICMD103_EN_WR = 0x15;
	public static final int DALICMD103_SET_SHRTADDR = 0x14;
    
	public static final int DALICMD103_DISABLE_CTRLER = 0x17;
    public static final int DALICMD103_EN_CTRLER = 0x16;
    public static final int DALICMD103_SET_OPR_MODE = 0x18;
    public static final int DALICMD103_DISABLE_PCSEEN = 0x20;
    public static final int DALICMD103_EN_PCSEEN = 0x1F;
    public static final int DALICMD103_START_QMODE = 0x1D;
    public static final int DALICMD103_STOP_QMODE = 0x1E;
    public static final int DALICMD103_SET_DEVCFG = 0x21;
    /**
     * Add and remove each use two codes, for groups 0 to 15 and 16 to 31 (0x19/0x1A and
     * 0x1B/0x1C), while the queries below split the same 32 groups into four codes of eight, 0x40
     * to 0x43.
     */
    public static final int DALICMD103_RM_CGRPS_0_15 = 0x1B;
	public static final int DALICMD103_RM_CGRPS_16_31 = 0x1C;
	public static final int DALICMD103_ADD_CGRPS_0_15 = 0x19;
	public static final int DALICMD103_ADD_CGRPS_16_31 = 0x1A;
	
	/**
	 * SET_MINLVL 0x6B and SET_MAXLVL 0x6C pair by name with the queries DALICMD103_QR_MINLVL 0x8E
	 * and DALICMD103_QR_MAXLVL 0x8F.
	 */
	public static final int DALICMD103_SET_TEST_IP_VAL = 0x6A;
	public static final int DALICMD103_SET_MINLVL = 0x6B;
	public static final int DALICMD103_SET_MAXLVL = 0x6C;
	public static final int DALICMD103_SET_ALERTS = 0x6D;
	public static final int DALICMD103_DISABLE_INST = 0x63;
	
	public static final int DALICMD103_EN_INST = 0x62;
	
	/**
	 * Instance group n is set with 0x64 + n and queried with 0x88 + n, so group 2 uses 0x66 and
	 * 0x8A.
	 */
	public static final int DALICMD103_SET_INST_GRP0 = 0x64;
	public static final int DALICMD103_SET_INST_GRP1 = 0x65;
	public static final int DALICMD103_SET_INST_GRP2 = 0x66;
	
	public static final int DALICMD103_SET_EVTSCH = 0x67;
	
	/**
	 * The device queries span 0x30 to 0x45 and the instance queries 0x80 to 0x8F; 0x32, 0x85 and
	 * 0x87 have no name.
	 */
	public static final int DALICMD103_QR_DEVSTS = 0x30;
	public static final int DALICMD103_QR_DEVERR = 0x31;
	public static final int DALICMD103_QR_MISS_SADDR = 0x33;
	public static final int DALICMD103_QR_VERSION = 0x34;
	public static final int DALICMD103_QR_NO_OF_INST = 0x36;
	/**
	 * DALICMD103_QR_DTR0 (0x35) lies between QR_VERSION 0x34 and QR_NO_OF_INST 0x36, so the DTR
	 * queries are not contiguous: DTR1 and DTR2 follow at 0x37 and 0x38.
	 */
	public static final int DALICMD103_QR_DTR0 = 0x35;
	public static final int DALICMD103_QR_DTR1 = 0x37;
	public static final int DALICMD103_QR_DTR2 = 0x38;
	
	public static final int DALICMD103_QR_RADDR_H = 0x39;
	public static final int DALICMD103_QR_RADDR_M = 0x3A;
	public static final int DALICMD103_QR_RADDR_L = 0x3B;
	
	public static final int DALICMD103_QR_APP_CTRL = 0x3D;
	public static final int DALICMD103_QR_OPR_MODE = 0x3E;
	public static final int DALICMD103_QR_QSC_MODE = 0x3F;
	
	public static final int DALICMD103_QR_CGRPS_0_7 = 0x40;
	public static final int DALICMD103_QR_CGRPS_8_15 = 0x41;
	public static final int DALICMD103_QR_CGRPS_16_23 = 0x42;
	public static final int DALICMD103_QR_CGRPS_24_31 = 0x43;
	
	public static final int DALICMD103_QR_DEVCFG = 0x45;
	public static final int DALICMD103_QR_PC_NOTIFY = 0x44;
	
	public static final int DALICMD103_QR_INST_TYPE = 0x80;
	public static final int DALICMD103_QR_RES = 0x81;
	public static final int DALICMD103_QR_INST_ERR = 0x82;
	public static final int DALICMD103_QR_INST_STS = 0x83;
	public static final int DALICMD103_QR_ALERTS = 0x84;
	public static final int DALICMD103_QR_IP_CTRL = 0x86;
	
	public static final int DALICMD103_QR_INST_GRP0 = 0x88;
	public static final int DALICMD103_QR_INST_GRP1 = 0x89;
	public static final int DALICMD103_QR_INST_GRP2 = 0x8A;
	public static final int DALICMD103_QR_EVTSCH = 0x8B;
	
	public static final int DALICMD103_QR_IP_VAL = 0x8C;
	public static final int DALICMD103_QR_IP_VAL_LATCH = 0x8D;
	
	public static final int DALICMD103_QR_MINLVL = 0x8E;
	public static final int DALICMD103_QR_MAXLVL = 0x8F;
    
    
    // DALICMD102 
    public static final int DALICMD102_QR_EXTD_VERSION_NO = 0xFF;
    
	// DALICMD106
    
    public static final int DALICMD106_STR_DTR2MODE = 0xE0;
    /**
     * Store and query codes do not pair by a fixed offset: mode uses 0xE0 and 0xF0, but fan is
     * stored with 0xE1 and queried with 0xF2, and temperature is stored with 0xE3 and queried with
     * 0xF1.
     */
    public static final int DALICMD106_STR_DTR2FAN = 0xE1;
    public static final int DALICMD106_STR_DTR2SWING = 0xE2;
    public static final int DALICMD106_STR_DTR2TMPR = 0xE3;
    public static final int DALICMD106_STR_DTR2SLEEP = 0xE4;
    public static final int DALICMD106_STR_DTR2FAV = 0xE5;
    public static final int DALICMD106_STR_DTR2ONT = 0xE6;
    public static final int DALICMD106_STR_DTR2OFT = 0xE7;
    
    public static final int DALICMD106_QR_MODE = 0xF0;
    public static final int DALICMD106_QR_SET_TMPR = 0xF1;
    public static final int DALICMD106_QR_FAN_STATE = 0xF2;
    public static final int DALICMD106_QR_SWING_STATE = 0xF3;
    public static final int DALICMD106_QR_ROOM_TMPR = 0xF4;
    public static final int DALICMD106_QR_COIL_TMPR = 0xF5;
    public static final int DALICMD106_QR_SLEEP_STATE = 0xF6;
    public static final int DALICMD106_QR_ONT = 0xF7;
    public static final int DALICMD106_QR_OFT = 0xF8;
    public static final int DALICMD106_QR_ERR_CODES = 0xF9;
    public static final int DALICMD106_QR_FEATURES = 0xFA;
    public static final int DALICMD106_QR_EXT_VER = 0xFF;
    
    public static final int DALICMD106_MODE_TURBO = 0x00;
    public static final int DALICMD106_MODE_AUTO = 0x01;
    public static final int DALICMD106_MODE_COOL = 0x02;
    public static final int DALICMD106_MODE_DRY = 0x03;
    public static final int DALICMD106_MODE_ECO = 0x04;
    public static final int DALICMD106_MODE_FAN = 0x05;
    public static final int DALICMD106_MODE_ICOOL = 0x06;
    public static final int DALICMD106_MODE_CUSTOM = 0x07;
    public static final int DALICMD106_MODE_HEAT = 0x08;
    public static final int DALICMD106_MODE_WTHR = 0x09;
    
    /**
     * The named fan values skip 1 and 4 (auto 0, low 2, mid 3, high 5, max 6), so a speed cannot
     * be reached by stepping up from low by one.
     */
    public static final int DALICMD106_FAN_AUTO = 0x00;
    public static final int DALICMD106_FAN_HIGH = 0x05;
    public static final int DALICMD106_FAN_LOW = 0x02;
    public static final int DALICMD106_FAN_MID = 0x03;
    public static final int DALICMD106_FAN_MAX = 0x06;
    
    /**
     * Positions 1 to 5 equal their number; 6 has no name, auto is 7 and max is 8.
     */
    public static final int DALICMD106_SWING_OFF = 0x00;
    public static final int DALICMD106_SWING_POS1 = 0x01;
    public static final int DALICMD106_SWING_POS2 = 0x02;
    public static final int DALICMD106_SWING_POS3 = 0x03;
    public static final int DALICMD106_SWING_POS4 = 0x04;
    public static final int DALICMD106_SWING_POS5 = 0x05;
    public static final int DALICMD106_SWING_AUTO = 0x07;
    public static final int DALICMD106_SWING_MAX = 0x08;
    
    /**
     * Sleep level n is n for 1 to 3, and 0 is off.
     */
    public static final int DALICMD106_SLEEP_OFF = 0x00;
    public static final int DALICMD106_SLEEP1 = 0x01;
    public static final int DALICMD106_SLEEP2 = 0x02;
    public static final int DALICMD106_SLEEP3 = 0x03;
    
    public static final int DALICMD106_FAV_GET = 0x00;
    public static final int DALICMD106_FAV_SET = 0x01;
    
    /**
     * The set range is 0x10 to 0x1F inclusive, 16 to 31 in decimal, with the default 0x18 (24)
     * inside it.
     */
    public static final int DALICMD106_SET_TMPR_MIN = 0x10;
    public static final int DALICMD106_SET_TMPR_MAX = 0x1F;
    public static final int DALICMD106_SET_TMPR_DEFAULT = 0x18;
    
    /**
     * Each SUPPORTED flag is one bit, and the eight flags fill a byte, so a features byte of 0x81
     * has MODE (0x01) and SETTMPR (0x80) set and all others clear.
     */
    public static final int DALICMD106_SUPPORTED_MODE = 0x01;
    public static final int DALICMD106_SUPPORTED_FANSPEED = 0x02;
    public static final int DALICMD106_SUPPORTED_POS = 0x04;
    public static final int DALICMD106_SUPPORTED_FAV = 0x08;
    public static final int DALICMD106_SUPPORTED_TIMERS = 0x10;
    public static final int DALICMD106_SUPPORTED_SMART = 0x20;
    public static final int DALICMD106_SUPPORTED_ROOMTMPOR = 0x40;
    public static final int DALICMD106_SUPPORTED_SETTMPR = 0x80;
    
    /**
     * Mode bits match 1 << mode only for turbo, dry, eco and fan. Auto (mode 1) has bit 0x04, cool
     * (mode 2) has 0x02, heat (mode 8) and WTHR (mode 9) use 0x80 and 0x40, and ICOOL and CUSTOM
     * have no bit, so each bit has to be taken by name.
     */
    public static final int DALICMD106_SUPPORTED_MODE_AUTO = 0x04;
    public static final int DALICMD106_SUPPORTED_MODE_COOL = 0x02;
    public static final int DALICMD106_SUPPORTED_MODE_HEAT = 0x80;
    public static final int DALICMD106_SUPPORTED_MODE_DRY = 0x08;
    public static final int DALICMD106_SUPPORTED_MODE_WTHR = 0x40;
    public static final int DALICMD106_SUPPORTED_MODE_FAN = 0x20;
    
    public static final int DALICMD106_SUPPORTED_MODE_ECO = 0x10;
    public static final int DALICMD106_SUPPORTED_MODE_TURBO = 0x01;
    
    public static final int DALICMD106_QR_FEATURES_MODES = 0x98;

	// DALI209
    public static final int DALICMD209_SET_TMP_TC = 0xe7;
    /**
     * DALICMD209_QUERY_COLOR_TYPE_FETURES and DALICMD209_QR_COL_TYPE are both 0xF9, so the two
     * names give the same code.
     */
    public static final int DALICMD209_SET_TEMPORARY_RGB_DIMLEVEL = 0xeb;
    public static final int DALICMD209_SET_TEMPORARY_RGBWAF_CONTROL = 0xed;
    
    public static final int DALICMD209_ACTIVE = 0xe2;
    
    public static final int DALICMD209_QUERY_COLOR_TYPE_FETURES = 0xf9;
    public static final int DALICMD209_QUERY_COLOR_TYPE_STATUS = 0xf8;
    public static final int DALICMD209_QUERY_RGBWAF_CONTROL = 0xfb;
    public static final int DALICMD209_QUERY_COLOR_VALUE = 0xfa;
    public static final int DALICMD209_QR_COL_TYPE = 0xf9;
    
    
    /**
     * XY_CAPABLE 0x01 and TC_CAPABLE 0x02 are the two low bits, and the four COLTYPE values are
     * single bits from 0x10 to 0x80, while NOFRGBWAF_SUPPORTED 0x60 covers two bits; for 0x62, &
     * 0x60 keeps 0x60 and & TC_CAPABLE gives 0x02.
     */
    public static final int DALI209_NOFP_SUPPORTED = 0x08;
    public static final int DALI209_COLTYPE_PN = 0x40;
    public static final int DALI209_COLTYPE_RGBWAF = 0x80;
    public static final int DALI209_COLTYPE_TC = 0x20;
    public static final int DALI209_COLTYPE_XY_COOR = 0x10;
    public static final int DALI209_NOFRGBWAF_SUPPORTED = 0x60;
    public static final int DALI209_TC_CAPABLE = 0x02;
    public static final int DALI209_XY_CAPABLE = 0x01;
    
    // DALI-106 logical control gear status Results
    public static final int DALI106_DLSTR_MSR_FAILED = 0x80;
    /**
     * Several status values share bits: MSR_FAILED and ERR_PCBBAD are both 0x80, ERR_MEMORY and
     * NLOG_DIMCURVE are both 0x40, ERR_MOTJAM and DIM_CURVE are both 0x20, and ERR_COILSEN 0x08
     * and ERR_ROOMSEN 0x10 lie inside the FFDTIME mask, so a bit's meaning depends on which status
     * result is being read.
     */
    public static final int DALI106_DLSTR_ERR_MEMORY = 0x40;
    public static final int DALI106_DLSTR_ERR_PCBBAD = 0x80;
    public static final int DALI106_DLSTR_NLOG_DIMCURVE = 0x40;
    public static final int DALI106_DLSTR_ERR_COILSEN = 0x08;
    public static final int DALI106_DLSTR_ERR_ROOMSEN = 0x10;
    public static final int DALI106_DLSTR_ERR_MOTJAM = 0x20;
    /**
     * FFDTIME is a five-bit mask, so a status of 0xA7 & 0x1F gives 0x07.
     */
    public static final int DALI106_DLSTR_FFDTIME = 0x1f;
    public static final int DALI106_DLSTR_DIM_CURVE = 0x20;
    
}
