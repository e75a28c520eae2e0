/*
 * Turns a list of packets into one text string and back. Each packet's eight getData values are
 * written as characters after a leading 'w'. Values from 60 to 118 go out unchanged; smaller
 * values and values from 119 up get a marker character and a shift. decodePkt reverses the shift
 * and regroups every eight values into a packet.
 */
package in.org.garnoria.slbusdsc.main;

import java.util.ArrayList;
import java.util.List;

public class SLBusDsc
{
	final int HEADER = 119;
	final int ESCAPEH = 120;
	final int ESCAPEM = 121;
	final int ESCAPE = 122;
	final int EXOR_CHAR = 59;

	public SLBusDsc()
	{	
	}

	public String encodePkt(List<DaliphyPkt> packets)
	{
		StringBuilder sb = new StringBuilder();
		sb.append('w');
		for (DaliphyPkt pkt : packets)
		{
			int[] data = pkt.getData();
			for (int i=0; i<data.length; i++)
			{
				int ch = data[i];
				// Values up to 59, negatives included, get ';' and +59; for example, 5 becomes ';'
				// then '@' (64).
				if (ch <= EXOR_CHAR)
				{
					sb.append(';');
					ch = ch + EXOR_CHAR;
				}
				else if (ch >= HEADER) 
				{
					/* Each escape level shifts the value down by 63 */
					ch = ch - 63;
					// The number of -63 steps picks the marker: 'z' for one step, 'y' for two, 'x'
					// for three. For example, 200 goes to 137 and then 74, written as 'y' then
					// 'J'.
					if (ch >= HEADER)
					{
						ch = ch - 63;
						if (ch >= HEADER)
						{
							sb.append('x');
							ch = ch - 63;
						}
						else
						{
							sb.append('y');
						}		
					}
					else
					{
						sb.append('z');	
					}		
				}
				if (ch == 0x5C)
				{
					sb.append("\\" + "\\");	
				}
				else
				{
					sb.append((char)ch);
				}

			} /* Data Loop */
		} /* Packet Loop */
		return sb.toString();
	} /* encodePkt */

	public List<DaliphyPkt> decodePkt(String string)
	{
		List<DaliphyPkt> packets = new ArrayList<DaliphyPkt>();
		int[] data = new int[8];
		int idx = 0;

		for (int i=0; i<string.length(); i++)
		{
			char ch = string.charAt(i);
			switch (ch)
			{
				// Each marker consumes the next character and adds back its shift; for example,
				// 'J' after 'y' gives 74 + 126 = 200.
				case ';': i++;
						  data[idx] = (string.charAt(i) - EXOR_CHAR);
						  idx++;
						  break;
				case 'w': break;
				case 'x': i++;
						  data[idx] = string.charAt(i) + 189;
						  idx++;
						  break;
				case 'y': i++;
						  data[idx] = string.charAt(i) + 126;
						  idx++;
						  break;
				case 'z': i++;
						  data[idx] = string.charAt(i) + 63;
						  idx++;
						  break;
				default:
						  data[idx] = string.charAt(i);
						  idx++;
						  break;
			}
			// A trailing group of fewer than eight values yields no packet.
			if ((idx != 0) && ((idx%8) ==0))
			{
				DaliphyPkt pkt = new DaliphyPkt();
				pkt.setBus_id(data[0]);
				pkt.setCnt(data[1]);
				pkt.setByte1(data[2]);
				pkt.setByte2(data[3]);
				pkt.setByte3(data[4]);
				pkt.setAns(data[5]);
				pkt.setFlags(data[6]);
				pkt.setTime(data[7]);
				packets.add(pkt);
				data = new int[8];
				idx = 0;
			}
		}
		return packets;
	} /* decodePkt */
}
