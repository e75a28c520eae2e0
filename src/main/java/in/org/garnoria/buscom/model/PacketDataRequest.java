/*
 * Wraps a list of PacketData for serialization.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PacketDataRequest implements Serializable
{
    private List<PacketData> packetData;

    public List<PacketData> getPacketData ()
    {
    	// Creates an empty ArrayList on first read so callers can add to the result directly;
    	// after setPacketData(null), the next read makes a fresh list.
    	if(null == packetData){
    		packetData = new ArrayList<PacketData>();
    	}

		return packetData;
    }

    public void setPacketData (List<PacketData> packetData)
    {
        this.packetData = packetData;
    }

   
}
