/*
 * Holds one bus transfer as eight ints: bus id, byte count, up to three data bytes, an answer, a
 * flag bitmask and a time value. getData and setData move them to and from an int array in one
 * fixed order. The flag helpers read and set bits of flags: 0x80 marks an answer as expected, 0x40
 * as received, 0x20/0x10/0x08 give the answer width, 0x04 and 0x02 give the source, and 0x01 marks
 * a bus error. The factory methods set cnt to 2 or 3 to match the number of data bytes given.
 */
package in.org.garnoria.slbusdsc.main;

public class DaliphyPkt
{
	private int bus_id;
	private int cnt;
	private int byte1;
	private int byte2;
	private int byte3;
	private int ans;
	private int flags;
	private int time;

	public DaliphyPkt()
	{
		bus_id = 0;
		cnt = 0;
		byte1 = 0;
		byte2 = 0;
		byte3 = 0;
		ans = 0;
		flags = 0;
		// A new packet starts with time 120 rather than 0; the factories and setData overwrite it.
		time = 120;
	};

	public int getBus_id()
	{
		return this.bus_id;
	}

	public void setBus_id(int bus_id)
	{
		this.bus_id = bus_id;
	}

	public int getCnt()
	{
		return this.cnt;
	}

	public void setCnt(int cnt)
	{
		this.cnt = cnt;
	}

	public int getByte1()
	{
		return this.byte1;
	}

	public void setByte1(int byte1)
	{
		this.byte1 = byte1;
	}

	public int getByte2()
	{
		return this.byte2;
	}

	public void setByte2(int byte2)
	{
		this.byte2 = byte2;
	}


	public int getByte3()
	{
		return this.byte3;
	}

	public void setByte3(int byte3)
	{
		this.byte3 = byte3;
	}

	public int getAns()
	{
		return this.ans;
	}

	public void setAns(int ans)
	{
		this.ans = ans;
	}

	public int getFlags()
	{
		return this.flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public void setFlags_AnsExpected()
	{
		// Each setFlags_ helper only ORs its bits in and never clears others, so flags accumulate
		// across calls.
		flags = flags | 0x80;
	}

	public boolean checkFlags_IsAnsExpected()
	{
		return ((flags & 0x80) == 0x80) ? true : false;
	}

	public void setFlags_AnsReceived()
	{
		flags = flags | 0x40;
	}

	public boolean checkFlags_IsAnsReceived()
	{
		return ((flags & 0x40) == 0x40) ? true : false;
	}

	public void setFlags_Ans3Bytes()
	{
		flags = flags | 0x20;
	}

	public boolean checkFlags_IsAns3Bytes()
	{
		return ((flags & 0x20) == 0x20) ? true : false;
	}

	public void setFlags_Ans2Bytes()
	{
		flags = flags | 0x10;
	}

	public boolean checkFlags_IsAns2Bytes()
	{
		return ((flags & 0x10) == 0x10) ? true : false;
	}

	public void setFlags_Ans1Byte()
	{
		flags = flags | 0x08;
	}

	public boolean checkFlags_IsAns1Byte()
	{
		return ((flags & 0x08) == 0x08) ? true : false;
	}

/* 
 * 0 - From Nowhere ( 0 and 0)
 * 1 - From TCP network ( 1 and 0)
 * 2 - From UDP network ( 1 and 1)
 * 3 - From Bus ( 0 and 1)
 */

	public void setFlags_FromTCPNetwork()
	{
		// The source is a two-bit field (0x04, 0x02). Because the setters only OR, changing the
		// source needs setFlags_FromNoWhere first; for example, TCP (0x04) then Bus (0x02) leaves
		// 0x06, which is the UDP code.
		flags = flags | 0x04;
	}

	public boolean checkFlags_IsFromTCPNetwrok()
	{
		return ((flags & 0x04) == 0x04) ? true : false;
	}

	public void setFlags_FromUDPNetwork()
	{
		flags = flags | 0x06;
	}

	public boolean checkFlags_IsFromUDPNetwrok()
	{
		return ((flags & 0x06) == 0x06) ? true : false;
	}

	public void setFlags_FromBus()
	{
		flags = flags | 0x02;
	}

	public boolean checkFlags_IsFromBus()
	{
		return ((flags & 0x02) == 0x02) ? true : false;
	}

	public void setFlags_FromNoWhere()
	{
		// Clears both source bits and leaves the rest untouched; for example, 0x86 becomes 0x80.
		flags = flags & ~0x06;
	}

	public void setFlags_BusError()
	{
		flags = flags | 0x01;
	}

	public int checkFlags_IsBusError()
	{
		// Returns the bit itself, 1 or 0, as an int rather than a boolean.
		return (flags & 0x01);
	}

	public int getTime()
	{
		return this.time;
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	public int[] getData()
	{
		// This order is the order SLBusDsc encodes and decodes, and the order setData reads back;
		// keep all three in step.
		return new int[]{getBus_id(), getCnt(), getByte1(), getByte2(), getByte3(), getAns(), getFlags(), getTime()};
	} 

	public void setData(int[] data)
	{
		// Needs an array of at least eight elements; any extra elements are ignored.
		setBus_id(data[0]);
		setCnt(data[1]);
		setByte1(data[2]);
		setByte2(data[3]);
		setByte3(data[4]);
		setAns(data[5]);
		setFlags(data[6]);
		setTime(data[7]);
	}

	public DaliphyPkt getDaliphyPkt(int byte1, int byte2, int flags, int time)
	{
		// Ignores this instance's fields and returns a new packet; byte3 and ans stay 0 from the
		// constructor.
		DaliphyPkt pkt = new DaliphyPkt();
		pkt.setBus_id(0);
		pkt.setCnt(2);
		pkt.setByte1(byte1);
		pkt.setByte2(byte2);
		pkt.setFlags(flags);
		pkt.setTime(time);
		return pkt;
	}

	public DaliphyPkt getNemaDaliphyPkt(int byte1, int byte2, int byte3, int flags, int time)
	{
		DaliphyPkt pkt = new DaliphyPkt();
		pkt.setBus_id(0);
		pkt.setCnt(3);
		pkt.setByte1(byte1);
		pkt.setByte2(byte2);
		pkt.setByte3(byte3);
		pkt.setFlags(flags);
		pkt.setTime(time);
		return pkt;
	}

	/**
	 * Static forms of getDaliphyPkt and getNemaDaliphyPkt that also set the bus: create with two
	 * bytes gives cnt 2, with three bytes cnt 3.
	 */
	public static DaliphyPkt create(int bus_id, int byte1, int byte2, int flags, int time)
	{
		// Uses a throwaway instance only to reach the instance factory, then replaces the bus id 0
		// it set.
		DaliphyPkt pkt = new DaliphyPkt().getDaliphyPkt(byte1, byte2, flags, time);
		pkt.setBus_id(bus_id);
		return pkt;
	}

	public static DaliphyPkt create(int bus_id, int byte1, int byte2, int byte3, int flags, int time)
	{
		DaliphyPkt pkt = new DaliphyPkt().getNemaDaliphyPkt(byte1, byte2, byte3, flags, time);
		pkt.setBus_id(bus_id);
		return pkt;
	}

}
