/*
 * Checks that SLBusDsc.encodePkt and decodePkt round-trip a list of DaliphyPkt. Each packet keeps
 * its eight data values, and the answer-received flag comes back with its answer.
 */
package in.org.garnoria.slbusdsc.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SLBusDscTest {

    private static DaliphyPkt packet(int... data) {
        DaliphyPkt pkt = new DaliphyPkt();
        pkt.setData(data);
        return pkt;
    }

    @Test
    public void packetsRoundTripThroughTheTextEncodingWithTheirAnswerFlags() {
        // A query with answer expected but none received, next to one whose answer has come back,
        // covers both flag states in one encoding.
        DaliphyPkt query = packet(0, 2, 3, 0xA0, 0, 0, 0, 0);
        query.setFlags_AnsExpected();
        DaliphyPkt answered = packet(1, 3, 255, 130, 200, 59, 0, 250);
        answered.setFlags_AnsExpected();
        answered.setFlags_AnsReceived();
        SLBusDsc dsc = new SLBusDsc();

        String text = dsc.encodePkt(Arrays.asList(query, answered));
        List<DaliphyPkt> decoded = dsc.decodePkt(text);

        // The encoded text starts with 'w'.
        assertEquals('w', text.charAt(0));
        assertEquals(2, decoded.size());
        assertArrayEquals(query.getData(), decoded.get(0).getData());
        assertArrayEquals(answered.getData(), decoded.get(1).getData());
        assertTrue(decoded.get(1).checkFlags_IsAnsReceived());
        // The answer read back, 59, equals the sixth data value of answered.
        assertEquals(59, decoded.get(1).getAns());
    }
}
