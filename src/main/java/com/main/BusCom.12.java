package com.main;

import com.common.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the command packets for SL-IRB requests and keeps the device address and command path
 * next to the network link used with them.
 */
public class BusCom implements Constants{
	private String deviceAddress = "192.168.10.1";
	private String message = "";
	private String commandPath = "/slbus/dlmcmd/";
	private NetworkCommunication networkCommunication;
	
	// Turns an SL-IRB request into DaliphyPkt frames and fills the response with status and messages.
	private List<DaliphyPkt> buildPackets(JSONObject res, JSONObject json, int IRB, int d, List<DaliphyPkt> dalipchy_cmds, DaliphyPkt pktobj)throws JSONException
	{
		int  ipto = 0;
		int repeat =0;
		// json is changed in place: request values are replaced by reply tags or "Invalid Value",
		// and the same dalipchy_cmds list passed in is appended to and returned. Every "%04d" tag
		// is the list size right after its packet is added, so it counts packets the caller added
		// before this call and packets from earlier sections here. A missing "SL-IRB" object
		// throws JSONException out of this method.
		JSONObject jobj = json.getJSONObject("SL-IRB");
		DaliphyPkt objpkt = new DaliphyPkt();
		List<DaliphyPkt> dalipchy_cmds2 = new ArrayList<DaliphyPkt>();			

		
		if(jobj.has("buttons"))
		{
			Object value=jobj.get("buttons");
			String valtype=(value instanceof JSONArray? "array" : value instanceof String? "string" : "unknow");
			if (valtype.equals("string")){
				if("?".equals(jobj.getString("buttons"))){
					
					// A "?" query sets the address to 2+1 before the four reads. Each read packet
					// targets IRB*2+1, which is always odd (IRB 4 gives 9).
					dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
					dalipchy_cmds.add(objpkt.create(d, 163, 2+1, 0, 120));

					String store="";
					for (repeat=0;repeat<=3;repeat++)
					{
						dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
						// Each read is tagged with its 1-based position in the list. Starting from
						// an empty list, the tags are btcnt0c0003 through btcnt3c0006.
						store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
					}
		
					// store has no '%', so joining it onto the format string is harmless. Example
					// result: "qrirbut0006btcnt0c0003btcnt1c0004btcnt2c0005btcnt3c0006".
					jobj.put("buttons", String.format("qrirbut%04d"+store,dalipchy_cmds.size()));
				}
				else
				{
					jobj.put("buttons", "Invalid Value");
					res.put("status","fail");
					res.put("msg","buttons has invalid value");
				}
			}
			else if (valtype.equals("array")){
				JSONArray arr = jobj.getJSONArray("buttons");
				JSONArray newarr= new JSONArray();
				for(repeat=0;repeat<arr.length();repeat++)
				{
					ipto=arr.getInt(repeat);
					dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
					// Six reads start at address ipto*8+7+2 for each listed button, so button 2
					// starts at 25. Array entries are not range-checked here.
					dalipchy_cmds.add(objpkt.create(d, 163, ipto*8+7+2, 0, 120));
					
					String store="";
					for (int p=0; p<=5;p++)
					{
						dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
						store= store+String.format("btcnt%dc%04d",p,dalipchy_cmds.size());
					}
					JSONObject jj= new JSONObject();
					jj.put("address",ipto);
					
					jj.put("name", String.format("qrirbnam%04d"+store,dalipchy_cmds.size()));
					newarr.put(repeat,jj);			
				}
				jobj.put("buttons", newarr);
			}
			else
			{
				jobj.put("buttons", "Invalid Value");
				res.put("status","fail");
				res.put("msg","buttons has invalid value");
			}
		}
		
		if(jobj.has("rem_button"))
		{
			JSONObject jrem=jobj.getJSONObject("rem_button");
			if(jrem.has("button"))
			{
				ipto= jrem.getInt("button");
				int flag=0;
				int rtnval=0;
				// index is the first of this button's address slots, so button 3 uses 31, 32 and
				// 33. The 0..29 check below keeps index within 7..239.
				int index=ipto*8+7;
				// A negative result from clampToRange is treated as rejection. In every other case
				// flag holds the returned value.
				if((flag = clampToRange(ipto, 0, 29))<0)
				{
					jrem.put("button", "Invalid Value");
					res.put("status","fail");
					res.put("msg","button has invalid value");
				}
				else
				{
					if(jrem.has("memory_pointer"))
					{
						int loop = ipto/8;
						dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
						// There is one memory pointer byte per eight buttons, at address ipto/8+3,
						// so button 10 reads address 4.
						dalipchy_cmds.add(objpkt.create(d, 163, loop+3, 0, 120));						
						dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
						jrem.put("memory_pointer",String.format("Pktno%04d",dalipchy_cmds.size()));
					}
					if(jrem.has("create"))
					{
						// Status starts as "fail" and only becomes "pass" when every create field
						// checks out.
						res.put("status","fail");
						JSONObject jcreate = jrem.getJSONObject("create");
						int bg_image=0;
						if(jcreate.has("bg_image"))
						{
							bg_image=jcreate.getInt("bg_image");
							// This check must stay first, because a valid bg_image resets flag to
							// 0. Later failures set flag to -1 and are not cleared after that.
							if((rtnval = clampToRange(bg_image, 0, 63))>=0){flag=0;}
							else
							{
								jcreate.put("bg_image", "Invalid Value");
								res.put("msg","bg_image has invalid value");
								flag =-1;
							}
						}
						else
						{
							res.put("msg","Wrong Format");
							flag=-1;
						}
						int fg_image=0;
						int fg_image_align=0;
						if(jcreate.has("fg_image"))
						{
							JSONObject jfg=jcreate.getJSONObject("fg_image");
							
							if(jfg.has("image"))
							{
								fg_image=jfg.getInt("image");
								// Values of 255 and above skip the 0..63 check. After &0x3f below,
								// 255 is sent as 63.
								if(fg_image>=255){}
								else if((rtnval = clampToRange(fg_image, 0, 63))>=0){}
								else
								{
									jfg.put("fg_image", "Invalid Value");
									res.put("msg","fg_image has invalid value");
									flag =-1;
								}
							}
							if(jfg.has("alignment"))
							{
								String align=jfg.getString("alignment");
								if (align.equals("left"))
									fg_image_align=0;
								else if (align.equals("right"))
									fg_image_align=1;
								else if (align.equals("center"))
									fg_image_align=2;
								else if (align.equals("top"))
									fg_image_align=3;								
								else
								{
									jfg.put("alignment", "Invalid Value");
									res.put("msg","fg_image alignment has invalid value");
									flag =-1;
								}
							}
						}
						
						String jb_name="";
						int button_align=0;
						if(jcreate.has("button_name"))
						{
							JSONObject jbname=jcreate.getJSONObject("button_name");
							
							if(jbname.has("name"))
							{
								jb_name=jbname.getString("name");
								if(jb_name.length()>8)
								{
									jbname.put("button_name", "Invalid Value");
									res.put("msg","button_name should of max 8 char");
									flag =-1;
								}
							}	
							if(jbname.has("alignment"))
							{
								String align=jbname.getString("alignment");
								if (align.equals("left"))
									button_align=0;
								else if (align.equals("right"))
									button_align=1;
								else if (align.equals("center"))
									button_align=2;
								else if (align.equals("below"))
									button_align=3;								
								else
								{
									jbname.put("alignment", "Invalid Value");
									res.put("msg","button_name alignment has invalid value");
									flag =-1;
								}
							}
						}
						
						if (flag ==0)
						{
							res.put("status","pass");

							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 163, 2, 0, 120));
							// Each write frame here goes out twice, first with 40 and then with
							// 120 as the last argument. The pair is kept together and in this
							// order throughout the method.
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 199, 0x55, 0x80, 120));
							int mem =ipto/8;
							int off=ipto%8;
							// A missing create.memory_pointer throws JSONException after res has
							// already been set to "pass".
							int valp =jcreate.getInt("memory_pointer");
							// clear this button's bit in the memory pointer byte
							valp=valp&(255-(1<<off));
							dalipchy_cmds.add(objpkt.create(d, 163, mem+3, 0, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 199, valp, 0x80, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));
							// Shift binds tighter than & and |, so this is (bg & 0x3f) | (align <<
							// 6). bg 5 with center (2) gives 133.
							dalipchy_cmds.add(objpkt.create(d, 199, bg_image&0x3f|fg_image_align<<6, 0x80, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 163, index+1, 0, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 199, fg_image&0x3f|button_align<<6, 0x80, 120));
							
							
							if(jb_name.length()>0)
							{
								int [] str = new int[8];
								int [] nm= decodeSixBitValues (jb_name);	
								
								for (int r=0;r<8;r++){
									// Unused name slots stay 0xff.
									str[r]=0xff;}

								for (int r=0;r<nm.length;r++){
									str[r]=nm[r];}
									
								// Eight six-bit slots are packed into six bytes. Slots 6 and 7 are
								// split into 2-bit pieces placed in the top bits of bytes 1-3 and
								// 4-6. With a name of six or fewer characters, slots 6 and 7 are
								// 0xff, so each byte gets 0xC0 ORed in.
								int str_1=(str[0])|(str[6]&0x03)<<6;
								int str_2=(str[1])|(str[6]&0x0c)<<4;
								int str_3=(str[2])|(str[6]&0x30)<<2;
								int str_4=(str[3])|(str[7]&0x3)<<6;
								int str_5=(str[4])|(str[7]&0x0c)<<4;
								int str_6=(str[5])|(str[7]&0x30)<<2;
								
								dalipchy_cmds.add(objpkt.create(d, 163, index+2, 0, 120));									
								dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));							
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));										
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));	
								
								dalipchy_cmds.add(objpkt.create(d, 199, str_1, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_2, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_3, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_4, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_5, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_6, 0x80, 120));
							}
						}

					}
					if(jrem.has("assign"))
					{
						JSONObject jassign=jrem.getJSONObject("assign");
						int codeindex=0;
						int totalassign=0;
						if(jassign.has("code_index"))
						{
							codeindex=jassign.getInt("code_index");
							if((rtnval=clampToRange(codeindex, 0, 254))<0)
							{
								jassign.put("code_index", "Invalid Value");
								res.put("status","fail");
								res.put("msg","code_index has invalid Value");
							}
							else
							{
								if(jassign.has("total_assigned_code"))
								{
									totalassign=jassign.getInt("total_assigned_code");
									if((rtnval = clampToRange(totalassign, 0, 7))<0)
									{
										jassign.put("total_assigned_code", "Invalid Value");
										res.put("status","fail");
										res.put("msg","total_assigned_code has invalid Value");
									}
									else
									{	
										// total_assigned_code 0..7 becomes 0..14. For example,
										// total 3 gives data 6, and the first write goes to 5.
										int data= totalassign<<1;
										dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
										if(data>=2)
										{
											dalipchy_cmds.add(objpkt.create(d, 197, data-1, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, 163, 1, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
											dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
										}
										else
										{
											dalipchy_cmds.add(objpkt.create(d, 197, data, 0, 120));
										}
										dalipchy_cmds.add(objpkt.create(d, 163, codeindex, 0, 120));
										dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
										dalipchy_cmds.add(objpkt.create(d, 163, 0, 0, 120));
										dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
										
									}
									
								}
								else
								{
									res.put("msg","Wrong Format");
									res.put("status","fail");		
								}
							}
						}
						else
						{
							res.put("msg","Wrong Format");
							res.put("status","fail");								
						}
						
					}
					if(jrem.has("delay_time"))
					{
						JSONObject jdelay= jrem.getJSONObject("delay_time");
						int codeindex=0;
						String delay_str;
						if(jdelay.has("code_index"))
						{
							codeindex= jdelay.getInt("code_index");
							if((rtnval =clampToRange(codeindex, 0, 7))<0)
							{
								jdelay.put("code_index", "Invalid Value");
								res.put("status","fail");
								res.put("msg","code_index has invalid Value");
							}
							else
							{
								if(jdelay.has("delay_time"))
								{
									delay_str=jdelay.getString("delay_time");
									// "1.25Seconds" splits to "1.25". Text that is empty or cannot
									// be parsed leaves value_sec at -1, which the check below
									// rejects.
									String[] delay_str1 =delay_str.split("Seconds");
									double value_sec=-1;
									try
									{
										if(delay_str1[0].length()>0)
											value_sec=Double.parseDouble(delay_str1[0]);
									}catch(Exception e){
									e.printStackTrace();
									}
									int delay=(int)(value_sec*100);
								   // The accepted range is 0.25 to 63.75 s in 0.25 s steps. The
								   // cast truncates, so 0.3 gives 30, which fails the %25 test.
								   if (value_sec<=0||value_sec>63.75||delay%25>0)
									{
										jdelay.put("delay_time", "Invalid Value");
										res.put("status","fail");
										res.put("msg","delay_time has invalid Value");
									}
										
									else
									{
										if(jdelay.has("code_sequence"))
										{
											int[] btcnt = new int[16];
											JSONArray arr =jdelay.getJSONArray("code_sequence");
											for(int r=0;r<arr.length() && r<btcnt.length;r++)
											{
												btcnt[r]=arr.getInt(r);
											}
											int count=-1,i=0,loop=0;
											// count is the position of the first zero after entry
											// 0, minus one. [5,3,7,0] gives 2. With no zero, count
											// is 15.
											while(i<16)
											{
												count++;
												i++;
												if (i>=btcnt.length || btcnt[i]==0)
													break;
											}
											loop=codeindex;
											// Only codes that have a following code can take a
											// delay. With count 2, code_index 0..1 is accepted and
											// 2 is refused.
											if(count<=loop)
											{
												jdelay.put("code_index", "Invalid Value");
												res.put("status","fail");
												res.put("msg","Can't set time to last code");
												
											}
											else
											{	
												
												// Steps of 0.25 s: 125 (1.25 s) becomes 5, and 63.75
												// s becomes 255.
												delay=delay/25;
												dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
												dalipchy_cmds.add(objpkt.create(d, 197, codeindex*2+1, 0, 120));												
												dalipchy_cmds.add(objpkt.create(d, 163, delay, 0, 120));
												dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));																								
												dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
												dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
											}
										}
										else
										{
											res.put("msg","code_sequence missing");
											res.put("status","fail");	
										}
										
									}
								}
								else
								{
									res.put("msg","delay_time missing");
									res.put("status","fail");								
								}
							}
						}

					}
					
					if(jrem.has("assigned_code"))
					{
						String code_assign=jrem.getString("assigned_code");
						if("?".equals(code_assign)){
							dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));	
							
							String store="";	
														
							for (repeat=0;repeat<=0x0f;repeat++)
							{
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226+16, 0x80, 40));
								store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
							}
				
							jrem.put("assigned_code", String.format("qrirasgn%04d"+store,dalipchy_cmds.size()));
	 	
						}
						else
						{
							jrem.put("assigned_code", "Invalid Value");
							res.put("status","fail");
							res.put("msg","assigned_code has invalid Value");
						}
					}	
				
					if(jrem.has("code_sequence"))
					{
						dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
						dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));	
						dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
						
						String store="";			
				
						for (repeat=0;repeat<=0x0f;repeat++)
						{
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226+16, 0x80, 40));
							store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
						}
			
						jrem.put("code_sequence", String.format("qrirseq%04d"+store,dalipchy_cmds.size()));
				
					}
					
					if(jrem.has("delete_code"))
					{
						JSONObject jdel= jrem.getJSONObject("delete_code");
						int del_index=0;
						int[] btcnt= new int[16];
						if(jdel.has("index"))
						{	
							del_index=jdel.getInt("index");
							if ((rtnval=clampToRange(del_index, 0, 7))<0)
							{
								jdel.put("index", "Invalid Value");
								res.put("status","fail");
								res.put("msg","index has invalid Value");	
							}
							else
							{
							
								// A missing code_sequence throws JSONException out of this method.
								JSONArray arry = jdel.getJSONArray("code_sequence");
								for(int i=0; i<arry.length() && i<btcnt.length;i++)
								{
									btcnt[i]=arry.getInt(i);
								}
								int i=0,btcount=-1,found=-1;
								// i advances twice per pass, so entries are read as pairs. The
								// even entry is matched against index, and a zero odd entry ends
								// the list. If the same index appears twice, the last match wins.
								for (i=0;i<16;i++)
								{
									btcount++;
									if(del_index==btcnt[i])
									{
										found=i/2;
									}
									i++;
									if(btcnt[i]==0)
										break;
								}
								if(found>=0)
								{
									// Example [4,9,6,0]: btcount is 1. Deleting 6 gives
									// [4,0,ff,ff]. Deleting 4 shifts the pair down to [6,0,ff,ff].
									if (btcount==found)
									{
										btcnt[found<<1]=0xff;
										btcnt[(found<<1)+1]=0xff;
										if(found!=0)
											btcnt[((found-1)<<1)+1]=0;
									}
									else
									{
										for(i=found;i<btcount;i++)
										{
											btcnt[i<<1]=btcnt[(i+1)<<1];
											btcnt[(i<<1)+1]=btcnt[((i+1)<<1)+1];
										}
										btcnt[btcount<<1]=0xff;
										btcnt[(btcount<<1)+1]=0xff;
									}
									
									dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
									dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));	
									
									// Rewrites entries 0 through btcount*2 inclusive, which is
									// three entries when btcount is 1.
									for (i=0; i<=(btcount<<1);i++)
									{
										dalipchy_cmds.add(objpkt.create(d, 163, btcnt[i], 0, 120));
										dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
									}
									jdel.put("delete_code", "[]");
								}
								else
								{
									res.put("status","fail");
									res.put("msg","index value not found");	
								}
								
							}
						}
						else
						{
							res.put("status","fail");
							res.put("msg","Wrong Format");								
						}
						
					}
					
					if(jrem.has("button_details"))
					{
						JSONObject jbut = jrem.getJSONObject("button_details");
						JSONObject jbutfield = new JSONObject();
						JSONObject jbutmem= new JSONObject();
						// Only the presence of each key is checked here. None of the values are
						// read.
						flag=0;
						if (jbut.has("bg_image"))
						{	
						}
						else
							 flag=-1;
						
						if(jbut.has("fg_image"))
						{
							jbutfield=jbut.getJSONObject("fg_image");
							if (jbutfield.has("image"))
							{									
							}
							else{
								flag=-1;
							}
							if(jbutfield.has("alignment"))
							{
								
							}
							else{
								flag=-1;
							}
						}
						else
							flag=-1;
						 
						if(jbut.has("button_name"))
						{
							jbutmem= jbut.getJSONObject("button_name");
							if(jbutmem.has("name"))
							{
										
							}
							else
							{
								flag=-1;
							}
							if (jbutmem.has("alignment"))
							{
								
							}
							else
							{
								flag=-1;
							}
						}
						else
						{
							flag=-1;
						}
						if(flag==0)
						{
							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
							// The read right after setting the address is not tagged. Only the
							// following eight reads are tagged, as btcnt0 to btcnt7.
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							
							String store="";	
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",0,dalipchy_cmds.size());
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",1,dalipchy_cmds.size());
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",2,dalipchy_cmds.size());
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",3,dalipchy_cmds.size());			
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",4,dalipchy_cmds.size());		
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",5,dalipchy_cmds.size());
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",6,dalipchy_cmds.size());	
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",7,dalipchy_cmds.size());	
							
							jrem.put("button_details", String.format("qrirbtn%04d"+store,dalipchy_cmds.size()));
							
						}
						else
							res.put("msg","Wrong Format");
					}
				}
			}
		}	
		if (jobj.has("blast"))//"blast"
		{  
			int flag=0;
			// IR addresses 0..29. The value is read again with getInt when the packet is built.
			if ((flag=clampToRange(jobj.getInt("blast"), 0, 29))<0){
				jobj.put("blast", "Invalid Value");
			 	res.put("status","fail");
				res.put("msg","blast has invalid IR address");}
			else {
				dalipchy_cmds.add(objpkt.create(d, 163, jobj.getInt("blast"), 0, 120));
				dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
				dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 228, 0x0, 120));
			}	
		}
		
		if (jobj.has("ir_txcode"))//"ir_txcode"
		{   
			int flag=0;
			if ((flag=clampToRange(jobj.getInt("ir_txcode"), 0, 0xfe))<0)
			{
				jobj.put("ir_txcode", "Invalid Value");
				res.put("status","fail");
				res.put("msg","ir_txcode has invalid IR address");
			}
			else 
			{
				dalipchy_cmds.add(objpkt.create(d, 163, jobj.getInt("ir_txcode"), 0, 120));
				dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
				dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0xE8, 0x0, 120));
			}									
		}
		if (jobj.has("scene"))//"scene"
		{
			// data carries over between scene entries, but it is set before each use.
			JSONArray jadd=jobj.getJSONArray("scene");int data=0;
			for (int k=0; k<jadd.length();k++)
			{
				JSONObject jaddr=jadd.getJSONObject(k);
				
				if( jaddr.has("address"))//"address"					
				{   int add=jaddr.getInt("address");
					if(clampToRange(add, 0, 15)<0 ){
						jaddr.put("address", "invalid address");
						res.put("status","fail");
						res.put("msg", "Wrong Format");
					}
					else{
				
						if (jaddr.has("key_no"))// "key_no"				
						{
							String val= jaddr.getString("key_no");
							if ("?".equals(val)){
								// A "?" read uses 176+address, so address 3 gives 179.
								data=176+add;
				
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, data, 0x80, 120));			
								jaddr.put("key_no", String.format("Iktno%04d",dalipchy_cmds.size()));
							}
							else if("".equals(val)){		
								dalipchy_cmds.add(objpkt.create(d, 163, 255, 0, 120));
									
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 64+add, 0, 40));
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 64+add, 0x0, 120));
							}
							else if("".equals(validateIntInRange(val, 0, 29))){
								jaddr.put("key_no","Invalid Value");
								res.put("status","fail");
								res.put("msg","level has invalid value");								
							}
							else{	
								dalipchy_cmds.add(objpkt.create(d, 163, Integer.parseInt(val), 0, 120));
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 64+add, 0, 40));
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 64+add, 0x0, 120));								
							}
						}
						else{
							 res.put("status","fail");
						     res.put("msg", "Wrong Key Format");
						}
					}
				}
			}
		}
		
		if (jobj.has("ir_code"))//"ir_code"
		{   

			JSONObject jiratt= jobj.getJSONObject("ir_code");
			int flag=0;
			if(jiratt.has("index"))
			{   int index=jiratt.getInt("index");		
				if ((flag=clampToRange(index, 0, 0xfe))<0)
				{
					res.put("status","fail");
					res.put("msg","Invalid index value");	
					jiratt.put("index", "Invalid value");
				}
				else
				{
					if (jiratt.has("learn"))//"learn"
					{   String val=jiratt.getString("learn");
					
						if ("start".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 224, 0x0, 120));
						}
						else if ("?".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 240, 0x80, 120));
				
							jiratt.put("learn", String.format("Fktno%04d",dalipchy_cmds.size()));
						}
						else if ("stop".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 225, 0x0, 120));
						}
						else if ("test".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226, 0x0, 120));
						}
						else if ("memory_pointer".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 197, index/8, 0x0, 120));
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 241, 0x80, 120));
				
							jiratt.put("value", String.format("Pktno%04d",dalipchy_cmds.size()));
						}
						else if("save".equals(val)){
                     		if (jiratt.has("code_name"))// "code_name"		
                     		{
                     			String codenm= jiratt.getString("code_name");
				
								// A name of 1..16 characters is sent one char code per packet ('A'
								// is sent as 65). A 197,8 packet is inserted before the ninth
								// character, and the name is padded with zeros to 16.
								if (codenm.length()>0 && codenm.length()<=16)
								{  
									dalipchy_cmds.add(objpkt.create(d, 195, index, 0, 120));
									dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));
				
									dalipchy_cmds2.add(objpkt.create(d, 193, 105, 0, 120));				
									for( int k=0; k<codenm.length();k++)
									{
										if(k==8)
										{	
											dalipchy_cmds.add(objpkt.create(d, 197, 8, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										}										
										dalipchy_cmds.add(objpkt.create(d, 163, (int)codenm.charAt(k), 0, 120));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 231, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 231, 0x80, 120));				
									}
				
									for( int k=codenm.length();k<16;k++)
									{
										if(k==8)
										{
											dalipchy_cmds.add(objpkt.create(d, 197, 8, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										}
										dalipchy_cmds.add(objpkt.create(d, 163, 0, 0, 120));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 231, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 231, 0x80, 120));
				
									}
								}
								// An empty name sends the index and its complement, so index 10
								// sends 10 and 245.
								if(codenm.length()==0)
								{	
									dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
									dalipchy_cmds.add(objpkt.create(d, 195, 255-index, 0, 120));
				
									dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
									
									dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 227, 0, 40));
									dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 227, 0x80, 120));
				
								}
								
                     			
								// This runs whenever code_name is present, including names longer
								// than 16 that sent no name packets. A missing memory_pointer
								// throws JSONException.
								int valp =jiratt.getInt("memory_pointer");
								// clear this code's bit in the memory pointer byte
								valp=valp&(255-(1<<(index%8)));
					
								dalipchy_cmds.add(objpkt.create(d, 197, index/8, 0, 120));
								dalipchy_cmds.add(objpkt.create(d, 163, valp, 0, 120));
								dalipchy_cmds.add(objpkt.create(d, 195, 255-valp, 0, 120));
					
								dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
								
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 229, 0, 40));
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 229, 0x80, 120));
                     		}
						}
						else{
							res.put("status","fail");
							res.put("msg","Invalid learn value");
							jiratt.put("learn", "Invalid value");
						}
					}
					if ( jiratt.has("name"))//"name"
					{   String val= jiratt.getString("name");
						if ("?".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 195, index, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));
				
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
				
							String store="";			
				
							// Sixteen reads, each tagged with its list position, follow the same
							// tag scheme as the other queries.
							for (repeat=0;repeat<=15;repeat++)
							{
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226+17, 0x80, 120));
								store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
							}
				
							jiratt.put("name", String.format("qrnam%04d"+store,dalipchy_cmds.size()));
				
						}
						else{
							res.put("status","fail");
							res.put("msg","Wrong Key Format");}
					}
				}
			}
			else if (jiratt.has("scan"))
			{	
				if ("all".equals(jiratt.getString("scan")))
				{
					dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));
					dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
				
					String store="";			
			
					for (repeat=0;repeat<=31;repeat++)
					{
						dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226+15, 0x80, 120));
						store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
					}
						// The reply replaces "scan" with "ir_keys", which carries 32 tagged reads.
						jiratt.remove("scan");		
						jiratt.put("ir_keys", String.format("qrirscan%04d"+store,dalipchy_cmds.size()));
				}
				else
				{
					res.put("status","fail");
					res.put("msg","Invalid scan value");
					jiratt.put("scan", "Invalid value");
				}
			}
			else
			{
				res.put("status","fail");
				res.put("msg","Invalid Key Format");
			}
		}
		return dalipchy_cmds;
		
	}

}
